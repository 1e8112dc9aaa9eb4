/*
 * Draws a resonance machine's interior model from its controller block entity, and one class
 * serves two interiors chosen by factory method. During capture it stores whether the machine is
 * formed and, if it is, the whole-block offset from the controller to the shell centre. At pose
 * time the block-state rotation step is replaced: an unformed model is scaled to zero, and a
 * formed one is translated by that offset with no facing rotation at all.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.model.ResonanceInteriorModel;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceMachineBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.BlockPos;

/**
 * The interior model of a resonance machine, drawn from its controller. While
 * unformed the model is scaled to nothing.
 *
 * <p>Formed, the model is shifted from the controller to the shell centre:
 * {@code origin + centre - controller}, one block above the shell origin.
 */
public class ResonanceInteriorRenderer<T extends ResonanceMachineBlockEntity> extends GeoBlockRenderer<T, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 160;

    /**
     * These tickets are filled during capture and read back in tryRotateByBlockstate. The three
     * offsets are added only when the machine is formed.
     */
    static final DataTicket<Boolean> FORMED = DataTicket.create("ouka_resonance_formed", Boolean.class);
    static final DataTicket<Integer> DX = DataTicket.create("ouka_resonance_dx", Integer.class);
    static final DataTicket<Integer> DY = DataTicket.create("ouka_resonance_dy", Integer.class);
    static final DataTicket<Integer> DZ = DataTicket.create("ouka_resonance_dz", Integer.class);

    /**
     * The constructor is private, so instances come only from echo and he3, which differ only in
     * the interior model name they pass.
     */
    private ResonanceInteriorRenderer(BlockEntityRendererProvider.Context context, String interiorModel) {
        super(context, new ResonanceInteriorModel<>(interiorModel));
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    public static <T extends ResonanceMachineBlockEntity> ResonanceInteriorRenderer<T> echo(BlockEntityRendererProvider.Context context) {
        return new ResonanceInteriorRenderer<>(context, "echo_excavator_interior");
    }

    public static <T extends ResonanceMachineBlockEntity> ResonanceInteriorRenderer<T> he3(BlockEntityRendererProvider.Context context) {
        return new ResonanceInteriorRenderer<>(context, "he3_refinery_interior");
    }

    @Override
    public void captureDefaultRenderState(T controller, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(controller, related, state, partialTick);
        boolean formed = controller.renderFormed();
        state.addGeckolibData(FORMED, formed);
        if (formed) {
            // renderOrigin is a packed position, unpacked here. For example, origin (100, 64,
            // 200), shell centre 2 and controller at (102, 64, 200) give offsets DX 0, DY 1 and DZ
            // 2.
            BlockPos origin = BlockPos.of(controller.renderOrigin());
            BlockPos at = controller.getBlockPos();
            int centre = controller.kind().shell().centre();
            state.addGeckolibData(DX, origin.getX() + centre - at.getX());
            // One block above the shell origin.
            state.addGeckolibData(DY, origin.getY() + 1 - at.getY());
            state.addGeckolibData(DZ, origin.getZ() + centre - at.getZ());
        }
    }

    @Override
    protected void tryRotateByBlockstate(RenderPassInfo<BlockEntityRenderState> info, PoseStack poseStack) {
        // A missing FORMED ticket counts as unformed, and a zero scale collapses every vertex, so
        // nothing shows. When formed, any missing offset defaults to 0 on that axis.
        if (!info.getOrDefaultGeckolibData(FORMED, false)) {
            poseStack.scale(0f, 0f, 0f);
            return;
        }
        // Shift to the shell centre instead of rotating by the block state.
        poseStack.translate(
                info.getOrDefaultGeckolibData(DX, 0),
                info.getOrDefaultGeckolibData(DY, 0),
                info.getOrDefaultGeckolibData(DZ, 0));
    }

    /**
     * Returning true keeps the interior drawing even when the controller block is out of view,
     * because the model is moved away from it onto the shell.
     */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
