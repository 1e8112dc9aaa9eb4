package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.GoldChagamaModel;
import com.ralvivio.v1.washitsu.block.GoldChagamaBlock;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Gold tea kettle. Follows the block state's filled flag: when filled, the water surface
 * is shown and the lid is slid aside by {@link #LID_SLIDE_PX}.
 */
public class GoldChagamaRenderer extends TablePieceRenderer<TablewareBlockEntity> {

    /**
     * Taken from the block state, with false as the fallback when it is missing.
     */
    public static final DataTicket<Boolean> FILLED = DataTicket.create("ouka_chagama_filled", Boolean.class);

    /** How far the lid slides towards -X when the kettle is filled, in pixels. */
    public static final float LID_SLIDE_PX = 2.5f;

    public GoldChagamaRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new GoldChagamaModel(), "gold_chagama");
    }

    /**
     * Whether the filled look is shown for the given {@link #FILLED} value.
     */
    public static boolean filledLook(boolean filled) {
        return filled;
    }

    @Override
    public void captureDefaultRenderState(TablewareBlockEntity piece, Void relatedState, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(piece, relatedState, state, partialTick);
        // The block state's filled flag is copied in because the bone updater only sees render
        // data.
        state.addGeckolibData(FILLED, piece.getBlockState().getValue(GoldChagamaBlock.FILLED));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Water visibility and the lid offset both come from this one flag, so they cannot
        // disagree.
        boolean look = filledLook(info.getOrDefaultGeckolibData(FILLED, false));
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("water", bone -> bone.skipRender(!look));
            // The lid is reset to 0 when empty, since bone translations may persist between
            // renders.
            bones.ifPresent("lid", bone -> bone.setTranslation(look ? -LID_SLIDE_PX : 0.0f, 0.0f, 0.0f));
        });
    }
}
