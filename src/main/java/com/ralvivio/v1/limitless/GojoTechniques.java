/*
 * Runs four player-triggered techniques, picked by slot index, by reading and rewriting the
 * TechniqueTimers held in the player's Limitless state. Simple Domain and Falling Blossom Emotion
 * spend cursed energy once and stay active until a stored game tick. Domain Amplification and
 * Divergent Fist are held toggles: starting one checks a small energy floor, and drainHeld then
 * drains energy until the toggle is released or energy runs out. Starting either held technique
 * ends the other. Cooldowns are stored as the game tick at which a technique may start again, and
 * each change goes through update as a whole-record replacement.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.OukaMod;

import java.util.function.UnaryOperator;

import net.minecraft.server.level.ServerPlayer;

public final class GojoTechniques {

    public static final int SIMPLE_DOMAIN = 0;
    public static final int FALLING_BLOSSOM_EMOTION = 2;
    public static final int DOMAIN_AMPLIFICATION = 5;
    public static final int DIVERGENT_FIST = 6;

    public static final float SIMPLE_DOMAIN_COST = 5.0F;
    public static final int SIMPLE_DOMAIN_TICKS = 100;
    public static final int SIMPLE_DOMAIN_COOLDOWN_TICKS = 200;

    public static final float FALLING_BLOSSOM_COST = 10.0F;
    public static final int FALLING_BLOSSOM_TICKS = 200;
    public static final int FALLING_BLOSSOM_COOLDOWN_TICKS = 300;

    public static final float HOLD_FLOOR = 0.05F;
    public static final float HOLD_DRAIN_PER_TICK = 0.05F;

    public static final int AMPLIFICATION_COOLDOWN_TICKS = 100;
    public static final int DIVERGENT_COOLDOWN_TICKS = 100;

    public static final float DIVERGENT_DAMAGE_FACTOR = 2.0F;

    public static final int SIMPLE_DOMAIN_OUTPUT_LOSS = 10;
    public static final int FALLING_BLOSSOM_OUTPUT_LOSS = 15;
    public static final int DIVERGENT_OUTPUT_LOSS = 5;

    private GojoTechniques() {
    }

    /**
     * Indices 1, 3 and 4 are not handled here.
     */
    public static boolean handles(int index) {
        return index == SIMPLE_DOMAIN
                || index == FALLING_BLOSSOM_EMOTION
                || index == DOMAIN_AMPLIFICATION
                || index == DIVERGENT_FIST;
    }

    /**
     * activate is true on press and false on release. The result is false only when refuse is
     * reached or the index is unknown.
     */
    public static boolean use(ServerPlayer player, int index, boolean activate) {
        return switch (index) {
            case SIMPLE_DOMAIN -> simpleDomain(player, activate);
            case FALLING_BLOSSOM_EMOTION -> fallingBlossom(player, activate);
            case DOMAIN_AMPLIFICATION -> hold(player, true, activate);
            case DIVERGENT_FIST -> hold(player, false, activate);
            default -> false;
        };
    }

    private static boolean simpleDomain(ServerPlayer player, boolean activate) {
        // Release does nothing; the domain ends on its own once the game time reaches
        // simpleDomainUntil.
        if (!activate) {
            return true;
        }

        long now = now(player);
        if (now < Limitless.state(player).timers().simpleDomainReady()) {
            return refuse(player, "Simple Domain is cooling down");
        }
        if (!Limitless.trySpend(player, SIMPLE_DOMAIN_COST, 0.0F)) {
            return refuse(player, "not enough cursed energy to start Simple Domain");
        }

        // withGojo takes eight positional values in this order: simple domain end and ready ticks,
        // falling blossom end and ready ticks, amplification and divergent ready ticks, then the
        // two held flags. Example: started at tick 1000, the domain lasts until 1100 and may
        // restart at 1200.
        update(player, t -> t.withGojo(
                now + SIMPLE_DOMAIN_TICKS,
                now + SIMPLE_DOMAIN_COOLDOWN_TICKS,
                t.fallingBlossomUntil(),
                t.fallingBlossomReady(),
                t.amplificationReady(),
                t.divergentReady(),
                t.amplification(),
                t.divergent()));
        return true;
    }

    private static boolean fallingBlossom(ServerPlayer player, boolean activate) {
        long now = now(player);

        // Release sets the end tick to 0, so isFallingBlossomActive reads false for any game time
        // at or above 0. The cooldown set on activation is kept.
        if (!activate) {
            update(player, t -> t.withGojo(
                    t.simpleDomainUntil(),
                    t.simpleDomainReady(),
                    0L,
                    t.fallingBlossomReady(),
                    t.amplificationReady(),
                    t.divergentReady(),
                    t.amplification(),
                    t.divergent()));
            return true;
        }

        if (now < Limitless.state(player).timers().fallingBlossomReady()) {
            return refuse(player, "Falling Blossom Emotion is cooling down");
        }
        if (!Limitless.trySpend(player, FALLING_BLOSSOM_COST, 0.0F)) {
            return refuse(player, "not enough cursed energy to start Falling Blossom Emotion");
        }

        update(player, t -> t.withGojo(
                t.simpleDomainUntil(),
                t.simpleDomainReady(),
                now + FALLING_BLOSSOM_TICKS,
                now + FALLING_BLOSSOM_COOLDOWN_TICKS,
                t.amplificationReady(),
                t.divergentReady(),
                t.amplification(),
                t.divergent()));
        return true;
    }

    private static boolean hold(ServerPlayer player, boolean amplification, boolean activate) {
        long now = now(player);

        if (!activate) {
            TechniqueTimers t = Limitless.state(player).timers();
            // The cooldown starts only if the technique was actually on, so releasing an inactive
            // one leaves its ready tick alone.
            boolean on = amplification ? t.amplification() : t.divergent();
            if (on) {
                update(player, x -> off(x, now, amplification));
            }
            return true;
        }

        LimitlessState state = Limitless.state(player);
        TechniqueTimers t = state.timers();
        long ready = amplification ? t.amplificationReady() : t.divergentReady();
        if (now < ready) {
            return refuse(player, (amplification ? "Domain Amplification" : "Divergent Fist")
                    + " is cooling down");
        }
        // This only checks the floor and takes no energy; the cost is taken afterwards by
        // drainHeld.
        if (!state.canSpend(HOLD_FLOOR, 0.0F)) {
            return refuse(player, "not enough cursed energy to start "
                    + (amplification ? "Domain Amplification" : "Divergent Fist"));
        }

        update(player, x -> {
            // The other held technique is turned off first, which also starts its cooldown if it
            // was on, so after this call only the requested one is on. Pressing the same one again
            // simply leaves it on.
            TechniqueTimers other = amplification ? off(x, now, false) : off(x, now, true);
            return on(other, now, amplification);
        });
        return true;
    }

    /**
     * When the technique is already off, the record is returned unchanged, so a repeated release
     * or offBoth does not push its cooldown further out.
     */
    private static TechniqueTimers off(TechniqueTimers t, long now, boolean amplification) {
        if (amplification) {
            if (!t.amplification()) {
                return t;
            }
            return t.withGojo(
                    t.simpleDomainUntil(),
                    t.simpleDomainReady(),
                    t.fallingBlossomUntil(),
                    t.fallingBlossomReady(),
                    now + AMPLIFICATION_COOLDOWN_TICKS,
                    t.divergentReady(),
                    false,
                    t.divergent());
        }
        if (!t.divergent()) {
            return t;
        }
        return t.withGojo(
                t.simpleDomainUntil(),
                t.simpleDomainReady(),
                t.fallingBlossomUntil(),
                t.fallingBlossomReady(),
                t.amplificationReady(),
                now + DIVERGENT_COOLDOWN_TICKS,
                t.amplification(),
                false);
    }

    private static TechniqueTimers on(TechniqueTimers t, long now, boolean amplification) {
        if (amplification) {
            return t.withGojo(
                    t.simpleDomainUntil(),
                    t.simpleDomainReady(),
                    t.fallingBlossomUntil(),
                    t.fallingBlossomReady(),
                    t.amplificationReady(),
                    t.divergentReady(),
                    true,
                    t.divergent());
        }
        return t.withGojo(
                t.simpleDomainUntil(),
                t.simpleDomainReady(),
                t.fallingBlossomUntil(),
                t.fallingBlossomReady(),
                t.amplificationReady(),
                t.divergentReady(),
                t.amplification(),
                true);
    }

    /**
     * Each call takes one flat 0.05 from cursed energy, whether one or both held techniques are
     * on. Example: energy 0.03 drops to 0, and both techniques are switched off in the same write,
     * each starting its cooldown.
     */
    public static void drainHeld(ServerPlayer player) {
        LimitlessState state = Limitless.state(player);
        TechniqueTimers t = state.timers();

        if (!t.amplification() && !t.divergent()) {
            return;
        }

        long now = now(player);
        // With no energy left, the techniques are switched off without subtracting anything
        // further.
        if (state.cursedEnergy() <= 0.0F) {
            Limitless.setState(player, state.withTimers(offBoth(t, now)));
            return;
        }

        float after = Math.max(0.0F, state.cursedEnergy() - HOLD_DRAIN_PER_TICK);
        LimitlessState next = state.withCursedEnergy(after);
        if (after <= 0.0F) {
            next = next.withTimers(offBoth(t, now));
        }
        Limitless.setState(player, next);
    }

    private static TechniqueTimers offBoth(TechniqueTimers t, long now) {
        return off(off(t, now, true), now, false);
    }

    public static boolean isSimpleDomainActive(ServerPlayer player) {
        return now(player) < Limitless.state(player).timers().simpleDomainUntil();
    }

    public static boolean isFallingBlossomActive(ServerPlayer player) {
        return now(player) < Limitless.state(player).timers().fallingBlossomUntil();
    }

    public static boolean isAmplificationActive(ServerPlayer player) {
        return Limitless.state(player).timers().amplification();
    }

    public static boolean isDivergentFistActive(ServerPlayer player) {
        return Limitless.state(player).timers().divergent();
    }

    /**
     * Sums a fixed penalty for each active effect: 10 for Simple Domain, 15 for Falling Blossom, 5
     * for Divergent Fist and 20 for Infinity. Domain Amplification adds nothing. Example: Simple
     * Domain and Infinity together give 30.
     */
    public static int outputLoss(LimitlessState state, long now) {
        TechniqueTimers t = state.timers();
        int loss = 0;
        if (now < t.simpleDomainUntil()) {
            loss += SIMPLE_DOMAIN_OUTPUT_LOSS;
        }
        if (now < t.fallingBlossomUntil()) {
            loss += FALLING_BLOSSOM_OUTPUT_LOSS;
        }
        if (t.divergent()) {
            loss += DIVERGENT_OUTPUT_LOSS;
        }
        if (t.infinity()) {
            loss += 20;
        }
        return loss;
    }

    public static float divergentDamage(float amount) {
        return amount * DIVERGENT_DAMAGE_FACTOR;
    }

    /**
     * Example: 20 shrine damage becomes 2 while Falling Blossom is active.
     */
    public static float shrineDamageFactor(boolean fallingBlossomActive) {
        return fallingBlossomActive ? 0.10F : 1.0F;
    }

    private static long now(ServerPlayer player) {
        return player.level().getGameTime();
    }

    /**
     * Sets only the falling blossom ready tick, to now + ticks. The end tick and every other field
     * are kept, so an active Falling Blossom is not cut short.
     */
    public static void startFallingBlossomReady(ServerPlayer player, long now, int ticks) {
        update(player, t -> t.withGojo(
                t.simpleDomainUntil(),
                t.simpleDomainReady(),
                t.fallingBlossomUntil(),
                now + ticks,
                t.amplificationReady(),
                t.divergentReady(),
                t.amplification(),
                t.divergent()));
    }

    /**
     * Reads the state, applies the change to its timers and writes the whole state back. Anything
     * the operator itself writes to the player's state is therefore replaced by this outer write.
     */
    private static void update(ServerPlayer player, UnaryOperator<TechniqueTimers> change) {
        LimitlessState state = Limitless.state(player);
        Limitless.setState(player, state.withTimers(change.apply(state.timers())));
    }

    /**
     * Logs the player's name and the reason at info level, then returns false so callers can
     * return the result directly.
     */
    private static boolean refuse(ServerPlayer player, String why) {
        OukaMod.LOGGER.info(
                "OUKA Limitless from {} refused: {}", player.nameAndId().name(), why);
        return false;
    }
}
