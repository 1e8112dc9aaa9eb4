package com.ralvivio.v1.industry.pylon;

import com.ralvivio.v1.industry.cryo.BridgeLedger;
import com.ralvivio.v1.industry.energy.GridParticipant;

import net.minecraft.core.BlockPos;

/**
 * The v2 pylon relay's storage port. Implements both the participant contract
 * ({@link #gridPos()} / {@link #storage()}) and {@link GridParticipant.Cell} (stored + charge/discharge
 * caps) over a {@link BridgeLedger} slot keyed by the pylon's position.
 */
final class PylonV2Port implements GridParticipant, GridParticipant.Cell {
    public static final long CAPACITY = 256_000_000L;

    private final BlockPos pos;
    private final BridgeLedger ledger;

    /** Present-on-wire flag. Not persisted. */
    private boolean present;

    PylonV2Port(BlockPos pos, BridgeLedger ledger) {
        // The position is copied to an immutable one because it also becomes the ledger key on
        // every read and write.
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
        return this;
    }

    @Override
    public long stored() {
        // Stored energy lives in the ledger under this key, so two ports at the same position
        // share one balance.
        return ledger.get(pos.asLong());
    }

    @Override
    public long capacity() {
        return CAPACITY;
    }

    // Charge and discharge caps are 2^40 J/t.
    @Override
    public long maxCharge() {
        return 1_099_511_627_776L;
    }

    @Override
    public long maxDischarge() {
        return 1_099_511_627_776L;
    }

    @Override
    public void setStored(long joules) {
        // Writes straight through to the ledger; this method applies no cap and no range check.
        ledger.put(pos.asLong(), joules);
    }
}
