package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridService;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A fuel-burning generator: it drives its output toward what the grid asks for,
 * ramping up step by step, and pays for what it sends from its fuel pool.
 */
public abstract class HeavyGeneratorBlockEntity extends HeavyCustomBlockEntity {
    private static final String TAG_FUEL = "fuel_items";
    private static final String TAG_POOL = "fuel_joules";
    private static final String TAG_OUTPUT = "output";

    private final long rated;

    private final SimpleContainer fuel = new SimpleContainer(spec().inputSlots()) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            // Only items with a positive joule value can go into the fuel slots, matching the
            // check in loadFuel.
            return joulesOf(stack) > 0L;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding the change marks the block entity dirty, so changes to the fuel slots are
            // saved.
            HeavyGeneratorBlockEntity.this.setChanged();
        }
    };
    /**
     * Pipes can insert fuel but cannot pull it out.
     */
    private final Storage<ItemVariant> fuelPort = FilteringStorage.insertOnlyOf(ContainerStorage.of(fuel, null));
    private final FuelPool pool = new FuelPool();

    private long output;

    /** Pins the request instead of reading the grid; negative means unpinned. */
    private long forced = -1L;

    /** True when the last grid read found a network; the status line shows it. */
    private boolean linked;

    protected HeavyGeneratorBlockEntity(BlockEntityType<?> type, ProcessSpec spec, long rated,
                                        BlockPos pos, BlockState state) {
        super(type, spec, pos, state);
        if (rated <= 0L) {
            // A rating of zero or less is refused, which also keeps serverProgress from dividing
            // by zero.
            throw new IllegalArgumentException(spec.id() + ": a generator rating is above zero: " + rated);
        }
        this.rated = rated;
    }

    public long rated() {
        return rated;
    }

    public SimpleContainer fuel() {
        return fuel;
    }

    public Storage<ItemVariant> fuelPort() {
        return fuelPort;
    }

    public long fuelJoules() {
        return pool.joules();
    }

    /** Puts the pool at a known amount. */
    public void setFuelJoules(long joules) {
        pool.set(joules);
        setChanged();
    }

    public long output() {
        return produce();
    }

    /** Sets the last-tick send, clamped to the rating. */
    public void restoreOutput(long joules) {
        output = Math.clamp(joules, 0L, rated);
        setChanged();
    }

    /** Pins the request; a negative value gives control back to the grid. */
    public void forceRequest(long jPerTick) {
        forced = jPerTick < 0L ? -1L : jPerTick;
    }

    /** The number of fuel items waiting in the slots. */
    public int canistersWaiting() {
        int n = 0;
        for (int i = 0; i < fuel.getContainerSize(); i++) {
            ItemStack stack = fuel.getItem(i);
            if (joulesOf(stack) > 0L) {
                n += stack.getCount();
            }
        }
        return n;
    }

    /** Moves as much of the stack into the fuel slots as fits and returns the count moved. */
    public int loadFuel(ItemStack stack) {
        if (joulesOf(stack) <= 0L) {
            return 0;
        }
        // A copy is offered to the container, and the caller's stack shrinks only by what was
        // actually taken.
        ItemStack rest = fuel.addItem(stack.copy());
        int moved = stack.getCount() - rest.getCount();
        stack.shrink(moved);
        return moved;
    }

    /** Joules a single item contributes; 0 = not fuel. */
    protected abstract long joulesOf(ItemStack stack);

    /** Electric joules that one pool joule converts into. */
    protected int electricPerFuel() {
        return 1;
    }

    /** The pool joules needed for the given electric joules, rounded up. */
    protected final long fuelFor(long electric) {
        long k = electricPerFuel();
        // This is a ceiling division, for example 10 electric at 3 per fuel gives 4 pool joules;
        // electricPerFuel must be positive.
        return (electric + k - 1L) / k;
    }

    /** Refill trigger: the pool joules for one tick at the full rating. */
    private long refuelThreshold() {
        return fuelFor(rated);
    }

    // A generator takes nothing from the grid.
    @Override
    public long demand() {
        return 0L;
    }

    @Override
    public void receive(long joules) {
    }

    @Override
    public long produce() {
        return output;
    }

    @Override
    protected void work(ServerLevel server, long now) {
        // A paused generator skips refuelling, so no fuel items are consumed.
        if (paused) {
            // Paused: no output, and the pool holds.
            output = 0L;
            setState(HeavyState.PAUSED);
            return;
        }
        // The pool is refilled before the send is sized, so a newly loaded item can cover this
        // tick.
        refuel();

        // A pinned request bypasses the grid read, so linked is not updated while pinned.
        long request = forced >= 0L ? forced : gridRequest(server);
        // Ramps up a step per tick toward the request, limited by what the pool can feed.
        output = GeneratorGovernor.next(output, request, rated, pool.joules() * electricPerFuel());
        // Pay what was sent, rounded up to whole pool joules.
        pool.burn(fuelFor(output));
        setState(output > 0L ? HeavyState.WORKING
            : hasFuel() ? HeavyState.STANDBY : HeavyState.NO_INPUT);
    }

    /** What the grid wants right now, minus what other sources cover. */
    private long gridRequest(ServerLevel server) {
        GridService.NetworkReport report = GridService.reportAt(server, worldPosition);
        // The status line reads linked, so it is set before the early return.
        linked = report != null;
        if (report == null) {
            // No grid to feed.
            return 0L;
        }
        return GeneratorGovernor.request(rated, report.produced(), output,
            report.demanded(), report.capacity(), report.stored(), report.wasted());
    }

    private void refuel() {
        // At most one fuel item is taken per tick, and only once the pool falls below one tick at
        // full rating.
        if (!pool.needsRefuel(refuelThreshold())) {
            return;
        }
        for (int i = 0; i < fuel.getContainerSize(); i++) {
            ItemStack stack = fuel.getItem(i);
            long joules = joulesOf(stack);
            if (joules > 0L) {
                pool.add(joules);
                stack.shrink(1);
                fuel.setChanged();
                return;
            }
        }
    }

    /** True when the pool or any fuel slot still holds fuel. */
    private boolean hasFuel() {
        if (pool.joules() > 0L) {
            return true;
        }
        for (int i = 0; i < fuel.getContainerSize(); i++) {
            if (joulesOf(fuel.getItem(i)) > 0L) {
                return true;
            }
        }
        return false;
    }

    /** The fraction of the rating in use. */
    @Override
    protected float serverProgress() {
        // For example, an output of 250 at a rating of 1000 gives 0.25.
        return Math.min(1.0f, Math.max(0.0f, (float) output / rated));
    }

    /** The ambient load follows the actual throttle, capped by the base load. */
    @Override
    public float ambientLoad() {
        return Math.min(load(1.0f), progressFraction());
    }

    @Override
    protected void onStateChanged(HeavyState before, HeavyState next) {
        if (before != HeavyState.WORKING && next == HeavyState.WORKING) {
            cueStart();
        } else if (before == HeavyState.WORKING && next != HeavyState.WORKING) {
            cueStop();
        }
    }

    @Override
    public Component status(ServerLevel server) {
        // NO_INPUT means no fuel, so it takes precedence over the grid check; the other states
        // show as idle or no grid.
        String reason = state == HeavyState.WORKING ? "ouka.heavy.generator.state.running"
            : state == HeavyState.PAUSED ? "ouka.heavy.generator.state.paused"
            : (state == HeavyState.NO_INPUT ? "ouka.heavy.generator.state.no_fuel"
            : linked ? "ouka.heavy.generator.state.idle" : "ouka.heavy.generator.state.no_grid");
        return Component.translatable("ouka.heavy.status.generator",
            getBlockState().getBlock().getName(),
            Component.translatable(reason),
            EnergyFormat.watts(output),
            EnergyFormat.joules(pool.joules()),
            canistersWaiting());
    }

    @Override
    protected void addContents(List<ItemStack> drops) {
        // Fuel items drop with the block.
        drops.addAll(fuel.removeAllItems());
    }

    @Override
    protected void saveAdditional(ValueOutput saved) {
        super.saveAdditional(saved);
        saved.store(TAG_FUEL, ItemStack.OPTIONAL_CODEC.listOf(), fuel.getItems());
        saved.putLong(TAG_POOL, pool.joules());
        saved.putLong(TAG_OUTPUT, output);
    }

    @Override
    protected void loadAdditional(ValueInput loaded) {
        super.loadAdditional(loaded);
        loaded.read(TAG_FUEL, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> {
            for (int i = 0; i < fuel.getContainerSize(); i++) {
                // Saved lists that are shorter are padded with empty slots, and extra entries
                // beyond the slot count are ignored.
                fuel.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
            }
        });
        pool.set(loaded.getLongOr(TAG_POOL, 0L));
        // A restored output must respect the current rating.
        output = Math.clamp(loaded.getLongOr(TAG_OUTPUT, 0L), 0L, rated);
    }
}
