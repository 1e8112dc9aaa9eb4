/*
 * Renders the IO bus panel model with a glow layer and turns it toward the facing stored in the
 * render state. The rotation pivots about a point half a block up.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.VaultIoBusModel;
import com.ralvivio.v1.industry.iobus.VaultIoBusBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * 存储库 IO 总线面板渲染器。
 *
 * <p>面板本体为 {@link VaultIoBusModel}, emissive 叠加由 {@link AutoGlowingGeoLayer} 处理。
 *
 * <p>按 {@link #DIRECTION_FACING} 里的朝向旋转, 先上移 {@code 0.5} 以方块中心为轴旋转, 再移回。
 */
public class VaultIoBusRenderer extends GeoBlockRenderer<VaultIoBusBlockEntity, BlockEntityRenderState> {

    public VaultIoBusRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new VaultIoBusModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        // A state with no facing is drawn as NORTH, the unrotated orientation.
        var facing = renderPassInfo.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.NORTH);
        var poseStack = renderPassInfo.poseStack();
        // Shifting up 0.5, rotating and then shifting back makes the X-axis turns for UP and DOWN
        // pivot at mid-height. The Y-axis turns are unaffected by this shift.
        poseStack.translate(0f, 0.5f, 0f);
        switch (facing) {
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180f);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90f);
            case EAST -> poseStack.rotateDegrees(Axis.YN, 90f);
            case UP -> poseStack.rotateDegrees(Axis.XP, 90f);
            case DOWN -> poseStack.rotateDegrees(Axis.XN, 90f);
            default -> { /* NORTH 不旋转 */ }
        }
        poseStack.translate(0f, -0.5f, 0f);
    }
}
