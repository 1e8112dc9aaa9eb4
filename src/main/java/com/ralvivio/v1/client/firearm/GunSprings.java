package com.ralvivio.v1.client.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.SpringTuning;
import com.ralvivio.v1.oke.spring.SpringChannel;
import com.ralvivio.v1.oke.spring.SpringHook;
import com.ralvivio.v1.oke.spring.SpringJitter;
import com.ralvivio.v1.oke.spring.SpringParams;
import com.ralvivio.v1.oke.spring.SpringProfile;
import com.ralvivio.v1.oke.spring.SpringRig;
import com.ralvivio.v1.oke.spring.SpringTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Gun feel, on the oke spring engine.
 *
 * <ul>
 *   <li>{@link #fire} kicks the spring rig so the model and camera move together from the same sample.
 *   <li>{@link #climb} queues the shot's pitch and a signed horizontal wobble, which {@link #frame} eases onto the
 *       player and hands back once the gun has been quiet for a few ticks.
 *   <li>sprint start/stop, jump, landing and slides are reconstructed client-side as hook impulses.
 * </ul>
 *
 * <p>The rig is advanced on game time ({@link SpringTime#nanosAt}); only the climb easing in {@link #frame} uses
 * wall-clock frame time.
 */
public final class GunSprings {

    private GunSprings() {
    }

    /** Easing window, in ms, over which owed climb is applied to the player. */
    static final float CLIMB_MS = 50.0f;
    /** Quiet ticks since the last climb before the climb starts being handed back. */
    static final int RECOVER_AFTER_TICKS = 5;
    /** Wall-clock window, in ms, the recovered climb is handed back over. */
    static final float RECOVER_MS = 300.0f;

    /** Degrees of rotation per unit passed to {@link LocalPlayer#turn}. */
    static final double TURN_DEGREES = 0.15;

    /** Salt of the climb's horizontal wobble. */
    static final int CLIMB_SALT = 7;

    private static final double RADIANS_PER_DEGREE = Math.PI / 180.0;

    /** Latest sample of every spring channel. */
    private static final float[] SAMPLE = new float[SpringChannel.COUNT];

    private static @Nullable SpringRig rig;
    private static @Nullable GunDefinition profiled;

    /** The instant the rig was last advanced to. Re-sampling the same instant never steps past it. */
    private static long sampledNanos = Long.MIN_VALUE;

    /** Partial tick of the frame being drawn -- latched by {@link #cameraFrame}, read by {@link #cameraKickRadians}. */
    private static float cameraPartial;

    /** Player look as of the last frame that sampled it -- what the look rate is derived from. */
    private static long lookNanos = Long.MIN_VALUE;
    private static float lookYaw;
    private static float lookPitch;

    private static boolean wasSprinting;
    private static boolean wasOnGround = true;

    // ---- PITCH -----------------------------------------------------------------------------

    /** Pitch still owed to the player, in degrees; negative is up. */
    private static float pendingPitch;

    /** Horizontal wobble of the climb still owed to the player, in degrees. */
    private static float pendingYaw;

    /** Pitch climbed since the last recovery was started. */
    private static float climbed;

    private static float recoverTotal;
    private static float recoverLeft;
    /**
     * Starts far enough in the past that tick - lastClimbTick cannot overflow, and a climb never
     * recorded reads as long quiet.
     */
    private static long lastClimbTick = Long.MIN_VALUE / 2;
    private static long lastFrameWall;

    /** Last applied climb step, exposed for the dev shell. */
    private static float lastClimb;
    /** Last kick scale, exposed for the dev shell. */
    private static float lastKickScale = -1.0f;

    // =================================================================================
    // Profile / rig ownership
    // =================================================================================

    /**
     * Builds the engine profile for a tuning set, including the per-hook impulses.
     */
    public static SpringProfile profile(SpringTuning tuning) {
        SpringProfile.Builder builder = SpringProfile.builder();
        // Eight tuning channels are mapped one to one onto engine channels by ordinal.
        for (int channel = 0; channel < 8; channel++) {
            SpringTuning.Channel data = tuning.channel(channel);
            SpringChannel engine = SpringChannel.byOrdinal(channel);
            // the shape the kick rides, no impulses -- what the peaks are converted against
            SpringParams shape = new SpringParams(data.frequency(), data.damping(), data.kickTime(), 0, 0, 0);
            double kick = SpringProfile.impulseForPeak(shape, data.peak());
            // magnitude only: a sign is sampled onto it when firing
            double jitter = Math.abs(SpringProfile.impulseForPeak(shape, data.jitter()));
            // channels that take no input get no input gain
            double gain = engine.acceptsInput() ? shape.inputGainForLag(data.lag()) : 0.0;
            builder.channel(engine, new SpringParams(data.frequency(), data.damping(), data.kickTime(), kick, jitter, gain));
            // Four hooks, each with one impulse per channel, converted against the same kick-free
            // shape.
            for (int hook = 0; hook < 4; hook++) {
                builder.hook(SpringHook.byOrdinal(hook), engine,
                        SpringProfile.impulseForPeak(shape, tuning.hooks().row(hook).peak(channel)));
            }
        }
        return builder.build();
    }

    /**
     * Points the rig at the held gun, rebuilding the profile when the gun changes.
     */
    static void select(GunDefinition  gun, int seed) {
        // Rebuilding the profile is skipped while the same gun stays selected; the seed is still
        // applied every call.
        if (gun != profiled || rig == null) {
            SpringProfile fresh = profile(gun.spring());
            if (rig == null) {
                // The rig is created once and kept; later guns only swap its profile, so its state
                // carries across a swap.
                rig = new SpringRig(fresh, seed);
            } else {
                rig.setProfile(fresh);
            }
            profiled = gun;
        }
        rig.setEntityId(seed);
    }

    // =================================================================================
    // Driving the model side
    // =================================================================================

    /**
     * A shot left the muzzle: kicks the rig at the start of {@code tick} with the given scale.
     */
    static void fire(long tick, int shot, double scale) {
        // Recorded before the rig check so the readout shows the scale even when nothing is
        // driven.
        lastKickScale = (float) scale;
        SpringRig active = rig;
        if (active == null) {
            return;
        }
        active.fireAt(SpringTime.nanosAt(tick, 0.0f), shot, scale);
    }

    /**
     * One shot's climb, queued onto the crosshair: vertical recoil up, plus a signed horizontal wobble.
     */
    static void climb(GunDefinition gun, int seed, int shot, long tick, float scale) {
        float pushUp = gun.recoil().vertical() * scale;
        pendingPitch -= pushUp;
        // signed(), not (signed()+1)/2: this is a centred wobble
        pendingYaw += gun.recoil().horizontal() * scale * (float) SpringJitter.signed(seed, shot, CLIMB_SALT);
        climbed += pushUp;
        lastClimb = pushUp;
        // a new shot cancels any recovery in progress
        recoverTotal = 0.0f;
        recoverLeft = 0.0f;
        lastClimbTick = tick;
    }

    /**
     * Reconstructs the local player's sprint start/stop, jump and landing as hook impulses.
     */
    static void tickHooks(LocalPlayer player, long tick) {
        SpringRig active = rig;
        boolean sprinting = player.isSprinting();
        boolean grounded = player.onGround();
        if (active != null) {
            long at = SpringTime.nanosAt(tick, 0.0f);
            if (sprinting != wasSprinting) {
                active.impulseAt(at, sprinting ? SpringHook.SPRINT_START : SpringHook.SPRINT_STOP, 1.0);
            }
            // Leaving the ground with upward speed counts as a jump; walking off an edge does not.
            if (wasOnGround && !grounded && player.getDeltaMovement().y > 0.0) {
                active.impulseAt(at, SpringHook.JUMP, 1.0);
            }
            if (!wasOnGround && grounded) {
                active.impulseAt(at, SpringHook.LAND, 1.0);
            }
        }
        // The previous state is tracked even with no rig, so a rig appearing later does not fire a
        // stale transition.
        wasSprinting = sprinting;
        wasOnGround = grounded;
    }

    /**
     * A slide started: a reduced landing impulse plus a sprint-start impulse.
     */
    static void slideStart(long tick) {
        SpringRig active = rig;
        if (active == null) {
            return;
        }
        long at = SpringTime.nanosAt(tick, 0.0f);
        active.impulseAt(at, SpringHook.LAND, 0.8);
        active.impulseAt(at, SpringHook.SPRINT_START, 1.0);
    }

    /** A slide ended: a sprint-stop impulse. */
    static void slideEnd(long tick) {
        SpringRig active = rig;
        if (active != null) {
            active.impulseAt(SpringTime.nanosAt(tick, 0.0f), SpringHook.SPRINT_STOP, 1.0);
        }
    }

    // =================================================================================
    // Between the events -- driven from the render path
    // =================================================================================

    /**
     * Advances the rig to {@code tick + partialTick} and writes every channel into the shared sample.
     */
    static float[] sampleAt(long tick, float partialTick) {
        SpringRig active = rig;
        if (active == null) {
            return SAMPLE;
        }
        long at = SpringTime.nanosAt(tick, partialTick);
        // Re-sampling the instant already reached does not advance, so every consumer
        // of the same instant reads the same sample.
        if (at != sampledNanos) {
            active.advanceTo(at);
            active.sample(SAMPLE);
            sampledNanos = at;
        }
        return SAMPLE;
    }

    /**
     * Per render frame: applies the owed crosshair climb and its recovery, and samples the player's look so the
     * rig can follow the look rate.
     */
    public static void frame(Minecraft mc) {
        long wallNanos = System.nanoTime();
        // The first frame assumes 16 ms; a gap is capped at 250 ms, so a stall or pause never
        // applies a whole climb or recovery in one jump.
        float dtMs = lastFrameWall == 0L ? 16.0f : Math.min(250.0f, (wallNanos - lastFrameWall) / 1.0e6f);
        lastFrameWall = wallNanos;

        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !LocalGun.holding()) {
            // Nothing held: a climb owed to a gun that is no longer up must not drain
            // into whatever is drawn next.
            pendingPitch = 0.0f;
            pendingYaw = 0.0f;
            climbed = 0.0f;
            recoverLeft = 0.0f;
            lookNanos = Long.MIN_VALUE;
            SpringRig idle = rig;
            if (idle != null) {
                idle.setLookRate(0.0, 0.0);
            }
            return;
        }

        long tick = mc.level.getGameTime();
        GunDefinition gun = LocalGun.definition();

        // Quiet -- start returning the climb.
        if (gun != null && climbed > 0.0f && tick - lastClimbTick >= RECOVER_AFTER_TICKS) {
            // Only the share set by the gun's recovery comes back; with 4 degrees climbed and 0.5,
            // 2 degrees are returned.
            recoverTotal = climbed * gun.recoil().recovery();
            recoverLeft = recoverTotal;
            climbed = 0.0f;
        }

        float pitch = 0.0f;
        float yaw = 0.0f;
        // While a screen is open the climb holds.
        if (mc.gui.screen() == null) {
            if (pendingPitch != 0.0f || pendingYaw != 0.0f) {
                float step = Math.min(1.0f, dtMs / CLIMB_MS);
                float c = pendingPitch * step;
                float y = pendingYaw * step;
                pendingPitch -= c;
                pendingYaw -= y;
                // Geometric easing never reaches zero, so tiny remainders are snapped off to let
                // the idle check above skip work.
                if (Math.abs(pendingPitch) < 0.001f && Math.abs(pendingYaw) < 0.001f) {
                    pendingPitch = 0.0f;
                    pendingYaw = 0.0f;
                }
                pitch += c;
                yaw += y;
            }
            if (recoverLeft > 0.0f && recoverTotal > 0.0f) {
                // Linear hand-back: at 60 ms frames a total of 3 degrees returns 0.6 per frame,
                // capped by what is left, so it lands in 300 ms.
                float step = Math.min(recoverLeft, recoverTotal * dtMs / RECOVER_MS);
                recoverLeft -= step;
                pitch += step;
            }
            if (pitch != 0.0f || yaw != 0.0f) {
                // turn takes units of TURN_DEGREES each, so 0.3 degrees becomes 2 units.
                player.turn(yaw / TURN_DEGREES, pitch / TURN_DEGREES);
            }
        }

        SpringRig active = rig;
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        long at = SpringTime.nanosAt(tick, partial);
        float yawNow = player.getYRot();
        float pitchNow = player.getXRot();
        // A rate needs a previous sample at an earlier instant; after a reset, or when nothing was
        // held, the first frame only records the look.
        if (active != null && lookNanos != Long.MIN_VALUE && at > lookNanos) {
            double dt = (at - lookNanos) / 1.0e9;
            // yaw wraps, pitch does not
            double yawRate = wrapDegrees(yawNow - lookYaw) / dt;
            double pitchRate = (pitchNow - lookPitch) / dt;
            // yaw rate goes in negated
            active.setLookRateAt(at, -yawRate, pitchRate);
        }
        // Two frames in the same game instant would give dt of zero, so the baseline only moves
        // when the instant changes.
        if (at != lookNanos) {
            lookNanos = at;
            lookYaw = yawNow;
            lookPitch = pitchNow;
        }
    }

    /**
     * Latches the partial tick of the frame being drawn, for {@link #cameraKickRadians}.
     */
    public static void cameraFrame(float partialTick) {
        cameraPartial = partialTick;
    }

    /**
     * The spring's camera kick, in radians. Zero in a detached view, with no rig, no level or no gun held.
     *
     * @param axis 0 = yaw (negated), anything else = pitch
     */
    public static float cameraKickRadians(boolean detached, int axis) {
        Minecraft mc = Minecraft.getInstance();
        // The same sample feeds both axes; sampleAt does not advance twice for one instant.
        if (detached || rig == null || mc.level == null || !LocalGun.holding()) {
            return 0.0f;
        }
        float[] sample = sampleAt(mc.level.getGameTime(), cameraPartial);
        if (axis == 0) {
            return (float) (-sample[SpringChannel.CAMERA_YAW.ordinal()] * RADIANS_PER_DEGREE);
        }
        return (float) (sample[SpringChannel.CAMERA_PITCH.ordinal()] * RADIANS_PER_DEGREE);
    }

    /** Raw sample of one channel -- for the dev shell and readouts. */
    public static float value(SpringChannel channel) {
        return SAMPLE[channel.ordinal()];
    }

    public static float lastClimbDegrees() {
        return lastClimb;
    }

    /** Climb still owed to the player, in degrees (positive = up). */
    public static float pendingClimbDegrees() {
        return -pendingPitch;
    }

    public static float lastKickScale() {
        return lastKickScale;
    }

    /**
     * Drops every spring and climb state.
     */
    public static void reset() {
        SpringRig active = rig;
        if (active != null) {
            active.reset();
        }
        sampledNanos = Long.MIN_VALUE;
        lookNanos = Long.MIN_VALUE;
        pendingPitch = 0.0f;
        pendingYaw = 0.0f;
        climbed = 0.0f;
        recoverLeft = 0.0f;
        recoverTotal = 0.0f;
        lastClimbTick = Long.MIN_VALUE / 2;
        lastClimb = 0.0f;
        lastKickScale = -1.0f;
        wasSprinting = false;
        wasOnGround = true;
        // The shared sample is zeroed so readouts and the camera show rest until the rig advances
        // again.
        for (int channel = 0; channel < SAMPLE.length; channel++) {
            SAMPLE[channel] = 0.0f;
        }
    }

    // =================================================================================
    // Helpers
    // =================================================================================

    /** Wraps to {@code [-180, 180)} so a crossing of the seam does not read as a lap. */
    static double wrapDegrees(double degrees) {
        // Example: 350 wraps to -10 and -190 to 170, so a turn across the seam gives a small rate.
        return degrees - 360.0 * Math.floor((degrees + 180.0) / 360.0);
    }
}
