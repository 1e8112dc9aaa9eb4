package com.ralvivio.v1.industry.socket;

import com.ralvivio.v1.industry.smes.SmesTier;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The socket's electrical model, kept free of Minecraft types.
 *
 * <p>Cells are counted per tier. The total stored charge is shared among the
 * cells in proportion to their capacity, so a removed cell takes its share.
 */
public final class SocketBank {
    public static final int MAX_BATTERIES = 200;

    /** A removed cell: its tier and the energy it carries out. */
    public record Taken(SmesTier tier, long energy) {}

    private final int[] counts = new int[SmesTier.values().length];
    private int count;
    private long stored;

    public int count() {
        return count;
    }

    public int countOf(SmesTier tier) {
        return counts[tier.ordinal()];
    }

    /** Counts indexed by {@link SmesTier#ordinal()} (the component's on-disk shape). */
    public List<Integer> tierCounts() {
        return java.util.Arrays.stream(counts).boxed().toList();
    }

    public long stored() {
        return stored;
    }

    public long capacity() {
        long sum = 0;
        // Counts are at most 200, so this stays in long only while a tier's capacity times 200
        // fits in a long.
        for (SmesTier tier : SmesTier.values()) sum += counts[tier.ordinal()] * tier.capacity();
        return sum;
    }

    public long chargeRate() {
        return rate(counts, false);
    }

    public long dischargeRate() {
        return rate(counts, true);
    }

    public int permille() {
        return SmesTier.permille(stored, capacity());
    }

    public boolean isFull() {
        return count >= MAX_BATTERIES;
    }

    /** Takes in one cell with its energy; false when the bank is full. */
    public boolean insert(SmesTier tier, long energy) {
        if (count >= MAX_BATTERIES) return false;
        counts[tier.ordinal()]++;
        count++;
        // Charge is clamped per cell on the way in, so negative or oversized energy on an item
        // cannot exceed that cell's capacity.
        stored += Math.clamp(energy, 0, tier.capacity());
        return true;
    }

    public @Nullable SmesTier highestTier() {
        for (int i = counts.length - 1; i >= 0; i--) {
            if (counts[i] > 0) return SmesTier.values()[i];
        }
        return null;
    }

    /** Removes one cell of the highest tier present. */
    public @Nullable Taken takeOne() {
        SmesTier tier = highestTier();
        return tier == null ? null : takeTier(tier);
    }

    /** Removes one cell of the given tier together with its share of the charge. */
    public @Nullable Taken takeTier(SmesTier tier) {
        if (counts[tier.ordinal()] <= 0) return null;
        // The share is worked out before the counts fall, since it divides by the capacity
        // including this cell.
        long share = shareOf(tier);
        counts[tier.ordinal()]--;
        count--;
        stored -= share;
        return new Taken(tier, share);
    }

    /** The charge one cell of this tier holds, in proportion to its capacity. */
    public long shareOf(SmesTier tier) {
        long total = capacity();
        if (total <= 0) return 0;
        // BigInteger keeps stored times capacity from overflowing; e.g. 1000 stored in capacities
        // 100 and 300 gives the 100-capacity cell 1000*100/300 = 333, rounded down.
        return BigInteger.valueOf(stored)
                .multiply(BigInteger.valueOf(tier.capacity()))
                .divide(BigInteger.valueOf(total))
                .longValueExact();
    }

    /** Sets the stored charge, clamped to the capacity. */
    public void setStored(long joules) {
        stored = Math.clamp(joules, 0, capacity());
    }

    /** Restores tier counts (at most {@value #MAX_BATTERIES} cells in total) and charge. */
    public void restore(List<Integer> tierCounts, long stored) {
        java.util.Arrays.fill(counts, 0);
        count = 0;
        for (int i = 0; i < counts.length && i < tierCounts.size(); i++) {
            // Later tiers get only what room is left, so at most 200 cells load in total, lower
            // tiers first.
            int n = Math.clamp(tierCounts.get(i), 0, MAX_BATTERIES - count);
            counts[i] = n;
            count += n;
        }
        // Charge is clamped after counts are set, so it can never exceed the capacity of the cells
        // restored.
        this.stored = Math.clamp(stored, 0, capacity());
    }

    private static long rate(int[] counts, boolean discharge) {
        long sum = 0;
        for (SmesTier tier : SmesTier.values()) {
            sum += counts[tier.ordinal()] * (discharge ? tier.dischargeRate() : tier.chargeRate());
        }
        return sum;
    }
}
