package com.ralvivio.v1.limitless;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.domain.DomainVictims;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Picking up speed charges the cursed-energy body. A charge counter rises while
 * the player sprints and is cleared when they stop; it drives two transient attribute
 * modifiers that apply only to Gojo (1) and Sukuna (2):
 *
 * <ul>
 *   <li><b>Speed</b> — an additive share of base movement speed, ramping to 200%
 *       over {@link #MAX_TICKS}. Sukuna gets half this ({@link #SUKUNA_SPEED_SCALE}).</li>
 *   <li><b>Step</b> — a step-up assist that switches on once charge passes
 *       {@link #STEP_START_TICKS}, ramping to 1 extra block at full charge.
 *       Granted only to Gojo.</li>
 * </ul>
 *
 * <p>Charge is cleared the instant a player takes damage, and while the player is
 * locked inside a domain. The bonuses are applied as ADD_VALUE modifiers on
 * {@link net.minecraft.world.entity.ai.attributes.Attributes#MOVEMENT_SPEED}
 * / {@link net.minecraft.world.entity.ai.attributes.Attributes#STEP_HEIGHT}.
 */
public final class SprintMomentum {

    /**
     * Charge ticks to reach full bonus; the counter is clamped here, so one second of charge at 20
     * ticks per second is a third of the ramp.
     */
    public static final int MAX_TICKS = 60;
    /** Charge ticks before the step assist comes on. */
    public static final int STEP_START_TICKS = 10;

    /** Share of base movement speed added at full charge (2.0 = +200%). */
    public static final double SPEED_BONUS = 2.00;
    /** Extra step height in blocks at full charge. */
    public static final double STEP_BONUS  = 1.00;

    /** Sukuna's speed momentum is halved. */
    public static final float SUKUNA_SPEED_SCALE = 0.5F;

    /** Charge ticks over which the step assist ramps from zero to full. */
    public static final float STEP_SPAN = 50.0F;

    /**
     * Fixed ids let each tick remove the previous modifier by id before adding a new one, so the
     * bonuses never stack.
     */
    public static final Identifier SPEED_ID = OukaMod.id("sprint_momentum_speed");
    public static final Identifier STEP_ID  = OukaMod.id("sprint_momentum_step");

    private SprintMomentum() {}

    public static int ticks(ServerPlayer player) {
        return player.getAttachedOrElse(OukaAttachments.SPRINT_MOMENTUM_TICKS, 0);
    }

    static void setTicks(ServerPlayer player, int value) {
        player.setAttached(OukaAttachments.SPRINT_MOMENTUM_TICKS, value);
    }

    /** Drops accumulated charge and removes the bonus modifiers immediately. */
    public static void reset(ServerPlayer player) {
        setTicks(player, 0);
        removeModifiers(player);
    }

    /**
     * Clears charge on incoming damage to a player. Only positive hurts clear it.
     */
    public static void onIncomingDamage(LivingEntity victim, float amount) {
        if (!(victim instanceof ServerPlayer player)) return;
        if (!(amount > 0F)) return;
        reset(player);
    }

    /** Per-tick: ramps charge+modifiers while sprinting, clears both when not. */
    public static void tick(ServerPlayer player) {
        // Only bodies 1 and 2 take part; other characters keep whatever modifiers they already
        // have, since nothing is touched here.
        int body = Limitless.state(player).character();
        // 1 = Gojo, 2 = Sukuna
        if (body != 1 && body != 2) return;
        // A domain lock clears the charge every tick, so the bonus cannot build while locked.
        if (DomainVictims.isLocked(player.getUUID())) { reset(player); return; }

        // Riding counts as not sprinting, so a mount's sprint state never charges the rider.
        boolean sprinting = player.isSprinting() && !player.isPassenger();
        int t = ticks(player);

        if (sprinting) {
            t = Math.min(MAX_TICKS, t + 1);
            setTicks(player, t);
            boolean sukuna = body == 2;
            // Example: at t=30 Gojo gets factor 0.5, which is +100% of base speed; Sukuna gets
            // 0.25, which is +50%.
            float speedFactor = Mth.clamp(t / (float) MAX_TICKS, 0F, 1F) * (sukuna ? SUKUNA_SPEED_SCALE : 1F);
            // Sukuna gets no step assist; Gojo's ramps in past the start threshold.
            float stepFactor = sukuna ? 0F : stepShare(t);
            apply(player, speedFactor, stepFactor);
        } else if (t > 0) {
            // Stopping for one tick drops all charge; the ramp then restarts from zero.
            reset(player);                       // fully resets (clears charge + modifiers)
        } else {
            // With no charge, modifiers are still removed each tick so stale ones cannot linger.
            removeModifiers(player);
        }
    }

    /** Fraction of the step assist earned at this charge level (0 before the threshold). */
    static float stepShare(int ticks) {
        // Example: at t=35 the share is (35-10)/50 = 0.5 block; because MAX_TICKS is 60, the share
        // reaches 1.0 exactly at full charge.
        if (ticks <= STEP_START_TICKS) return 0F;
        return Mth.clamp((ticks - STEP_START_TICKS) / STEP_SPAN, 0F, 1F);
    }

    /**
     * (Re)applies or clears the two bonus modifiers. The speed bonus scales with the
     * attribute's base value; the step bonus is a flat number of blocks. Each is
     * removed when its factor is 0.
     */
    static void apply(ServerPlayer player, float speedFactor, float stepFactor) {
        // Removal always comes first, so a factor of 0 leaves no modifier and a positive factor
        // replaces the old value.
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPEED_ID);
            if (speedFactor > 0F) {
                // The bonus comes from the base value, not the current total, so other speed
                // modifiers are never amplified. Example: base 0.1 at full charge adds 0.2.
                speed.addTransientModifier(new AttributeModifier(SPEED_ID,
                        speed.getBaseValue() * SPEED_BONUS * speedFactor, AttributeModifier.Operation.ADD_VALUE));
            }
        }
        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            step.removeModifier(STEP_ID);
            if (stepFactor > 0F) {
                step.addTransientModifier(new AttributeModifier(STEP_ID,
                        STEP_BONUS * stepFactor, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    static void removeModifiers(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(SPEED_ID);
        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) step.removeModifier(STEP_ID);
    }
}
