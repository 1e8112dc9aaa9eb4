package com.ralvivio.v1.industry.conveyor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Behaviour shared by everything that routes cargo out of a node: the node
 * itself, its open-side bookkeeping, the shared insertion storage and the
 * sync of route state.
 *
 * <p>Concrete nodes only define where they send their cargo — {@link #outputs()}
 * and {@link #route} — so routing, closed sides and sync exist exactly once.
 */
public abstract class RoutingNodeBlockEntity extends BlockEntity implements ConveyorNode {

    private static final String TAG_CARGO = "cargo";
    private static final String TAG_ROUTE_SIDE = "route_side";
    private static final String TAG_ROUTE_TIME = "route_time";
    private static final String TAG_CLOSED = "closed";

    /** Minimum ticks between routing redraws sent to clients. */
    public static final int ROUTE_SYNC_INTERVAL = 4;

    private record Saved(ItemStack item, int position) {
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.CODEC.fieldOf("item").forGetter(Saved::item),
                Codec.INT.fieldOf("position").forGetter(Saved::position)).apply(i, Saved::new));
    }

    protected final ConveyorLane<ItemStack> lane = new ConveyorLane<>();
    private final ConveyorInsertStorage insertion = new ConveyorInsertStorage(lane, this::setChanged, this::spill);
    private int syncedChanges;
    private int lastSide = -1;
    /**
     * MIN_VALUE marks that no item has been routed yet.
     */
    private long lastRoute = Long.MIN_VALUE;
    /**
     * Starts far in the past, so the first route after load is sent to clients straight away.
     */
    private long lastSync = -1000;

    /** Bit per output the player has taken out of service. */
    private int closed;

    protected RoutingNodeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public BlockPos nodePos() {
        return worldPosition;
    }

    @Override
    public ConveyorLane<ItemStack> lane() {
        return lane;
    }

    /** The sides that can carry items out of this node. */
    protected abstract List<Direction> outputs();

    /** Bit index of an output side, or -1 when that side carries nothing out. */
    public abstract int slotOf(Direction face);

    /** How many bits {@link #closedMask()} uses. */
    public abstract int slots();

    public boolean isClosed(Direction face) {
        int slot = slotOf(face);
        // A side with no slot never counts as closed.
        return slot >= 0 && (closed & (1 << slot)) != 0;
    }

    public int closedMask() {
        return closed;
    }

    /** Outcome of putting the player's wrench to an output. */
    public enum Toggle {
        OPENED,
        CLOSED,
        NOT_AN_OUTPUT,
        /**
         * At least one output must stay open; with none, the node's front
         * cargo would have nowhere to go.
         */
        LAST_OPEN
    }

    /** Flips an output between open and closed, returning the outcome. */
    public Toggle toggle(ServerLevel level, Direction face) {
        int slot = slotOf(face);
        if (slot < 0) {
            return Toggle.NOT_AN_OUTPUT;
        }

        int bit = 1 << slot;
        // For example, 3 slots gives all = 0b111.
        int all = (1 << slots()) - 1;
        // Refuses only to close the last open output; reopening a side is always allowed.
        if ((closed & bit) == 0 && (closed | bit) == all) {
            return Toggle.LAST_OPEN;
        }

        closed ^= bit;
        setChanged();
        // The block state is unchanged, so push the new closed mask to clients explicitly.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        // A closed side changes the downstream links.
        ConveyorService.topologyChanged(level);
        return (closed & bit) != 0 ? Toggle.CLOSED : Toggle.OPENED;
    }

    /** Chooses the side for this item, only ever among open outputs. */
    protected abstract boolean route(ServerLevel level, ConveyorLane.Cargo<ItemStack> cargo, Predicate<Direction> accepts);

    @Override
    public long[] downstream(ServerLevel level) {
        // Any open output with a node behind it may receive cargo, so all of
        // them order ahead.
        List<Long> out = new ArrayList<>();
        for (Direction side : outputs()) {
            BlockPos target = worldPosition.relative(side);
            // Closed sides and sides with no loaded node are left out, so the tick order ignores
            // them.
            if (!isClosed(side) && ConveyorService.at(level, target) != null) {
                out.add(target.asLong());
            }
        }
        return out.stream().mapToLong(Long::longValue).toArray();
    }

    @Override
    public boolean handOff(ServerLevel level, ConveyorLane.Cargo<ItemStack> cargo) {
        // A one-element array, so the lambda can record which side accepted the item.
        Direction[] used = new Direction[1];
        boolean done = route(level, cargo, side -> {
            // Closed sides are rejected here too, so route cannot deliver through one even if it
            // tries.
            boolean ok = !isClosed(side) && deliver(level, cargo, side);
            if (ok) {
                used[0] = side;
            }
            return ok;
        });
        if (done) {
            setChanged();
            // Stays at -1 if route reported success without a side accepting the item.
            lastSide = used[0] == null ? -1 : used[0].ordinal();
            lastRoute = level.getGameTime();
            // Routing mutates no block state, so redraw the client explicitly,
            // at most once per sync interval.
            if (level.getGameTime() - lastSync >= ROUTE_SYNC_INTERVAL) {
                lastSync = level.getGameTime();
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        return done;
    }

    /** Delivers one cargo item out of a face; overridable for filters. */
    protected boolean deliver(ServerLevel level, ConveyorLane.Cargo<ItemStack> cargo, Direction side) {
        BlockPos target = worldPosition.relative(side);
        ConveyorNode next = ConveyorService.at(level, target);
        if (next != null) {
            // Inserted at lane position 0, the upstream end of the next belt.
            return next.acceptsFrom(worldPosition) && next.lane().accept(cargo.item(), 0);
        }
        // Avoids loading chunks just to find storage.
        if (!level.isLoaded(target)) {
            return false;
        }
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, target, side.getOpposite());
        if (storage == null || !storage.supportsInsertion()) {
            return false;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            // Moves exactly one item; a partial insert does not commit, so the transaction rolls
            // back.
            if (storage.insert(ItemVariant.of(cargo.item()), 1, transaction) != 1) {
                return false;
            }
            transaction.commit();
            return true;
        }
    }

    /** The side the most recent item left through, or null. */
    public Direction lastSide() {
        // Checked against the six Direction values, since loaded or synced data could hold any
        // int.
        return lastSide >= 0 && lastSide < 6 ? Direction.values()[lastSide] : null;
    }

    /** Server time of the most recent routing decision. */
    public long lastRoute() {
        return lastRoute;
    }

    @Override
    public int syncedChanges() {
        return syncedChanges;
    }

    @Override
    public void setSyncedChanges(int changes) {
        syncedChanges = changes;
    }

    /** One insertion storage shared by all sides. */
    public Storage<ItemVariant> insertion() {
        return insertion;
    }

    /**
     * Runs only on the server. Items drop one block above the node's base.
     */
    private void spill(ItemStack stack) {
        if (level != null && !level.isClientSide()) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5, stack);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            for (ConveyorLane.Cargo<ItemStack> cargo : lane.cargo()) {
                Containers.dropItemStack(server, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, cargo.item());
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        List<Saved> saved = new ArrayList<>(lane.size());
        for (ConveyorLane.Cargo<ItemStack> cargo : lane.cargo()) {
            saved.add(new Saved(cargo.item(), cargo.position()));
        }
        output.store(TAG_CARGO, Saved.CODEC.listOf(), saved);
        output.putInt(TAG_CLOSED, closed);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        List<ConveyorLane.Cargo<ItemStack>> cargo = new ArrayList<>();
        // Loaded cargo is packed from position 64 down in steps of 16: 64, 48, 32, 16. At most
        // four items fit; the rest overflow.
        int position = 64;
        for (Saved s : input.read(TAG_CARGO, Saved.CODEC.listOf()).orElse(List.of())) {
            // Empty stacks are dropped rather than loaded.
            if (s.item().isEmpty()) continue;
            if (cargo.size() < 4) {
                cargo.add(new ConveyorLane.Cargo<>(s.item(), position, position));
                position -= 16;
            } else {
                // Cargo that does not fit is spilled on the next tick.
                overflow.add(s.item());
            }
        }
        lane.replace(cargo);
        // Keep the closed mask to real outputs and never load a node that shuts
        // every one of them — there would be nowhere for its front cargo to go.
        int all = (1 << slots()) - 1;
        // Masking removes bits for slots this node does not have.
        closed = input.getIntOr(TAG_CLOSED, 0) & all;
        if (closed == all) {
            closed = 0;
        }
        // These two keys are written only by getUpdateTag, so a normal world load falls back to
        // the defaults.
        lastSide = input.getIntOr(TAG_ROUTE_SIDE, -1);
        lastRoute = input.getLongOr(TAG_ROUTE_TIME, Long.MIN_VALUE);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        // Route state goes only to clients, for the routing indicator; it is not saved to disk.
        output.putInt(TAG_ROUTE_SIDE, lastSide);
        output.putLong(TAG_ROUTE_TIME, lastRoute);
        return output.buildResult();
    }

    /** Loaded cargo that did not fit in the lane, spilled on the next tick. */
    private final List<ItemStack> overflow = new ArrayList<>();

    @Override
    public void beforeTick(ServerLevel level) {
        // Spilling is deferred to the tick, since loading happens before the node can safely drop
        // items into the level.
        if (!overflow.isEmpty()) {
            overflow.forEach(this::spill);
            overflow.clear();
            setChanged();
        }
    }
}
