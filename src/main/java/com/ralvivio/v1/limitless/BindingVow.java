/*
 * Tracks one temporary Binding Vow per player and applies its effects. The vow lives in a player
 * attachment. activate runs its checks (Sukuna character, valid id, no vow already active,
 * cooldown over, cost paid), then stores the id and an absolute end tick, starts the cooldown and
 * announces the vow. tick must run every game tick: it clears an expired vow and, for Stillness,
 * pins the player's horizontal position. Other code reads the current effect through outputBonus
 * and sealsRct.
 */
package com.ralvivio.v1.limitless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaAttachments;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Sukuna-only temporary Binding Vows. */
public final class BindingVow {
    /**
     * Vow ids. activate accepts only 0 through COUNT - 1. outputBonus and durationTicks give any
     * other id the same values as Sealed Recovery.
     */
    public static final int SEALED_RECOVERY = 0;
    public static final int BLOOD_PRICE = 1;
    public static final int STILLNESS = 2;
    public static final int REVEALED_HAND = 3;
    public static final int COUNT = 4;

    /**
     * Durations in game ticks, at 20 per second: 200 is 10 s (Sealed Recovery, Revealed Hand), 240
     * is 12 s (Blood Price) and 100 is 5 s (Stillness), matching the activation messages.
     */
    public static final int DURATION_TICKS = 200;
    public static final int BLOOD_PRICE_TICKS = 240;
    public static final int STILLNESS_TICKS = 100;
    public static final float SEALED_RECOVERY_CE = 10f;
    /**
     * Blood Price takes this share of max health, so a max of 20 costs 4 health.
     */
    public static final float BLOOD_PRICE_FRACTION = 0.20f;
    /**
     * Upper bound for the value remainingTicks reports.
     */
    public static final int MAX_REMAINING_TICKS = 1200;
    /**
     * Squared distance, so Revealed Hand reaches players within 32 blocks.
     */
    public static final double REVEALED_HAND_RANGE_SQUARED = 1024.0;
    public static final int ARGUMENT_OFFSET = 100;
    public static final int TECHNIQUE_INDEX = 2;
    /**
     * 300 ticks (15 s), kept in the Falling Blossom ready timer that activate checks.
     */
    public static final int COOLDOWN_TICKS = 300;

