/*
 * Draws the wrought iron statue block entity with GeckoLib's block renderer and the statue model.
 * It widens the view distance to 128 blocks and keeps rendering off screen.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.WroughtIronStatueModel;
import com.ralvivio.v1.sovereign.statue.WroughtIronStatueBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * 铁艺雕像的 GeoBlockRenderer。
 *
 * <p>{@linkplain #getViewDistance() 视距}放到 {@link #VIEW_DISTANCE} 格, 离屏时也渲染, 以免高大的雕像
 * 在远处或镜头外被整体剔除。
 */
public final class WroughtIronStatueRenderer
        extends GeoBlockRenderer<WroughtIronStatueBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 128;

    public WroughtIronStatueRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new WroughtIronStatueModel());
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        // Defers entirely to the parent pose adjustment and adds no transform of its own.
        super.adjustRenderPose(renderPassInfo);
    }

    public boolean shouldRenderOffScreen() {
        // Returning true keeps the statue rendered when its block position is outside the view.
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
