/*
 * Draws a brocade cushion as a GeckoLib block model whose one moving part is the vertical scale of
 * the cushion bone. Each frame, captureDefaultRenderState works out the scale from the block
 * entity's occupied flag, the tick it last changed and the game time. It stores the result on the
 * render state under the CUSHION ticket. adjustRenderPose then reads it back and registers a bone
 * updater that applies it.
 */
package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.BrocadeZabutonModel;
import com.ralvivio.v1.washitsu.furniture.BrocadeZabutonBlockEntity;
import com.ralvivio.v1.washitsu.furniture.FurnitureMotion;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/**
 * Draws a brocade cushion. The only motion is the cushion bone's vertical scale, which changes
 * when someone sits and settles again when they leave.
 */
public class BrocadeZabutonRenderer extends GeoBlockRenderer<BrocadeZabutonBlockEntity, BlockEntityRenderState> {

    /**
     * A view distance passed to the game through getViewDistance.
     */
    public static final int VIEW_DISTANCE = 48;

    /** Carries the cushion scale from state capture to the bone updater. */
    public static final DataTicket<Float> CUSHION = DataTicket.create("ouka_zabuton_cushion", Float.class);

    public BrocadeZabutonRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new BrocadeZabutonModel());
    }

    /** The cushion's vertical scale, from whether it is occupied and when that last changed. */
    public static float cushionScale(boolean occupied, long changedAt, long gameTime, float frame) {
        return FurnitureMotion.cushionScale(occupied, changedAt, gameTime, frame);
    }

    @Override
    public void captureDefaultRenderState(
            BrocadeZabutonBlockEntity cushion, Void related, BlockEntityRenderState state, float frame) {
        super.captureDefaultRenderState(cushion, related, state, frame);
        Level level = cushion.getLevel();
        // A block entity with no level still gets a scale, computed as if the game time were 0.
        long now = level == null ? 0L : level.getGameTime();
        state.addGeckolibData(CUSHION, cushionScale(cushion.occupied(), cushion.changedAt(), now, frame));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);

        // When nothing was captured under CUSHION, 1.0 leaves the cushion at its modelled height.
        final float scale = renderPassInfo.getOrDefaultGeckolibData(CUSHION, 1.0F);

        // Only the y axis is scaled, so the cushion gets flatter or taller without changing its
        // footprint. setScale sets the value each frame, so it does not build up over frames.
        renderPassInfo.addBoneUpdater(
                (animatable, bones) -> bones.ifPresent("cushion", bone -> bone.setScale(1.0F, scale, 1.0F)));
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
