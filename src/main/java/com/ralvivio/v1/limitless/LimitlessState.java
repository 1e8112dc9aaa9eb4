/*
 * Holds one player's Limitless data as an immutable record: chosen character, two energy pools
 * capped at MAX_ENERGY, wheel selection, chosen ability, per-ability ready ticks, technique timers
 * and a domain-loss lockout tick. Each change goes through a helper that builds a new record and
 * carries every other field over, so callers must keep the returned value. regenerated advances
 * both pools by one server tick, and spent deducts a cost only after canSpend allows it. CODEC
 * saves the record with its later fields optional, and STREAM_CODEC sends all twelve fields in
 * declaration order.
 */
package com.ralvivio.v1.limitless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-player Limitless state. Immutable; use the copy-with helpers.
 *
 * <p>{@code ability} is the selected ability id ({@link #NO_ABILITY} = none selected).
 */
public record LimitlessState(int character, float cursedEnergy, float reversedCursedTechnique,
                             int selected, boolean guideGiven, int ability, long lapseBlueReadyTick,
                             long reversalRedReadyTick, long hollowPurpleReadyTick, long domainReadyTick,
                             TechniqueTimers timers, long domainLossLockout) {

    /**
     * Character ids. UNCHOSEN carries NONE, and LimitlessTechniques gives a wheel only for GOJO
     * and SUKUNA, so any other id gets an empty wheel.
     */
    public static final int NONE = 0;
    public static final int GOJO = 1;
    public static final int SUKUNA = 2;

    /** No wheel technique selected. */
    public static final int NO_SELECTION = -1;
    /** No chosen ability. */
    public static final int NO_ABILITY = 0;
    /** Lapse: Blue ability id. */
    public static final int ABILITY_LAPSE_BLUE = 1;
    /** Reversal: Red ability id. */
    public static final int ABILITY_REVERSAL_RED = 2;
    /** Hollow Purple ability id. */
    public static final int ABILITY_HOLLOW_PURPLE = 3;
    /** Infinite Void ability id. */
    public static final int ABILITY_INFINITE_VOID = 4;
    /** Number of ability ids, including {@link #NO_ABILITY}, used for cycling. */
    public static final int ABILITY_COUNT = 5;

    /**
     * Shared cap for both pools. regenerated and withReversedCursedTechnique clamp to it, but
     * withCursedEnergy stores its argument as given.
     */
    public static final float MAX_ENERGY = 100.0f;
    /** Idle regen, points per server tick. */
    public static final float CE_REGEN_PER_TICK = 0.05f;
    /**
     * Reversed cursed technique regen is never scaled by the ceMultiplier passed to regenerated;
     * only the cross-regen boost applies to it.
     */
    public static final float RCT_REGEN_PER_TICK = 0.1f;
    /** Regen boost for one pool while the other pool is full. */
    public static final float CROSS_REGEN_MULTIPLIER = 1.25f;

    /** State before a character is chosen, with full energy. */
    public static final LimitlessState UNCHOSEN =
            new LimitlessState(NONE, MAX_ENERGY, MAX_ENERGY, NO_SELECTION, false, NO_ABILITY, 0L, 0L, 0L, 0L,
                    TechniqueTimers.NONE, 0L);

    /**
     * Five-field form for callers that only know the basic fields; the ability, ready ticks,
     * timers and lockout take the same defaults as UNCHOSEN.
     */
    public LimitlessState(int character, float cursedEnergy, float reversedCursedTechnique, int selected,
            boolean guideGiven) {
        this(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, NO_ABILITY, 0L, 0L, 0L, 0L,
                TechniqueTimers.NONE, 0L);
    }

    /**
     * Ten-field form; timers default to TechniqueTimers.NONE and the lockout to 0.
     */
    public LimitlessState(int character, float cursedEnergy, float reversedCursedTechnique, int selected,
            boolean guideGiven, int ability, long lapseBlueReadyTick, long reversalRedReadyTick,
            long hollowPurpleReadyTick, long domainReadyTick) {
        this(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick,
                reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, TechniqueTimers.NONE, 0L);
    }

    /**
     * Steps through ids 0..4 and wraps: 2 gives 3, 4 gives 0 because 4 is not below ABILITY_COUNT
     * - 1. Any out-of-range value, such as -1 or 7, resets to NO_ABILITY.
     */
    public static int nextAbility(int current) {
        return current >= NO_ABILITY && current < ABILITY_COUNT - 1 ? current + 1 : NO_ABILITY;
    }

    /**
     * Steps backward and wraps: 1 gives 0, and 0 gives 4 (Infinite Void). Any out-of-range value
     * also lands on 4.
     */
    public static int previousAbility(int current) {
        return current > NO_ABILITY && current < ABILITY_COUNT ? current - 1 : ABILITY_COUNT - 1;
    }

    /**
     * The character argument is ignored, so every character cycles through the same ability ids.
     */
    public static int nextAbility(int character, int current) {
        return nextAbility(current);
    }

    public static int previousAbility(int character, int current) {
        return previousAbility(current);
    }

    /** Passive regen for one server tick at multiplier 1.0. */
    public LimitlessState regenerated() {
        return regenerated(1.0f);
    }

    /** Passive regen for one server tick, with cursed energy regen scaled by {@code ceMultiplier}. */
    public LimitlessState regenerated(float ceMultiplier) {
        // Each pool gets a 1.25x regen boost while the other pool is full. For example, with RCT
        // at 100 and ceMultiplier 1, CE gains 0.05 * 1 * 1.25 = 0.0625 this tick.
        float ceCross = this.reversedCursedTechnique >= MAX_ENERGY ? CROSS_REGEN_MULTIPLIER : 1f;
        // Likewise, with CE full, RCT gains 0.1 * 1.25 = 0.125 per tick instead of 0.1.
        float rctCross = this.cursedEnergy >= MAX_ENERGY ? CROSS_REGEN_MULTIPLIER : 1f;
        // Math.min caps each pool after adding regen. A pool already above MAX_ENERGY, for example
        // one set through withCursedEnergy, comes back exactly at MAX_ENERGY.
        return new LimitlessState(character,
                Math.min(MAX_ENERGY, cursedEnergy + CE_REGEN_PER_TICK * ceMultiplier * ceCross),
                Math.min(MAX_ENERGY, reversedCursedTechnique + RCT_REGEN_PER_TICK * rctCross),
                selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick,
                domainReadyTick, timers, domainLossLockout);
    }

    /** True if both pools can cover the cost. */
    public boolean canSpend(float ce, float rct) {
        // The comparison is inclusive, so an exact balance is affordable: 30 CE covers a cost of
        // 30 and leaves 0.
        return cursedEnergy >= ce && reversedCursedTechnique >= rct;
    }

    /** Returns a spent state, or {@code null} if it cannot be afforded. */
    public LimitlessState spent(float ce, float rct) {
        // The null result is the only signal that a cost can't be paid, so callers must check it
        // before storing the state.
        if (!canSpend(ce, rct)) return null;
        return new LimitlessState(character, cursedEnergy - ce, reversedCursedTechnique - rct, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withSelected(int newSelected) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, newSelected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withAbility(int newAbility) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, newAbility, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withLapseBlueReadyTick(long tick) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, tick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withHollowPurpleReadyTick(long tick) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, tick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withDomainLossLockout(long tick) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, tick);
    }

    public LimitlessState withDomainReadyTick(long tick) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, tick, timers, domainLossLockout);
    }

    public LimitlessState withReversalRedReadyTick(long tick) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, tick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withReversedCursedTechnique(float newReversedCursedTechnique) {
        // Clamps the value into 0..MAX_ENERGY: 130 is stored as 100 and -5 as 0.
        return new LimitlessState(character, cursedEnergy, Math.max(0f, Math.min(MAX_ENERGY, newReversedCursedTechnique)), selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withCursedEnergy(float newCursedEnergy) {
        // Stores the value without clamping, so the pool can go below 0 or above MAX_ENERGY until
        // regenerated pulls it back to the cap.
        return new LimitlessState(character, newCursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    public LimitlessState withTimers(TechniqueTimers newTimers) {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, newTimers, domainLossLockout);
    }

    /**
     * Starting state for a newly chosen character: both pools full, nothing selected, guide not
     * yet given, and every other field at the short constructor's defaults.
     */
    public static LimitlessState chosen(int character) {
        return new LimitlessState(character, MAX_ENERGY, MAX_ENERGY, NO_SELECTION, false);
    }

    /**
     * No helper sets guideGiven back to false; only a constructor or a decoded value can do that.
     */
    public LimitlessState withGuideGiven() {
        return new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, true, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout);
    }

    /** Exposed so the wheel size tracks the technique list. */
    public static int wheelSize(int character) {
        // Gives 7 for GOJO and SUKUNA and 0 for any other id, so the wheel always matches the
        // technique lists.
        return LimitlessTechniques.size(character);
    }

    /**
     * The first five keys are required. The rest are optional with defaults, so saved data without
     * them loads as no ability, zero ticks, TechniqueTimers.NONE and no lockout. Renaming any key
     * means existing saves no longer find that value.
     */
    public static final Codec<LimitlessState> CODEC = RecordCodecBuilder.create(instance -> instance.group(Codec.INT.fieldOf("character").forGetter(LimitlessState::character), Codec.FLOAT.fieldOf("cursed_energy").forGetter(LimitlessState::cursedEnergy), Codec.FLOAT.fieldOf("reversed_cursed_technique").forGetter(LimitlessState::reversedCursedTechnique), Codec.INT.fieldOf("selected").forGetter(LimitlessState::selected), Codec.BOOL.fieldOf("guide_given").forGetter(LimitlessState::guideGiven), Codec.INT.optionalFieldOf("ability", NO_ABILITY).forGetter(LimitlessState::ability), Codec.LONG.optionalFieldOf("lapse_blue_ready_tick", 0L).forGetter(LimitlessState::lapseBlueReadyTick), Codec.LONG.optionalFieldOf("reversal_red_ready_tick", 0L).forGetter(LimitlessState::reversalRedReadyTick), Codec.LONG.optionalFieldOf("hollow_purple_ready_tick", 0L).forGetter(LimitlessState::hollowPurpleReadyTick), Codec.LONG.optionalFieldOf("domain_ready_tick", 0L).forGetter(LimitlessState::domainReadyTick), TechniqueTimers.CODEC.optionalFieldOf("techniques", TechniqueTimers.NONE).forGetter(LimitlessState::timers), Codec.LONG.optionalFieldOf("domain_loss_lockout", 0L).forGetter(LimitlessState::domainLossLockout)).apply(instance, (character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout) -> new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout)));
    /**
     * Fields are written and read in this exact order, so both ends must use the same composite.
     * The var-length int and long encodings keep small ids and tick values short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LimitlessState> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.VAR_INT, LimitlessState::character, ByteBufCodecs.FLOAT, LimitlessState::cursedEnergy, ByteBufCodecs.FLOAT, LimitlessState::reversedCursedTechnique, ByteBufCodecs.VAR_INT, LimitlessState::selected, ByteBufCodecs.BOOL, LimitlessState::guideGiven, ByteBufCodecs.VAR_INT, LimitlessState::ability, ByteBufCodecs.VAR_LONG, LimitlessState::lapseBlueReadyTick, ByteBufCodecs.VAR_LONG, LimitlessState::reversalRedReadyTick, ByteBufCodecs.VAR_LONG, LimitlessState::hollowPurpleReadyTick, ByteBufCodecs.VAR_LONG, LimitlessState::domainReadyTick, TechniqueTimers.STREAM_CODEC, LimitlessState::timers, ByteBufCodecs.VAR_LONG, LimitlessState::domainLossLockout, (character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout) -> new LimitlessState(character, cursedEnergy, reversedCursedTechnique, selected, guideGiven, ability, lapseBlueReadyTick, reversalRedReadyTick, hollowPurpleReadyTick, domainReadyTick, timers, domainLossLockout));
}
