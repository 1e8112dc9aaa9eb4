package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * The per-beacon configuration: effect levels per {@link AuraChannel}, whether the
 * structure is active, how many tier blocks it has, its durability and its kind.
 * {@link #OFF} is the state of a beacon before anything was put into it.
 * <p>
 * <b>Levels are whole hundredths, 0..500.</b> The compact constructor quantises every value,
 * so every ingress — a slider, a roundtripped codec — obeys the same rule. Stored as the
 * float level, rounded to {@link #STEPS_PER_LEVEL} steps.
 */
public record BeaconTuningComponent(Map<Identifier, Float> effectLevels, boolean active,
                                    int tierBlocksCount, int durability, BeaconKind kind) {
    /** Durability ceiling of an {@link BeaconKind#OUKA} beacon, and the default where none is given. */
    public static final int MAX_DURABILITY = 850_000;
    /** 每条效果等级的上限。 */
    public static final float MAX_LEVEL = 5.0F;
    /** A level is a whole number of hundredths. */
    public static final int STEPS_PER_LEVEL = 100;
    /** Upper bound for {@link #tierBlocksCount}. */
    public static final int PEDESTAL_BLOCKS = 328;

    /** A beacon before anything was put into it. */
    public static final BeaconTuningComponent OFF = off(BeaconKind.OUKA);

    private static final Codec<Map<Identifier, Float>> LEVELS_CODEC =
            Codec.unboundedMap(Identifier.CODEC, Codec.FLOAT);

    /**
     * Levels, tier count and durability are clamped by the constructor after decoding, so a
     * malformed save loads in range.
     */
    public static final Codec<BeaconTuningComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LEVELS_CODEC.lenientOptionalFieldOf("effect_levels", Map.<Identifier, Float>of()).forGetter(BeaconTuningComponent::effectLevels),
            Codec.BOOL.lenientOptionalFieldOf("is_active", false).forGetter(BeaconTuningComponent::active),
            Codec.INT.lenientOptionalFieldOf("tier_blocks_count", 0).forGetter(BeaconTuningComponent::tierBlocksCount),
            // An item saved without durability is a new one: full, not dead.
            Codec.INT.lenientOptionalFieldOf("durability", MAX_DURABILITY).forGetter(BeaconTuningComponent::durability),
            // Saves without a kind read as the everyday beacon.
            BeaconKind.CODEC.lenientOptionalFieldOf("kind", BeaconKind.OUKA).forGetter(BeaconTuningComponent::kind)
    ).apply(instance, BeaconTuningComponent::new));

    /** An Ouka beacon at full durability. */
    public BeaconTuningComponent(Map<Identifier, Float> effectLevels, boolean active, int tierBlocksCount) {
        this(effectLevels, active, tierBlocksCount, MAX_DURABILITY, BeaconKind.OUKA);
    }

    /** An Ouka beacon with the given durability. */
    public BeaconTuningComponent(Map<Identifier, Float> effectLevels, boolean active, int tierBlocksCount, int durability) {
        this(effectLevels, active, tierBlocksCount, durability, BeaconKind.OUKA);
    }

    /** On the wire every level is a short of hundredths, and {@code active} + the Halo flag share one byte. */
    public static final StreamCodec<ByteBuf, BeaconTuningComponent> STREAM_CODEC = StreamCodec.of(
            (buf, data) -> {
                for (AuraChannel channel : AuraChannel.values()) {
                    // Ten shorts in AuraChannel order; 500 hundredths fits easily in a short.
                    buf.writeShort(data.steps(channel));
                }
                // Bit 0 holds active and bit 1 holds HALO. Durability is sent as a number, so the
                // reader rebuilds the kind from bit 1 before the ceiling clamp runs.
                buf.writeByte((data.active() ? 1 : 0) | (data.kind() == BeaconKind.HALO ? 2 : 0));
                ByteBufCodecs.VAR_INT.encode(buf, data.tierBlocksCount());
                ByteBufCodecs.VAR_INT.encode(buf, data.durability());
            },
            buf -> {
                Map<Identifier, Float> levels = new java.util.LinkedHashMap<>();
                for (AuraChannel channel : AuraChannel.values()) {
                    // For example, a short of 125 becomes level 1.25.
                    levels.put(channel.effectId(), buf.readShort() / (float) STEPS_PER_LEVEL);
                }
                int flags = buf.readUnsignedByte();
                boolean active = (flags & 1) != 0;
                int tier = ByteBufCodecs.VAR_INT.decode(buf);
                int durability = ByteBufCodecs.VAR_INT.decode(buf);
                return new BeaconTuningComponent(levels, active, tier, durability,
                        (flags & 2) != 0 ? BeaconKind.HALO : BeaconKind.OUKA);
            }
    );

    public BeaconTuningComponent {
        Objects.requireNonNull(effectLevels, "effectLevels");
        Objects.requireNonNull(kind, "kind");
        // The clamp uses the kind's own ceiling, so HALO keeps values up to 1_700_000 while OUKA
        // is capped at 850_000.
        durability = Math.clamp(durability, 0, kind.maxDurability());
        // Quantise at every ingress, then keep only the channels that were actually turned up.
        Map<Identifier, Float> clean = new java.util.LinkedHashMap<>();
        // Only known channels are kept; unknown ids in the input are dropped.
        for (AuraChannel channel : AuraChannel.values()) {
            // null = 未调谐，按 0 处理：先判空再拆箱。
            Float raw = effectLevels.get(channel.effectId());
            float level = quantise(raw == null ? 0.0F : raw);
            if (level > 0.0F) {
                clean.put(channel.effectId(), level);
            }
        }
        // Insertion order follows AuraChannel, so equal tunings give equal maps no matter how they
        // were built.
        effectLevels = Collections.unmodifiableMap(clean);
        tierBlocksCount = Math.clamp(tierBlocksCount, 0, PEDESTAL_BLOCKS);
    }

    public static BeaconTuningComponent off(BeaconKind kind) {
        return new BeaconTuningComponent(Map.<Identifier, Float>of(), false, 0, kind.maxDurability(), kind);
    }

    /** Active and not broken. */
    public boolean isActive() {
        return this.active && this.durability > 0;
    }

    public boolean broken() {
        return this.durability <= 0;
    }

    /** Rebuilt through the constructor so the durability clamp in the compact ctor applies here too. */
    public BeaconTuningComponent withDurability(int durability) {
        return new BeaconTuningComponent(this.effectLevels, this.active, this.tierBlocksCount, durability, this.kind);
    }

    /** Durability as 0..100 of the kind's own ceiling. */
    public int durabilityPercent() {
        // For example, a HALO beacon at 850_000 shows 50.
        return Math.round(this.durability * 100.0F / this.kind.maxDurability());
    }

    /** A non-finite value becomes 0; anything else is clamped to 0..{@link #MAX_LEVEL} and rounded to hundredths. */
    public static float quantise(float level) {
        // For example, 1.234 becomes 1.23, 7.0 becomes 5.0 and NaN becomes 0.
        return !Float.isFinite(level) ? 0.0F
                : Math.round(Math.clamp(level, 0.0F, MAX_LEVEL) * (float) STEPS_PER_LEVEL) / (float) STEPS_PER_LEVEL;
    }

    public float level(AuraChannel channel) {
        return this.effectLevels.getOrDefault(channel.effectId(), 0.0F);
    }

    public int steps(AuraChannel channel) {
        return Math.round(level(channel) * STEPS_PER_LEVEL);
    }

    public BeaconTuningComponent withLevel(AuraChannel channel, float level) {
        Map<Identifier, Float> levels = new java.util.LinkedHashMap<>(this.effectLevels);
        // A level of 0 or below drops the channel from the map after quantising.
        levels.put(channel.effectId(), level);
        return new BeaconTuningComponent(levels, this.active, this.tierBlocksCount, this.durability, this.kind);
    }

    public BeaconTuningComponent withStructure(boolean active, int tierBlocks) {
        return new BeaconTuningComponent(this.effectLevels, active, tierBlocks, this.durability, this.kind);
    }
}
