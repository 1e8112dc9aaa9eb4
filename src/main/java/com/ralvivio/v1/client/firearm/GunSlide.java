package com.ralvivio.v1.client.firearm;

import com.ralvivio.v1.firearm.SlideRules;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.net.GunActionPayload;
import com.ralvivio.v1.firearm.net.GunSlidePayload;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client end of the ground slide: the own player's slide state machine, whose timing and speed come
 * from {@link SlideRules}, plus a small cache of remote players' slide starts for rendering their pose.
 */
public final class GunSlide {

    /** Maximum simultaneous remote slides tracked. */
    static final int REMOTE_SLOTS = 8;

    /** Sentinel for "no such tick". */
    private static final long NEVER = -1L << 61;

    // Own player: one slide state machine.
    private static boolean active;
    /**
     * startTick stays NEVER until the first slide; poseLevel and remoteLevel never read it while
     * it is NEVER, since active is false and endTick is NEVER then.
     */
    private static long startTick = NEVER;
    private static double dirX;
    private static double dirZ;
    private static int airTicks;
    private static int stallTicks;
    /**
     * Compared against the game time by SlideRules.check; only reset() returns it to NEVER, so
     * forget() keeps a pending cooldown across screens.
     */
    private static long cooldownUntil = NEVER;
    private static boolean wasShift;
    private static long lastSprintTick = NEVER;
    private static long endTick = NEVER;
    private static float endLevel;

    /** Game time of the last client tick. */
    private static long lastNow;

    // Diagnostics exposed through the accessors below.
    private static int starts;
    private static double lastSpeed;
    /**
     * Horizontal distance of the previous tick; the entry speed takes the larger of this and the
     * current tick, so a press on a tick where movement briefly dropped still counts.
     */
    private static double previousMoved;
    /** Ticks since the last sprint at the last shift press ({@code Long.MAX_VALUE} = no press yet). */
    private static long pressGap = Long.MAX_VALUE;

    // Remote players: slide start ticks by entity id, in a small ring.
    private static final int[] REMOTE_ID = new int[REMOTE_SLOTS];
    /**
     * NEVER marks a free slot; ids in free slots are stale and every lookup checks the start tick
     * first.
     */
    private static final long[] REMOTE_START = new long[REMOTE_SLOTS];
    private static int remoteCursor;

    static {
        // Without this fill every slot would read as a live slide started at tick 0 for entity id
        // 0.
        Arrays.fill(REMOTE_START, NEVER);
    }

    private GunSlide() {
    }

    /** Whether the own player is mid-slide. */
    public static boolean active() {
        return active;
    }

    /**
     * The own player's slide pose level, 0..1.
     */
    public static float poseLevel(float partialTick) {
        // Partial tick is clamped to 0..1 so an out-of-range value cannot push the pose past the
        // next tick.
        float p = partialTick <= 0 ? 0 : Math.min(partialTick, 1);
        if (active) {
            return Math.clamp(SlideRules.poseLevel(lastNow - startTick + p), 0, 1);
        }
        if (endTick == NEVER) {
            return 0;
        }
        // Fades back to standing over 4 ticks after the slide ends.
        return Math.max(0, endLevel - (lastNow - endTick + p) / 4f);
    }

    /** Remaining fraction of the post-slide cooldown (0 while sliding or when none is pending). */
    public static float cooldownLevel(long now) {
        if (active || cooldownUntil == NEVER) {
            return 0;
        }
        // Twenty ticks is the cooldown length set by end(), so the fraction runs from 1 down to 0;
        // past the deadline it clamps to 0.
        return Math.clamp((cooldownUntil - now) / 20f, 0, 1);
    }

    /** A remote player's pose level, derived from its recorded slide start. */
    public static float remoteLevel(int entityId, long now, float partialTick) {
        for (int i = 0; i < REMOTE_SLOTS; i++) {
            if (REMOTE_START[i] == NEVER || REMOTE_ID[i] != entityId) {
                continue;
            }
            float age = (float) (now - REMOTE_START[i]) + (partialTick <= 0 ? 0 : Math.min(partialTick, 1));
            // A remote slide is shown for at most 15 ticks even without an end relay; a start
            // recorded in the future also yields 0.
            if (age <= 0 || age >= 15) {
                return 0;
            }
            return Math.clamp(SlideRules.poseLevel(age), 0, 1);
        }
        return 0;
    }

