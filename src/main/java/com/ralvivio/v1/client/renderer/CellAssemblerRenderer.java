package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.model.CellAssemblerInteriorModel;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerControllerBlockEntity;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerGeometry;
import com.ralvivio.v1.industry.smes.SmesTier;

import java.util.Locale;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The cell assembler's interior renderer: moves the model over the slot being worked on, shows only
 * the core bone of the current tier, and raises the lift by the controller's progress.
 */
public class CellAssemblerRenderer extends GeoBlockRenderer<CellAssemblerControllerBlockEntity, BlockEntityRenderState> {
    /** The lift's full travel, in model units. */
    public static final float LIFT_TRAVEL = 80;

    /**
     * Larger than the other machines' 96 blocks.
     */
    public static final int VIEW_DISTANCE = 160;

    static final DataTicket<Integer> SLOT = DataTicket.create("ouka_cell_assembler_slot", Integer.class);

    static final DataTicket<Integer> TIER = DataTicket.create("ouka_cell_assembler_tier", Integer.class);

    /**
     * Progress in thousandths, 0 to 1000, which lift turns into a height.
     */
    static final DataTicket<Integer> PERMILLE = DataTicket.create("ouka_cell_assembler_permille", Integer.class);

    /** One updater per tier, each hiding that tier's core bone. */
    @SuppressWarnings("unchecked")
    private static final RenderPassInfo.BoneUpdater<BlockEntityRenderState>[] HIDE_CORE = hideCore();

    public CellAssemblerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CellAssemblerInteriorModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    private static RenderPassInfo.BoneUpdater<BlockEntityRenderState>[] hideCore() {
        SmesTier[] tiers = SmesTier.values();
        // Generic arrays can't be created directly, so a raw array is cast; the unchecked warning
        // is suppressed at the field.
        var out = (RenderPassInfo.BoneUpdater<BlockEntityRenderState>[]) new RenderPassInfo.BoneUpdater[tiers.length];
        for (int i = 0; i < tiers.length; i++) {
            // Bone names follow "core_" plus the tier's name in lower case; Locale.ROOT keeps the
            // lowering the same in every locale.
            String carried = "core_" + tiers[i].name().toLowerCase(Locale.ROOT);
            out[i] = (pass, bones) -> bones.ifPresent(carried, b -> b.skipRender(true));
        }
        return out;
    }

    @Override
    public void captureDefaultRenderState(CellAssemblerControllerBlockEntity controller, Void related,
                                          BlockEntityRenderState state, float pt) {
        super.captureDefaultRenderState(controller, related, state, pt);
        state.addGeckolibData(SLOT, controller.renderSlot());
        state.addGeckolibData(TIER, controller.renderTier());
        state.addGeckolibData(PERMILLE, controller.renderPermille());
    }

    /**
     * Moves the model onto the current slot instead of rotating by block state; with no slot the
     * model is scaled to nothing.
     */
    protected void tryRotateByBlockstate(RenderPassInfo<BlockEntityRenderState> info, PoseStack poseStack) {
        // With no captured slot this reads -1, which takes the scale-to-nothing branch.
        int slot = info.getOrDefaultGeckolibData(SLOT, -1);
        if (slot < 0) {
            // A zero scale collapses the model, so nothing shows while no slot is being worked on.
            poseStack.scale(0, 0, 0);
            return;
        }
        // Offset from the controller to the centre of the slot, and down to its floor.
        double dx = 6.0 - (CellAssemblerGeometry.slotX(slot) + 0.5);
        double dy = -12.0;
        double dz = 6.0 - (CellAssemblerGeometry.slotZ(slot) + 0.5);
        poseStack.translate(dx, dy, dz);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Each tier's core is hidden except the captured tier; with -1 every core is hidden.
        int tier = info.getOrDefaultGeckolibData(TIER, -1);
        for (int i = 0; i < HIDE_CORE.length; i++) {
            if (i != tier) info.addBoneUpdater(HIDE_CORE[i]);
        }
        info.addBoneUpdater(CellAssemblerRenderer::lift);
    }

    /** Raises the lift bone in proportion to the progress, in permille. */
    private static void lift(RenderPassInfo<BlockEntityRenderState> pass, BoneSnapshots bones) {
        int permille = pass.getOrDefaultGeckolibData(PERMILLE, 0);
        // Lift height is LIFT_TRAVEL × permille / 1000, for example 500 gives 40 model units.
        bones.ifPresent("lift", bone -> bone.setTranslateY(LIFT_TRAVEL * permille / 1000f));
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
