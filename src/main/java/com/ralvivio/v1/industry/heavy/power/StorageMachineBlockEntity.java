package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.ProcessSpec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A machine that stores energy.
 *
 *  <p>What is actually stored belongs to a {@link StorageCell}, which is also
 *  this machine's {@link GridParticipant.Cell} participant. This class only
 *  drives the cell. Each server tick it sets the cell's fill from
 *  {@link #fillNow()}, takes the cell's flow, lets the cell leak, sets the
 *  state from the cell unless the machine is paused, and then calls
 *  {@link #onWorked}.
 *
 *  <p>It produces nothing, so {@link #demand()} is zero and {@link #receive}
 *  is a no-op: it takes whatever reaches its cell. */
public abstract class StorageMachineBlockEntity extends HeavyMachineBlockEntity {
    private static final String TAG_CHARGE = "charge";

    private final StorageCell cell;

    protected StorageMachineBlockEntity(BlockEntityType<?> type, ProcessSpec spec, StorageCell cell,
                                        BlockPos pos, BlockState blockState) {
        super(type, spec, pos, blockState);
        this.cell = cell;
    }

    /** The fill the cell is set to this tick. Read before {@link #onWorked}
     *  in the same tick. */
    protected abstract int fillNow();

    protected void onWorked(ServerLevel server, long tick, long flow, long leaked) {}

    public StorageCell cell() {
        return cell;
    }

    @Override
    public GridParticipant.Cell storage() {
        return cell;
    }

    @Override
    public long demand() {
        return 0L;
    }

    @Override
    public void receive(long joules) {}

    @Override
    public long stored() {
        return cell.stored();
    }

    @Override
    public long capacity() {
        return cell.capacity();
    }

    /**
     * Setting the charge from outside goes to the cell and marks the block dirty so the new value
     * is saved.
     */
    @Override
    public void setStored(long joules) {
        cell.setStored(joules);
        setChanged();
    }

    @Override
    protected void work(ServerLevel server, long tick) {
        // The pause is pushed to the cell first, so the cell sees it before its fill and flow are
        // set this tick.
        cell.setPaused(paused);
        cell.setFill(fillNow());
        // The flow is taken before the leak, so the leak applies to what the flow just left in the
        // cell.
        long flow = cell.takeFlow(tick);
        long leaked = cell.leak(tick, phase);
        // A flow or a leak marks the block dirty here.
        if (leaked > 0 || flow != 0) setChanged();

        HeavyState state;
        // Paused wins over every other state; an empty fill reports NO_INPUT even when the cell
        // still holds charge.
        if (paused) {
            state = HeavyState.PAUSED;
        } else if (cell.fill() <= 0) {
            state = HeavyState.NO_INPUT;
        } else {
            state = cell.stored() > 0 ? HeavyState.WORKING : HeavyState.STANDBY;
        }
        setState(state);
        onWorked(server, tick, flow, leaked);
    }

    /** A storage machine has no recipe and nothing to process: the bar is how
     *  full the cell is. */
    @Override
    protected float serverProgress() {
        // Permille becomes a fraction, so 500 gives a half-full bar of 0.5.
        return cell.permille() / 1000f;
    }

    /** A storage machine holds no items, so there is nothing to drop. */
    @Override
    protected void addContents(List<ItemStack> drops) {}

    /** A storage machine's load is how full it is. */
    @Override public float ambientLoad() { return progressFraction(); }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Only the cell's charge is saved; fill and pause are set again on the next tick.
        out.putLong(TAG_CHARGE, cell.stored());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A save with no charge tag restores an empty cell.
        cell.restore(in.getLongOr(TAG_CHARGE, 0L));
    }
}
