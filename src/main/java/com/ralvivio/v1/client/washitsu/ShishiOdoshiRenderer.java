package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.ShishiOdoshiModel;
import com.ralvivio.v1.washitsu.ShishiOdoshiCycle;
import com.ralvivio.v1.washitsu.garden.ShishiOdoshiBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/**
 * Renderer for the shishi-odoshi. The model's {@code tube} bone is rotated with
 * {@link RenderPassInfo#addBoneUpdater} by the angle {@link ShishiOdoshiCycle}
 * gives for the current game time.
 */
public class ShishiOdoshiRenderer
        extends GeoBlockRenderer<ShishiOdoshiBlockEntity, BlockEntityRenderState> {

    /** Render distance in blocks. */
    public static final int VIEW_DISTANCE = 64;

    /** The tube's angle in degrees, captured for the render pass. */
    public static final DataTicket<Float> ANGLE = DataTicket.create(
            "ouka_shishi_odoshi_angle", Float.class);

    /**
     * The tube bone is driven in adjustRenderPose, not by model animations.
     */
    public ShishiOdoshiRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new ShishiOdoshiModel());
    }

    /** The tube's swing in degrees, delegated to {@link ShishiOdoshiCycle}. */
    public static float tubeAngle(long gameTime, float partialTick, long packedPos) {
        // The block position is passed along so ShishiOdoshiCycle can offset each tube's cycle.
        return ShishiOdoshiCycle.angle(gameTime, partialTick, packedPos);
    }

    @Override
    public void captureDefaultRenderState(ShishiOdoshiBlockEntity shishi, Void relatedObject,
            BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(shishi, relatedObject, state, partialTick);
        Level level = shishi.getLevel();
        // With no level the tube rests at -18 degrees, the same value adjustRenderPose falls back
        // to.
        float angle = level == null ? -18f
                : tubeAngle(level.getGameTime(), partialTick, shishi.getBlockPos().asLong());
        state.addGeckolibData(ANGLE, angle);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Rotate the tube bone about Z by the captured angle.
        float radians = (float) Math.toRadians(info.getOrDefaultGeckolibData(ANGLE, -18f));
        // A model with no tube bone is left as it is.
        info.addBoneUpdater((pass, bones) -> bones.ifPresent("tube", bone -> bone.setRotZ(radians)));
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