    /** Number of slides started. */
    public static int starts() {
        return starts;
    }

    /** The slide speed applied on the last active tick. */
    public static double lastSpeed() {
        return lastSpeed;
    }

    /** Ticks since the last sprint at the last shift press. */
    public static long lastPressSprintGap() {
        return pressGap;
    }

    /** Advances the own player's slide; called once per client tick. */
    static void tick(Minecraft minecraft, LocalPlayer player, WonderRoster gun, GunDefinition def, long now) {
        lastNow = now;

        // Screen open or spectating: drop any slide and the carried shift edge.
        if (minecraft.gui.screen() != null || player.isSpectator()) {
            // The cooldown survives; the shift edge is cleared so that holding shift through a
            // screen cannot start a slide on return.
            forget();
            wasShift = false;
            previousMoved = 0;
            return;
        }

        if (player.isSprinting()) {
            lastSprintTick = now;
        }

        // The selected slot is sent along with the slide action.
        int slot = player.getInventory().getSelectedSlot();

        // Horizontal distance moved since the last tick.
        double moved = Math.hypot(player.getX() - player.xo, player.getZ() - player.zo);

        // A slide starts on the rising edge of the shift key, if a sprint was seen within the last 4 ticks.
        boolean shift = minecraft.options.keyShift.isDown();
        // Example: a sprint last seen at tick 96 allows a press up to tick 100.
        boolean sprintRecent = now - lastSprintTick <= 4L;
        if (!active && shift && !wasShift) {
            double entry = Math.max(moved, previousMoved);

            int why = SlideRules.check(sprintRecent, player.onGround(), free(player), entry, now, cooldownUntil);
            // Recorded on every press edge that is not mid-slide, whether or not the slide was
            // allowed.
            pressGap = now - lastSprintTick;

            // Zero means no rule blocked the slide; any other value is a refusal reason from
            // SlideRules.check.
            if (why == 0) {
                start(player, now);
                send(new GunActionPayload((byte) 7, (byte) slot));
            }
        }
        wasShift = shift;

        if (active) {
            // Elapsed is 0 on the start tick itself, so air and stall counts begin only from the
            // next tick.
            int elapsed = (int) (now - startTick);

            // Count airborne and stalled ticks once the slide is under way.
            if (elapsed > 0) {
                airTicks = player.onGround() ? 0 : airTicks + 1;
                // Below 0.04 blocks per tick counts as stalled; one moving tick clears the count.
                stallTicks = moved < 0.04 ? stallTicks + 1 : 0;
            }

            // An end from SlideRules here is a full end, starting the cooldown and playing the end
            // sound.
            if (SlideRules.over(elapsed, true, free(player), airTicks, stallTicks)) {
                end(player, now, true);
            } else {
                // Horizontal motion is replaced along the committed direction; vertical motion is kept.
                var speed = SlideRules.speed(def, elapsed);
                lastSpeed = speed;
                var v = player.getDeltaMovement();
                player.setDeltaMovement(dirX * speed, v.y, dirZ * speed);
            }
        }

        previousMoved = moved;
    }

    /** Movement state check delegated to {@link SlideRules#free}. */
    private static boolean free(LocalPlayer player) {
        return SlideRules.free(player.isPassenger(), player.getAbilities().flying, player.isFallFlying(), player.isInWater());
    }