    /**
     * until is the absolute game tick the vow ends, with 0 meaning no vow. The lock coordinates
     * are set only for Stillness and are 0 otherwise.
     */
    public record Vow(int id, long until, double lockX, double lockY, double lockZ) {
        public static final Vow NONE = new Vow(-1, 0L, 0.0, 0.0, 0.0);
        public static final Codec<Vow> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("id").forGetter(Vow::id),
                Codec.LONG.fieldOf("until").forGetter(Vow::until),
                Codec.DOUBLE.fieldOf("lock_x").forGetter(Vow::lockX),
                Codec.DOUBLE.fieldOf("lock_y").forGetter(Vow::lockY),
                Codec.DOUBLE.fieldOf("lock_z").forGetter(Vow::lockZ)
        ).apply(i, Vow::new));
    }

    private BindingVow() {}

    /**
     * Percent output bonus for each id. Sealed Recovery and unknown ids both fall to the default
     * of 25.
     */
    public static int outputBonus(int id) {
        return switch (id) {
            case BLOOD_PRICE -> 50;
            case STILLNESS -> 75;
            case REVEALED_HAND -> 35;
            default -> 25;
        };
    }

    public static int durationTicks(int id) {
        return switch (id) {
            case BLOOD_PRICE -> BLOOD_PRICE_TICKS;
            case STILLNESS -> STILLNESS_TICKS;
            default -> DURATION_TICKS;
        };
    }

    /**
     * Returns NONE when no attachment is present, so callers always get a record.
     */
    public static Vow vow(ServerPlayer player) {
        return player.getAttachedOrElse(OukaAttachments.SUKUNA_BINDING_VOW, Vow.NONE);
    }

    static void setVow(ServerPlayer player, Vow vow) {
        player.setAttached(OukaAttachments.SUKUNA_BINDING_VOW, vow);
    }

    /**
     * Also requires the player to still be Sukuna, so a character change ends the effects at once.
     * tick then clears the stored record.
     */
    public static boolean isActive(ServerPlayer player, long now) {
        Vow vow = vow(player);
        return Limitless.state(player).character() == LimitlessState.SUKUNA
                && vow.until() > 0L && now < vow.until();
    }

    public static int activeId(ServerPlayer player, long now) {
        return isActive(player, now) ? vow(player).id() : -1;
    }

    /**
     * Clamped to 0..1200. For example, until 5200 and now 5000 gives 200.
     */
    public static int remainingTicks(ServerPlayer player, long now) {
        if (!isActive(player, now)) return 0;
        return (int) Math.max(0L, Math.min(MAX_REMAINING_TICKS, vow(player).until() - now));
    }

    public static boolean sealsRct(ServerPlayer player, long now) {
        return activeId(player, now) == SEALED_RECOVERY;
    }

    public static int outputBonus(ServerPlayer player, long now) {
        int id = activeId(player, now);
        return id < 0 ? 0 : outputBonus(id);
    }

    /**
     * Uses the level's game time, the same clock that isActive and tick compare against.
     */
    public static boolean activate(ServerPlayer player, int id) {
        return activate(player, id, player.level().getGameTime());
    }

    public static boolean activate(ServerPlayer player, int id, long now) {
        // The checks run in order. The CE cost is spent only after the active and cooldown checks
        // pass, so a refused vow costs nothing.
        if (Limitless.state(player).character() != LimitlessState.SUKUNA || id < 0 || id >= COUNT) return false;
        if (isActive(player, now)) {
            say(player, "A Binding Vow is already active", true);
            return false;
        }
        if (now < Limitless.state(player).timers().fallingBlossomReady()) {
            say(player, "Binding Vow is cooling down", true);
            return false;
        }
        if (id == SEALED_RECOVERY && !Limitless.trySpend(player, SEALED_RECOVERY_CE, 0f)) {
            say(player, "Not enough CE: Binding Vow: Sealed Recovery", true);
            return false;
        }

        // Health must stay above price + 1. With max health 20 the price is 4, so health must be
        // over 5, and paying leaves at least 1.
        float bloodPrice = player.getMaxHealth() * BLOOD_PRICE_FRACTION;
        if (id == BLOOD_PRICE && player.getHealth() <= bloodPrice + 1f) {
            say(player, "Not enough health to pay the Blood Price", true);
            return false;
        }

        int duration = durationTicks(id);
        double lockX = 0.0;
        double lockY = 0.0;
        double lockZ = 0.0;
        // Only Stillness records a position. tick uses only X and Z from it.
        if (id == STILLNESS) {
            lockX = player.getX();
            lockY = player.getY();
            lockZ = player.getZ();
        }
        // The end tick is absolute: Stillness activated at tick 1000 ends at 1100.
        setVow(player, new Vow(id, now + duration, lockX, lockY, lockZ));
        if (id == BLOOD_PRICE) player.setHealth(Math.max(1.0f, player.getHealth() - bloodPrice));
        // Starts the same ready timer read by the cooldown check above, 300 ticks from now.
        GojoTechniques.startFallingBlossomReady(player, now, COOLDOWN_TICKS);
        switch (id) {
            case SEALED_RECOVERY -> say(player, "Sealed Recovery: RCT sealed, +25% output for 10s", true);
            case BLOOD_PRICE -> say(player, "Blood Price: -20% max health now, +50% output for 12s", true);
            case STILLNESS -> say(player, "Vow of Stillness: movement sealed, +75% output for 5s", true);
            // Revealed Hand builds its own messages, including the declared ability name.
            default -> revealHand(player);
        }
        return true;
    }

    private static void revealHand(ServerPlayer player) {
        String ability = abilityName(Limitless.state(player).ability());
        say(player, "Revealed Hand: " + ability + " declared, +35% output for 10s", true);
        String name = player.getDisplayName().getString();
        ServerLevel level = player.level();
        // The caster gets the action-bar line. Every other player in the same level within 32
        // blocks gets a chat line.
        for (ServerPlayer other : level.players()) {
            if (other != player && other.distanceToSqr(player) <= REVEALED_HAND_RANGE_SQUARED) {
                say(other, name + " reveals " + ability, false);
            }
        }
    }

    /**
     * Returns early when no vow is stored. A vow that has expired, or whose player is no longer
     * Sukuna, is reset to NONE.
     */
    public static void tick(ServerPlayer player, long now) {
        Vow vow = vow(player);
        if (vow.until() <= 0L) return;
        if (!isActive(player, now)) {
            setVow(player, Vow.NONE);
            return;
        }
        // Pins X and Z to the activation point but keeps the current Y and vertical velocity. The
        // player can still fall or jump while horizontal motion is zeroed.
        if (vow.id() == STILLNESS) {
            Vec3 motion = player.getDeltaMovement();
            player.teleportTo(vow.lockX(), player.getY(), vow.lockZ());
            LimitlessVelocity.setDeltaMovement(player, new Vec3(0.0, motion.y, 0.0));
        }
    }

    /**
     * true sends to the action bar, false sends a chat line.
     */
    private static void say(ServerPlayer player, String text, boolean actionBar) {
        if (actionBar) player.sendOverlayMessage(Component.literal(text));
        else player.sendSystemMessage(Component.literal(text));
    }

    /**
     * Maps the state's ability index to a label. Any negative or out-of-range index gives "None".
     */
    public static String abilityName(int ability) {
        List<String> names = List.of("Dismantle", "Cleave", "Open", "Malevolent Shrine", "True Form Transformation");
        return ability >= 0 && ability < names.size() ? names.get(ability) : "None";
    }
}
