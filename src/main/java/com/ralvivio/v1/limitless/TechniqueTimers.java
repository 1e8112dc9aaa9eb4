/*
 * Holds one player's technique timers as an immutable record: tick stamps for when effects end
 * ("until") and when abilities can be used again ("ready"), plus four on/off flags and the charge
 * data for open. Callers change it through the with* copies, each of which rebuilds the full
 * record with only its own fields replaced. CODEC stores every field under its own key, with
 * defaults for anything missing. STREAM_CODEC sends the longs as var-longs and packs the four
 * booleans into one int.
 */
package com.ralvivio.v1.limitless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record TechniqueTimers(
        long simpleDomainUntil,
        long simpleDomainReady,
        long fallingBlossomUntil,
        long fallingBlossomReady,
        long amplificationReady,
        long divergentReady,
        boolean amplification,
        boolean divergent,
        long dismantleReady,
        long cleaveReady,
        long openReady,
        boolean openCharging,
        long openChargeStart,
        long openChargeSeed,
        boolean infinity,
        long infinityReady
) {
    /**
     * Callers that only know the first fourteen fields get infinity off and infinityReady 0, the
     * same defaults NONE and CODEC use.
     */
    public TechniqueTimers(
            long simpleDomainUntil,
            long simpleDomainReady,
            long fallingBlossomUntil,
            long fallingBlossomReady,
            long amplificationReady,
            long divergentReady,
            boolean amplification,
            boolean divergent,
            long dismantleReady,
            long cleaveReady,
            long openReady,
            boolean openCharging,
            long openChargeStart,
            long openChargeSeed
    ) {
        this(simpleDomainUntil, simpleDomainReady, fallingBlossomUntil, fallingBlossomReady,
                amplificationReady, divergentReady, amplification, divergent,
                dismantleReady, cleaveReady, openReady, openCharging, openChargeStart, openChargeSeed,
                false, 0L);
    }

    /**
     * The all-default value: every stamp 0 and every flag false, which matches what CODEC returns
     * for an empty map.
     */
    public static final TechniqueTimers NONE = new TechniqueTimers(0L, 0L, 0L, 0L, 0L, 0L, false, false, 0L, 0L, 0L, false, 0L, 0L, false, 0L);
    /**
     * Because each key falls back to its default, saved data that lacks newer keys such as
     * infinity or infinity_ready still decodes.
     */
    public static final Codec<TechniqueTimers> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("simple_domain_until", 0L).forGetter(TechniqueTimers::simpleDomainUntil),
            Codec.LONG.optionalFieldOf("simple_domain_ready", 0L).forGetter(TechniqueTimers::simpleDomainReady),
            Codec.LONG.optionalFieldOf("falling_blossom_until", 0L).forGetter(TechniqueTimers::fallingBlossomUntil),
            Codec.LONG.optionalFieldOf("falling_blossom_ready", 0L).forGetter(TechniqueTimers::fallingBlossomReady),
            Codec.LONG.optionalFieldOf("amplification_ready", 0L).forGetter(TechniqueTimers::amplificationReady),
            Codec.LONG.optionalFieldOf("divergent_ready", 0L).forGetter(TechniqueTimers::divergentReady),
            Codec.BOOL.optionalFieldOf("amplification", false).forGetter(TechniqueTimers::amplification),
            Codec.BOOL.optionalFieldOf("divergent", false).forGetter(TechniqueTimers::divergent),
            Codec.LONG.optionalFieldOf("dismantle_ready", 0L).forGetter(TechniqueTimers::dismantleReady),
            Codec.LONG.optionalFieldOf("cleave_ready", 0L).forGetter(TechniqueTimers::cleaveReady),
            Codec.LONG.optionalFieldOf("open_ready", 0L).forGetter(TechniqueTimers::openReady),
            Codec.BOOL.optionalFieldOf("open_charging", false).forGetter(TechniqueTimers::openCharging),
            Codec.LONG.optionalFieldOf("open_charge_start", 0L).forGetter(TechniqueTimers::openChargeStart),
            Codec.LONG.optionalFieldOf("open_charge_seed", 0L).forGetter(TechniqueTimers::openChargeSeed),
            Codec.BOOL.optionalFieldOf("infinity", false).forGetter(TechniqueTimers::infinity),
            Codec.LONG.optionalFieldOf("infinity_ready", 0L).forGetter(TechniqueTimers::infinityReady)
    ).apply(i, (simpleUntil, simpleReady, fallingUntil, fallingReady, ampReady, divReady, amp, div,
                dismantle, cleave, open, charging, chargeStart, chargeSeed, inf, infReady) -> new TechniqueTimers(
            simpleUntil, simpleReady, fallingUntil, fallingReady, ampReady, divReady, amp, div,
            dismantle, cleave, open, charging, chargeStart, chargeSeed, inf, infReady)));
    /**
     * The encoder and decoder must list the entries in the same order; there are thirteen because
     * the four booleans travel as one VAR_INT in the seventh position, with infinityReady sent
     * last.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueTimers> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, TechniqueTimers::simpleDomainUntil,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::simpleDomainReady,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::fallingBlossomUntil,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::fallingBlossomReady,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::amplificationReady,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::divergentReady,
            // Pack amplification/divergent/openCharging/infinity into one flag int.
            // bit 0 = amplification, bit 1 = divergent, bit 2 = openCharging, bit 3 = infinity
            ByteBufCodecs.VAR_INT, TechniqueTimers::flagBits,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::dismantleReady,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::cleaveReady,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::openReady,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::openChargeStart,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::openChargeSeed,
            ByteBufCodecs.VAR_LONG, TechniqueTimers::infinityReady,
            (simpleUntil, simpleReady, fallingUntil, fallingReady, ampReady, divReady, flags,
             dismantle, cleave, open, openStart, openSeed, infReady) -> new TechniqueTimers(
                    simpleUntil, simpleReady, fallingUntil, fallingReady, ampReady, divReady,
                    (flags & 1) != 0, (flags & 2) != 0,
                    dismantle, cleave, open, (flags & 4) != 0, openStart, openSeed,
                    (flags & 8) != 0, infReady)
    );

    /**
     * Example: amplification and openCharging set with the other two clear gives 1 | 4 = 5, which
     * the decoder splits back with the masks 1, 2, 4 and 8.
     */
    private int flagBits() {
        return (amplification ? 1 : 0) | (divergent ? 2 : 0) | (openCharging ? 4 : 0) | (infinity ? 8 : 0);
    }

    /**
     * Each with* method returns a new record that keeps all other fields and replaces only its
     * own; the original is left unchanged.
     */
    public TechniqueTimers withDismantleReady(long tick) {
        return new TechniqueTimers(simpleDomainUntil, simpleDomainReady, fallingBlossomUntil, fallingBlossomReady,
                amplificationReady, divergentReady, amplification, divergent, tick, cleaveReady,
                openReady, openCharging, openChargeStart, openChargeSeed, infinity, infinityReady);
    }

    public TechniqueTimers withCleaveReady(long tick) {
        return new TechniqueTimers(simpleDomainUntil, simpleDomainReady, fallingBlossomUntil, fallingBlossomReady,
                amplificationReady, divergentReady, amplification, divergent, dismantleReady, tick,
                openReady, openCharging, openChargeStart, openChargeSeed, infinity, infinityReady);
    }

    public TechniqueTimers withOpenReady(long tick) {
        return new TechniqueTimers(simpleDomainUntil, simpleDomainReady, fallingBlossomUntil, fallingBlossomReady,
                amplificationReady, divergentReady, amplification, divergent, dismantleReady, cleaveReady, tick,
                openCharging, openChargeStart, openChargeSeed, infinity, infinityReady);
    }

    /**
     * Sets the charging flag, start tick and seed together, so a charge never mixes a new flag
     * with an old start or seed.
     */
    public TechniqueTimers withOpenCharge(boolean charging, long start, long seed) {
        return new TechniqueTimers(simpleDomainUntil, simpleDomainReady, fallingBlossomUntil, fallingBlossomReady,
                amplificationReady, divergentReady, amplification, divergent, dismantleReady, cleaveReady,
                openReady, charging, start, seed, infinity, infinityReady);
    }

    /**
     * Sets the infinity flag and its ready tick together, leaving all other fields as they were.
     */
    public TechniqueTimers withInfinity(boolean on, long ready) {
        return new TechniqueTimers(simpleDomainUntil, simpleDomainReady, fallingBlossomUntil, fallingBlossomReady,
                amplificationReady, divergentReady, amplification, divergent, dismantleReady, cleaveReady,
                openReady, openCharging, openChargeStart, openChargeSeed, on, ready);
    }

    /**
     * Replaces the first eight fields (both simple domain stamps, both falling blossom stamps, the
     * amplification and divergent ready ticks and their flags) in one step, and keeps the
     * dismantle, cleave, open and infinity fields from this record.
     */
    public TechniqueTimers withGojo(
            long nextSimpleUntil,
            long nextSimpleReady,
            long nextBlossomUntil,
            long nextBlossomReady,
            long nextAmplificationReady,
            long nextDivergentReady,
            boolean nextAmplification,
            boolean nextDivergent
    ) {
        return new TechniqueTimers(
                nextSimpleUntil,
                nextSimpleReady,
                nextBlossomUntil,
                nextBlossomReady,
                nextAmplificationReady,
                nextDivergentReady,
                nextAmplification,
                nextDivergent,
                dismantleReady,
                cleaveReady,
                openReady,
                openCharging, openChargeStart, openChargeSeed,
                infinity, infinityReady
        );
    }
}
