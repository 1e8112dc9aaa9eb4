package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.DynamoCrankModel;
import com.ralvivio.v1.industry.crank.DynamoCrankBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Renderer for the {@link DynamoCrankBlockEntity}: the flywheel spins, the arm follows the turn count, and the
 *  48 coil rings grow one by one with speed. */
public class DynamoCrankRenderer extends GeoBlockRenderer<DynamoCrankBlockEntity, BlockEntityRenderState> {

    /** The flywheel integrator state for this frame ({@link DynamoFlywheelSpin}). */
    public static final DataTicket<DynamoFlywheelSpin> SPIN =
            DataTicket.create("ouka_dynamo_spin", DynamoFlywheelSpin.class);

    /** At-rest pose used when no spin was captured. */
    private static final DynamoFlywheelSpin REST = DynamoFlywheelSpin.rest();

    /** Minimum ring scale, so no ring bone is scaled to exactly zero. */
    private static final double MIN_SCALE = 0.01;

    public DynamoCrankRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new DynamoCrankModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(DynamoCrankBlockEntity crank, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(crank, related, state, partialTick);
        net.minecraft.world.level.Level level = crank.getLevel();
        // With no level there is no game time, so no spin is stored and the pose falls back to
        // REST.
        if (level == null) return;
        long gameTime = level.getGameTime();

        // Render-side state, integrated each frame; entries are weak-keyed per block entity.
        double seconds = (gameTime + partialTick) / 20.0D;
        // Advances shared per-crank state, so each frame's capture moves the flywheel forward by
        // the time elapsed.
        state.addGeckolibData(SPIN, DynamoFlywheelSpin.advance(crank, gameTime, seconds));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        // The REST fallback shows the flywheel, arm and rings at zero speed.
        DynamoFlywheelSpin spin = info.getOrDefaultGeckolibData(SPIN, REST);
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("flywheel", bone -> bone.setRotZ((float) Math.toRadians(spin.flywheelDegrees())));
            bones.ifPresent("arm", bone -> bone.setRotX((float) Math.toRadians(spin.armDegrees())));
            // Each of the 48 coil rings scales up in turn as the speed share rises.
            for (int k = 0; k < 48; k++) {
                // The floor of 0.01 keeps idle rings from being scaled to exactly zero.
                double s = Math.max(MIN_SCALE, spin.ringScale(k));
                // Copied into an effectively final local so the lambda can capture it.
                int index = k;
                bones.ifPresent("ring_" + index, bone -> bone.setScale((float) s, (float) s, (float) s));
            }
        });
    }
}