    /**
     * Starts a slide along the observed motion; falls back to the velocity, then to the facing.
     */
    private static void start(LocalPlayer player, long now) {
        // Prefers the movement actually seen last tick, then the velocity, then the facing, so the
        // direction is never a zero vector and the division below is safe.
        double mx = player.getX() - player.xo;
        double mz = player.getZ() - player.zo;
        double length = Math.hypot(mx, mz);
        if (length < 1.0e-6) {
            var v = player.getDeltaMovement();
            mx = v.x;
            mz = v.z;
            length = Math.hypot(mx, mz);
        }
        if (length < 1.0e-6) {
            double yaw = Math.toRadians(player.getYRot());
            // Facing yaw to a unit vector in the game's axes: yaw 0 gives (0, 1), yaw 90 gives
            // (-1, 0).
            mx = -Math.sin(yaw);
            mz = Math.cos(yaw);
            length = 1;
        }
        dirX = mx / length;
        dirZ = mz / length;

        active = true;
        startTick = now;
        airTicks = 0;
        stallTicks = 0;
        endTick = NEVER;
        starts++;
        LocalGun.markRaised(now);
        GunSprings.slideStart(now);
        GunSoundsClient.slide(player, false);
    }

    /** Ends the slide, fading out from the current pose level; a full end also starts the cooldown and plays the end sound. */
    private static void end(LocalPlayer player, long now, boolean cooldown) {
        // Captured before active is cleared so the fade in poseLevel starts from the exact pose at
        // the end.
        endLevel = Math.clamp(SlideRules.poseLevel((float) (now - startTick)), 0, 1);
        endTick = now;
        active = false;
        if (cooldown) {
            cooldownUntil = now + 20L;
        }
        GunSprings.slideEnd(now);
        if (cooldown) {
            GunSoundsClient.slide(player, true);
        }
    }

    /** A slide start or end relayed by the server. */
    public static void accept(GunSlidePayload payload, long now) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer self = minecraft.player;
        if (self != null && payload.entityId() == self.getId()) {
            // Our own relay: a server end only cancels a slide younger than 11 ticks.
            if (payload.kind() == 0 && active && now - startTick < 11) {
                end(self, now, false);
            }
            return;
        }
        // Any kind other than 1 is treated as an end.
        if (payload.kind() == 1) {
            startRemote(payload.entityId(), now);
        } else {
            endRemote(payload.entityId());
        }
    }

    /**
     * Records a remote slide start, reusing the entity's live slot or else taking the ring
     * cursor's slot, which may overwrite the oldest entry.
     */
    public static void startRemote(int entityId, long now) {
        int slot = remoteCursor;
        for (int i = 0; i < REMOTE_SLOTS; i++) {
            if (REMOTE_START[i] != NEVER && REMOTE_ID[i] == entityId) {
                slot = i; // Re-slide: reuse the entity's slot.
                break;
            }
        }
        // The cursor advances only when its slot was used; if the entity's reused slot happens to
        // equal the cursor, it advances too.
        if (slot == remoteCursor) {
            remoteCursor = (remoteCursor + 1) % REMOTE_SLOTS;
        }
        REMOTE_ID[slot] = entityId;
        REMOTE_START[slot] = now;
    }

    public static void endRemote(int entityId) {
        for (int i = 0; i < REMOTE_SLOTS; i++) {
            if (REMOTE_START[i] != NEVER && REMOTE_ID[i] == entityId) {
                // Every live slot with this id is cleared, in case one entity occupies more than
                // one.
                REMOTE_START[i] = NEVER;
            }
        }
    }

    /** Drops the own slide and its fade-out, keeping the cooldown. */
    static void forget() {
        active = false;
        endTick = NEVER;
        airTicks = 0;
        stallTicks = 0;
    }

    /** Full reset: own slide, cooldown, shift and sprint tracking, and all remote slides. */
    public static void reset() {
        forget();
        cooldownUntil = NEVER;
        wasShift = false;
        lastSprintTick = NEVER;
        Arrays.fill(REMOTE_START, NEVER);
        remoteCursor = 0;
    }

    private static void send(GunActionPayload payload) {
        // A send is skipped when the server has not registered the channel, so the local slide
        // still runs without server relay.
        if (ClientPlayNetworking.canSend(GunActionPayload.TYPE)) {
            ClientPlayNetworking.send(payload);
        }
    }
}
