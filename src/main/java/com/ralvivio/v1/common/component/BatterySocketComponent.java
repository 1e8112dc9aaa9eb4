package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.industry.smes.SmesTier;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The battery pack inside a socket: how many cells of each tier it holds,
 * and the energy stored across them.
 */
public record BatterySocketComponent(List<Integer> tierCounts, long stored) {
    /** How many battery tiers exist, and so how long {@link #tierCounts} is. */
    public static final int TIERS = SmesTier.values().length;
    /**
     * The constructor pads an empty list with zeros, so EMPTY still holds TIERS counts.
     */
    public static final BatterySocketComponent EMPTY = new BatterySocketComponent(List.of(), 0L);

    /**
     * The count getter re-sums the tiers, so a save writes both "count" and "tiers"; on read
     * "count" is only used when "tiers" is empty.
     */
    public static final Codec<BatterySocketComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            // The single-tier count saved before per-tier lists; read back as standard cells
            // when no tier list is present.
            Codec.INT.lenientOptionalFieldOf("count", 0).forGetter(BatterySocketComponent::count),
            Codec.INT.listOf().lenientOptionalFieldOf("tiers", List.of()).forGetter(BatterySocketComponent::tierCounts),
            Codec.LONG.lenientOptionalFieldOf("stored", 0L).forGetter(BatterySocketComponent::stored)
    ).apply(instance, (legacyCount, tiers, stored) -> new BatterySocketComponent(
            tiers.isEmpty() ? standardOnly(legacyCount) : tiers, stored)));

    /**
     * No length prefix: the writer relies on the constructor having fixed the list at TIERS
     * entries, and the reader reads exactly TIERS counts.
     */
    public static final StreamCodec<ByteBuf, BatterySocketComponent> STREAM_CODEC = StreamCodec.of(
            (buf, data) -> {
                for (int count : data.tierCounts()) {
                    ByteBufCodecs.VAR_INT.encode(buf, count);
                }
                ByteBufCodecs.VAR_LONG.encode(buf, data.stored());
            },
            buf -> {
                List<Integer> tiers = new ArrayList<>(TIERS);
                for (int index = 0; index < TIERS; index++) {
                    tiers.add(ByteBufCodecs.VAR_INT.decode(buf));
                }
                return new BatterySocketComponent(tiers, ByteBufCodecs.VAR_LONG.decode(buf));
            }
    );

    /**
     * Pads short lists with zeros, drops extra entries and turns negatives into zero, so
     * tierCounts always has TIERS entries.
     */
    public BatterySocketComponent {
        List<Integer> counts = new ArrayList<>(TIERS);
        for (int index = 0; index < TIERS; index++) {
            counts.add(index < tierCounts.size() ? Math.max(0, tierCounts.get(index)) : 0);
        }
        tierCounts = List.copyOf(counts);
        stored = Math.max(0L, stored);
    }

    /**
     * For example, with three tiers and STANDARD first, standardOnly(4) gives [4, 0, 0]; negatives
     * become 0.
     */
    public static List<Integer> standardOnly(int count) {
        List<Integer> counts = new ArrayList<>(TIERS);
        for (SmesTier tier : SmesTier.values()) {
            counts.add(tier == SmesTier.STANDARD ? Math.max(0, count) : 0);
        }
        return counts;
    }

    /** Cells held, whatever their tier. */
    public int count() {
        int count = 0;
        for (int tierCount : this.tierCounts) {
            // An int sum; very large per-tier counts could overflow it.
            count += tierCount;
        }
        return count;
    }

    /** The full ceiling across every tier. {@link #stored} is not clamped to it. */
    public long capacity() {
        long capacity = 0L;
        for (SmesTier tier : SmesTier.values()) {
            // The count is widened to long before multiplying, provided tier.capacity() returns a
            // long.
            capacity += this.tierCounts.get(tier.ordinal()) * tier.capacity();
        }
        return capacity;
    }
}
