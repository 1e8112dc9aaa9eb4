package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.OzenTrayModel;
import com.ralvivio.v1.washitsu.block.OzenMeal;
import com.ralvivio.v1.washitsu.block.OzenTrayBlock;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Draws a tray's meal: shows exactly one of the model's three meal bones — {@code meal_simple}, {@code meal_feast} or
 * {@code meal_sweets} — chosen by the block state's {@link OzenMeal}.
 */
public class OzenTrayRenderer extends TablePieceRenderer<TablewareBlockEntity> {

    /** The current meal's ordinal, looked up from the block state and applied to the meal bones. */
    public static final DataTicket<Integer> MEAL = DataTicket.create("ouka_ozen_meal", Integer.class);

    public OzenTrayRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new OzenTrayModel(), "ozen_tray");
    }

    @Override
    public void captureDefaultRenderState(TablewareBlockEntity tray, Void related, BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(tray, related, state, partialTick);
        // The meal always comes from the block state, not from the block entity.
        OzenMeal meal = tray.getBlockState().getValue(OzenTrayBlock.MEAL);
        // The meal is stored as its ordinal number, so the order of OzenMeal has to match the 0,
        // 1, 2 bone mapping below.
        state.addGeckolibData(MEAL, meal.ordinal());
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // If no meal was captured, 0 is used, which shows the simple meal.
        int meal = info.getOrDefaultGeckolibData(MEAL, 0);
        /*
         * Show exactly one meal bone, by ordinal: 0 simple, 1 feast, 2 sweets.
         */
        info.addBoneUpdater((pass, bones) -> {
            // Each bone is hidden unless its own ordinal matches. An ordinal outside 0 to 2 hides
            // all three bones.
            bones.ifPresent("meal_simple", b -> b.skipRender(meal != 0));
            bones.ifPresent("meal_feast", b -> b.skipRender(meal != 1));
            bones.ifPresent("meal_sweets", b -> b.skipRender(meal != 2));
        });
    }
}
