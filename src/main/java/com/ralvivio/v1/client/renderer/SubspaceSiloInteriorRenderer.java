package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.model.SubspaceSiloInteriorModel;
import com.ralvivio.v1.industry.silo.SiloControllerBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The silo's interior model, drawn from the controller and hidden until the structure is formed.
 */
public class SubspaceSiloInteriorRenderer
        extends GeoBlockRenderer<SiloControllerBlockEntity, BlockEntityRenderState> {

    /** Render distance, so the large interior model doesn't vanish at the default range. */
    public static final int VIEW_DISTANCE = 96;

    static final DataTicket<Boolean> FORMED =
            DataTicket.create("ouka_subspace_formed", Boolean.class);

    public SubspaceSiloInteriorRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SubspaceSiloInteriorModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(
            SiloControllerBlockEntity controller,
            Void relatedObject,
            BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(controller, relatedObject, state, partialTick);
        state.addGeckolibData(FORMED, controller.formed());
    }

    /** Scaled to nothing until formed; otherwise shifted from the controller to the interior's
     * origin, with no rotation by block state. */
    protected void tryRotateByBlockstate(
            RenderPassInfo<BlockEntityRenderState> renderPassInfo, PoseStack poseStack) {
        // A missing FORMED flag counts as unformed, so the interior stays hidden until the
        // controller reports formed.
        if (!renderPassInfo.getOrDefaultGeckolibData(FORMED, false)) {
            // Scaling to zero collapses the model, so it draws nothing while unformed.
            poseStack.scale(0, 0, 0);
            return;
        }
        // This skips the superclass rotation, so the interior's placement does not follow the
        // controller's facing. The offset carries the model from the controller to the interior
        // origin.
        poseStack.translate(0.5, -1.5, 3.5);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
