package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.HeliostatModel;
import com.ralvivio.v1.industry.solar.HeliostatBlock;
import com.ralvivio.v1.industry.solar.HeliostatBlockEntity;
import com.ralvivio.v1.industry.solar.SolarTower;
import com.ralvivio.v1.industry.solar.SolarTowerBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * Renders the heliostat's live aim, solved each frame against the sun and the
 * mirror's tower.
 *
 * <p>Without a tower, at night, or while the tower's block entity is not
 * loaded, the mirror keeps its rest pose.
 *
 * <p>The target is the centre of the tower's receiver
 * ({@code receiverCentre}). The solved normal is rotated into the block's
 * local frame using its facing before the yaw and tilt are taken.
 */
public class HeliostatRenderer extends GeoBlockRenderer<HeliostatBlockEntity, BlockEntityRenderState> {

    /** Blocks. */
    public static final int VIEW_DISTANCE = 128;

    /**
     * The solved mirror yaw and tilt for this frame, in degrees. Captured once
     * per frame so every bone updater reads one snapshot.
     */
    public record Aim(float yaw, float tilt) {
    }

    /**
     * This key must match what the pose step reads back; a state with no stored aim falls back to
     * the rest pose.
     */
    public static final DataTicket<Aim> AIM = DataTicket.create("ouka_heliostat_aim", Aim.class);

    /** Rest pose: zero yaw and zero tilt. */
    private static final Aim REST = new Aim(0.0F, 0.0F);

    public HeliostatRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new HeliostatModel());
    }

    @Override
    public void captureDefaultRenderState(
            HeliostatBlockEntity mirror, Void relatedObject, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(mirror, relatedObject, state, partialTick);
        // The aim is solved once per frame here, so both bones read the same snapshot.
        state.addGeckolibData(AIM, aim(mirror, partialTick));
    }

    /**
     * Solves the mirror aim from the sun direction and the tower receiver
     * centre ({@link SolarTower#normal}).
     */
    static Aim aim(HeliostatBlockEntity mirror, float partialTick) {
        // With no level or no linked tower, there is nothing to aim at, so the rest pose is used.
        if (mirror.getLevel() == null || mirror.tower().isEmpty()) {
            return REST;
        }
        double angle = SolarTower.sunAngle(mirror.getLevel().getOverworldClockTime());
        double[] sun = SolarTower.sun(angle);
        // The sun's vertical component must be positive to aim; zero counts as night.
        if (sun[1] <= 0.0) {
            // Night: rest pose.
            return REST;
        }

        if (!(mirror.getLevel().getBlockEntity(mirror.tower().get()) instanceof SolarTowerBlockEntity tower)) {
            // The tower is not loaded: rest pose.
            return REST;
        }
        double[] aimPoint = tower.receiverCentre();
        double[] n = SolarTower.normal(sun, mirror.mirrorCentre(), aimPoint);

        // Express the world normal in the block-local frame the yaw/tilt live in.
        Direction facing = mirror.getBlockState().getValue(HeliostatBlock.FACING);
        // The facing's yaw is converted into a rotation angle; the normal is turned about the
        // vertical axis by this angle, and the vertical component is left as it is.
        double theta = Math.toRadians(180.0 - facing.toYRot());
        double c = Math.cos(theta);
        double s = Math.sin(theta);
        double lx = n[0] * c - n[2] * s;
        double lz = n[0] * s + n[2] * c;

        // Yaw is measured from local +Z toward local +X.
        double yaw = Math.toDegrees(Math.atan2(lx, lz));
        // The vertical component is clamped so rounding just past plus or minus 1 cannot make acos
        // return NaN. A straight-up normal gives a tilt of 0.
        double tilt = Math.toDegrees(Math.acos(Math.clamp(n[1], -1.0, 1.0)));
        return new Aim((float) yaw, (float) tilt);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        // Falls back to the rest pose if no aim was captured for this state.
        Aim aim = renderPassInfo.getOrDefaultGeckolibData(AIM, REST);
        renderPassInfo.addBoneUpdater((pass, bones) -> {
            // Bones that are missing are skipped. The angles are stored in degrees and converted
            // to radians here.
            bones.ifPresent("mirror_yaw", bone -> bone.setRotY((float) Math.toRadians(aim.yaw())));
            bones.ifPresent("mirror_pitch", bone -> bone.setRotX((float) Math.toRadians(aim.tilt())));
        });
    }

    /**
     * The heliostat uses a longer draw distance than the heavy machines: 128 blocks against 96.
     */
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
