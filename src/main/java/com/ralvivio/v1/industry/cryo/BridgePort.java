package com.ralvivio.v1.industry.cryo;

import com.ralvivio.v1.industry.energy.GridParticipant;

import net.minecraft.core.BlockPos;

/**
 * A superionic bridge's storage port: the cell beside the ice where a machine may stand. It offers a storage cell
 * over a {@link BridgeLedger} slot keyed by that position, so the bridge's charge moves through the machine's grid.
 */
final class BridgePort implements GridParticipant, GridParticipant.Cell {
    /**
     * 256 million J per port; setStored writes the value as given, so keeping it within this is
     * left to the caller.
     */
    public static final long CAPACITY = 256_000_000L;
    /** Charge and discharge caps: 2^40 J/t. */
    private static final long RATE = 1_099_511_627_776L;

    private final BlockPos pos;
    private final BridgeLedger ledger;
    /** Whether a machine stands at the port; not persisted. */
    private boolean present;

    BridgePort(BlockPos pos, BridgeLedger ledger) {
        // Kept immutable so a moving cursor passed in cannot shift the port's ledger key.
        this.pos = pos.immutable();
        this.ledger = ledger;
    }

    boolean present() {
        return present;
    }

    void markPresent(boolean now) {
        present = now;
    }

    @Override
    public BlockPos gridPos() {
        return pos;
    }

    @Override
    public GridParticipant.Cell storage() {
        // The port is its own storage cell.
        return this;
    }

    @Override
    public long stored() {
        // The charge is read from the ledger on every call, so a rebuilt port at the same position
        // sees the same joules.
        return ledger.get(pos.asLong());
    }

    @Override
    public long capacity() {
        return CAPACITY;
    }

    @Override
    public long maxCharge() {
        return RATE;
    }

    @Override
    public long maxDischarge() {
        return RATE;
    }

    @Override
    public void setStored(long joules) {
        ledger.put(pos.asLong(), joules);
    }
}
