package com.ralvivio.v1.industry.energy;

import net.minecraft.core.BlockPos;

/**
 * A unit on the grid: producers offer joules, consumers demand them, and any
 * participant may hold a storage cell that charges on surplus and discharges
 * on brownout. Water rides the same seam: pumps offer it, consumers demand it.
 *
 * <p>Every method except {@link #gridPos()} has a safe default.
 */
public interface GridParticipant {
    /** The unit's anchor position, used to attach it to a network. */
    BlockPos gridPos();

    /** Joules offered to the grid this tick (producers). */
    default long produce() {
        // By default a participant produces nothing; producers override this.
        return 0L;
    }

    /** Joules requested this tick (consumers). Skipped at zero. */
    default long demand() {
        return 0L;
    }

    /** Joules received this tick (consumers; may be 0). */
    default void receive(long joules) {
    }

    /** This participant's storage cell, or null (default). */
    default Cell storage() {
        // Returning null marks a participant with no storage; the settlement asks for the cell
        // once per tick and skips participants that return null.
        return null;
    }

    /** Millibuckets this pump offers this tick. */
    default long offerWater() {
        // The water methods follow the same skip-at-zero convention as energy; negative or
        // oversized values are clamped by the settlement.
        return 0L;
    }

    /** Millibuckets the settlement took from this pump. */
    default void waterTaken(long millibuckets) {
    }

    /** Millibuckets this unit demands this tick. Skipped at zero. */
    default long demandWater() {
        return 0L;
    }

    /** Millibuckets granted by the water settlement. */
    default void receiveWater(long millibuckets) {
    }

    /** A storage cell's contract: what it holds, what it may move per tick. */
    interface Cell {
        /** Joules held now. */
        long stored();

        /** Ceiling it fills toward. */
        long capacity();

        /** Most it takes in per tick. */
        long maxCharge();

        /** Most it gives out per tick. */
        long maxDischarge();

        /** The settlement sets the new level. */
        void setStored(long stored);
    }
}
