package com.ralvivio.v1.industry.solar;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class TrackingHeliostatBlockEntity extends HeliostatBlockEntity {

    /// How far the mount closes the gap each tick. A fraction rather than a fixed step, so
    /// the mirror decelerates onto its aim.
    static final double EASE = 0.12;

    /// Rest pose: the mirror facing straight up.
    static final double REST_YAW = 0;
    static final double REST_TILT = 0;

    private double targetYaw = REST_YAW;
    private double targetTilt = REST_TILT;
    private double yaw = REST_YAW;
    private double tilt = REST_TILT;
    private double yawBefore = REST_YAW;
    private double tiltBefore = REST_TILT;

    public TrackingHeliostatBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.TRACKING_HELIOSTAT, pos, state);
    }

    /// Centre of the mirror, two and a half blocks above the base.
    @Override
    public double[] mirrorCentre() {
        return new double[]{worldPosition.getX() + 0.5, worldPosition.getY() + 2.5, worldPosition.getZ() + 0.5};
    }

    /**
     * Work the aim out from the sun and the receiver of the linked tower; rest when there is
     * no tower or the sun is down.
     */
    private void aim(Level level) {
        // Reset to rest first, so every early return below leaves the mirror at rest.
        targetYaw = REST_YAW;
        targetTilt = REST_TILT;
        if (tower().isEmpty()) return;
        if (!(level.getBlockEntity(tower().get()) instanceof MirrorReceiver receiver)) return;

        double[] sun = SolarTower.sun(SolarTower.sunAngle(level.getOverworldClockTime()));
        // The sun is at or below the horizon, so the mirror stays at rest.
        if (sun[1] <= 0) return;

        double[] n = SolarTower.normal(sun, mirrorCentre(), receiver.receiverCentre());

        // Into the model's own frame, whose root rotates by 180 - yaw about the vertical.
        // Tilt is measured from straight up.
        double theta = Math.toRadians(180 - getBlockState().getValue(PartMachineBlock.FACING).toYRot());
        double c = Math.cos(theta);
        double s = Math.sin(theta);
        double lx = n[0] * c - n[2] * s;
        double lz = n[0] * s + n[2] * c;

        targetYaw = Math.toDegrees(Math.atan2(lx, lz));
        // The clamp keeps acos inside its domain when rounding pushes n[1] just past ±1.
        targetTilt = Math.toDegrees(Math.acos(Math.clamp(n[1], -1, 1)));
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, TrackingHeliostatBlockEntity be) {
        be.yawBefore = be.yaw;
        be.tiltBefore = be.tilt;

        // Aim is recomputed every client tick because the sun moves continuously.
        be.aim(level);

        // Short way round, so the mount does not spin the wrong way when the angle wraps.
        double dy = wrap(be.targetYaw - be.yaw);
        be.yaw += dy * EASE;
        be.tilt += (be.targetTilt - be.tilt) * EASE;
    }

    /** Bring a difference into the range of a half turn, so the short way round is chosen. */
    static double wrap(double degrees) {
        // Java's % keeps the sign of the dividend, so both ends are corrected. For example, 350
        // becomes -10 and -190 becomes 170.
        double d = degrees % 360;
        if (d > 180) d -= 360;
        else if (d < -180) d += 360;
        return d;
    }

    public float yawDegrees(float partialTick) {
        // Wrapped here too, so interpolating across the ±180 seam does not sweep the long way
        // round for one frame.
        return (float) (yawBefore + wrap(yaw - yawBefore) * partialTick);
    }

    public float tiltDegrees(float partialTick) {
        return (float) (tiltBefore + (tilt - tiltBefore) * partialTick);
    }
}
