package com.ralvivio.v1.industry.hopper;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.HopperFilterComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.common.SoundGap;
import com.ralvivio.v1.industry.transfer.ItemMover;
import com.ralvivio.v1.industry.transfer.KindIndex;
import com.ralvivio.v1.industry.transfer.StorageFace;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * One {@link HyperImpulseHopperBlock Hyper Impulse Hopper}: a cylinder that draws items from
 * above and pushes them into the face it points at.
 *
 * <p>Each tick it pushes the held kind into the target, then pulls from the storage above and
 * finally picks up item entities lying there. The buffer holds one kind at a time, and the
 * {@link #port} exposes it to other machines with the filter applied on insertion.
 */
public class HyperImpulseHopperBlockEntity extends BlockEntity implements GeoBlockEntity,
        ExtendedMenuProvider<BlockPos> {

    /** Minimum ticks between two pickup sounds. */
    public static final int POP_GAP = 8;

    /**
     * How long the pace holds after the last tick that moved anything, so the animation does not
     * flicker between loops on short gaps.
     */
    public static final int PACE_HOLD_TICKS = 10;

    /** The resting loop. */
    public static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.hyper_impulse_hopper.idle");

    /** The loop while items move. */
    public static final RawAnimation STROKE = RawAnimation.begin()
            .thenLoop("animation.hyper_impulse_hopper.stroke");

    /** The loop while carries exceed {@link HopperTier#impulseAbove()}. */
    public static final RawAnimation IMPULSE = RawAnimation.begin()
            .thenLoop("animation.hyper_impulse_hopper.impulse");

    private static final String TAG_BUFFER = "buffer";
    private static final String TAG_KIND = "kind";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_FILTER = "filter";
    private static final String TAG_MOVED = "moved";
    private static final String TAG_STATE = "state";
    private static final String TAG_PACE = "pace";

    /** Sentinel for the time stamps: it has never happened. */
    private static final long NEVER = Long.MIN_VALUE;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final HopperTier tier;
    private final HopperBuffer buffer;
    /** The buffer as seen from outside, with the filter applied on insertion. */
    private final Storage<ItemVariant> port;

    /** Mover state for pushing and pulling. */
    private final ItemMover.Memory pushMemory = new ItemMover.Memory();
    private final ItemMover.Memory pullMemory = new ItemMover.Memory();

    /** The kind last pulled from an index, so consecutive carries stay on one kind. */
    private ItemVariant intakeLast = ItemVariant.blank();

    /** Where the next sweep over a {@link KindIndex} resumes. */
    private @Nullable ItemVariant intakeResume;

    /** The push target and the source above, cached until the position or side changes. */
    private @Nullable StorageFace<ItemVariant> targetFace;
    private @Nullable StorageFace<ItemVariant> sourceFace;

    private HopperFilterComponent filter = HopperFilterComponent.EMPTY;

    /** Items pushed into targets since placement. */
    private long moved;

    /** The game time of the last pickup sound, or {@link #NEVER}. */
    private long lastPop = NEVER;

    /** The game time the hopper last moved anything, or {@link #NEVER}. */
    private long lastMoved = NEVER;

    /** The size of that last move. */
    private long lastRate;

    /** What the machine did on its last tick. */
    private HopperState state = HopperState.IDLE;

    /** How hard the cylinder animates; synced to the client. */
    private int pace;

    public HyperImpulseHopperBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.HYPER_IMPULSE_HOPPER, pos, state);
        // A state whose block is not a hopper gets the BASE tier, so the buffer and rate are never
        // left without a tier.
        this.tier = state.getBlock() instanceof HyperImpulseHopperBlock block
                ? block.tier()
                : HopperTier.BASE;
        this.buffer = new HopperBuffer(tier, this::setChanged);
        this.port = new FilteringStorage<>(buffer) {
            @Override
            protected boolean canInsert(ItemVariant resource) {
                // Reads the field at call time, so a filter installed later applies to insertions
                // at once.
                return filter.passes(resource);
            }
            // canExtract stays permissive: any held kind can be taken out.
        };
    }

    public HopperTier tier() {
        return tier;
    }

    public Direction facing() {
        return getBlockState().getValue(HyperImpulseHopperBlock.FACING);
    }

    public HopperBuffer buffer() {
        return buffer;
    }

    /** The buffer as other machines see it; insertion goes through the filter. */
    public Storage<ItemVariant> port() {
        return port;
    }

    public HopperFilterComponent filter() {
        return filter;
    }

    public HopperState state() {
        return state;
    }

    /** 0 is still, 1 the strokes, 2 the impulse. */
    public int pace() {
        return pace;
    }

    public long moved() {
        return moved;
    }

    /** Install a filter and resync the client. */
    public void setFilter(HopperFilterComponent filter) {
        // Null is normalised to EMPTY, so the rest of the class can call filter methods without
        // checks.
        this.filter = filter == null ? HopperFilterComponent.EMPTY : filter;
        setChanged();
        sync();
    }

    private void sync() {
        // Only the server sends updates, and never for a removed entity.
        if (level instanceof ServerLevel serverLevel && !isRemoved()) {
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, HyperImpulseHopperBlockEntity hopper) {
        if (level instanceof ServerLevel serverLevel) {
            hopper.tick(serverLevel, state);
        }
    }

    private void tick(ServerLevel level, BlockState blockState) {
        long now = level.getGameTime();
        long rate = tier.rate();

        long pushed = 0;
        long taken = 0;
        HopperState next;
        // A disabled hopper skips push, pull and vacuum entirely, but the pace below still decays.
        if (!blockState.getValue(HyperImpulseHopperBlock.ENABLED)) {
            // Disabled: nothing moves this tick.
            next = HopperState.LOCKED;
        } else {
            Direction facing = blockState.getValue(HyperImpulseHopperBlock.FACING);
            BlockPos front = worldPosition.relative(facing);
            // Looked up once here and handed to `push`, so the state below can use it too.
            Storage<ItemVariant> target = targetFace(front, facing.getOpposite()).find(level, false);
            boolean held = !buffer.isResourceBlank();
            // Push comes before pull, so the room freed this tick can be refilled in the same
            // tick.
            if (held && target != null) {
                pushed = push(target, rate);
            }
            BlockPos above = worldPosition.above();
            taken = pull(level, above, rate);
            // The storage above is served first; the vacuum only takes what is left of the rate.
            taken += vacuum(level, above, rate - taken);
            if (pushed > 0 || taken > 0) {
                next = HopperState.MOVING;
            } else if (!held) {
                // Nothing to move.
                next = HopperState.IDLE;
            } else if (target == null) {
                // Holding items with no storage in front.
                next = StorageFace.reachable(level, front, false)
                        ? HopperState.NO_TARGET
                        : HopperState.WAITING;
            } else {
                // Holding items the target took none of.
                next = HopperState.FULL;
            }
        }

        if (pushed > 0) {
            moved += pushed;
            setChanged();
        }
        if (taken > 0 && SoundGap.due(lastPop, now, POP_GAP)) {
            lastPop = now;
            level.playSound(null, worldPosition, OukaSounds.VACUUM_POP, SoundSource.BLOCKS,
                    0.5F, 0.9F + 0.2F * level.getRandom().nextFloat());
        }

        // The larger of push and intake sets the pace, not their sum.
        long moving = Math.max(pushed, taken);
        if (moving > 0) {
            lastMoved = now;
            lastRate = moving;
        }
        // 0 when nothing moved within the hold, 2 when the last move beat the impulse threshold,
        // otherwise 1.
        int nextPace;
        // The NEVER check comes first, because now - Long.MIN_VALUE would overflow.
        if (lastMoved == NEVER || now - lastMoved > PACE_HOLD_TICKS) {
            nextPace = 0;
        } else {
            // At ULTRA the threshold is 128, so a 200-item move gives pace 2 and a 100-item move
            // pace 1.
            nextPace = lastRate > tier.impulseAbove() ? 2 : 1;
        }

        // Compared before the field is overwritten; a change of state alone is not resent.
        boolean resend = nextPace != pace;
        state = next;
        pace = nextPace;
        if (resend) {
            // Only a pace change is sent to the client.
            sync();
        }
    }

    private StorageFace<ItemVariant> targetFace(BlockPos front, Direction facing) {
        // The face is rebuilt only when the position or side differs, so a still hopper reuses one
        // lookup.
        if (targetFace == null || !targetFace.is(front, facing)) {
            targetFace = ItemMover.face(front, facing);
        }
        return targetFace;
    }

    private StorageFace<ItemVariant> sourceFace(BlockPos above) {
        if (sourceFace == null || !sourceFace.is(above, Direction.DOWN)) {
            sourceFace = ItemMover.face(above, Direction.DOWN);
        }
        return sourceFace;
    }

    /** Push the held kind into the target, up to the rate. */
    private long push(Storage<ItemVariant> target, long rate) {
        if (!target.supportsInsertion()) {
            return 0;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            // Every held kind is accepted on push; the filter guards only what comes in.
            long done = ItemMover.move(buffer, target, variant -> true, rate, transaction, pushMemory);
            if (done > 0) {
                // A transaction that moved nothing is closed without a commit and rolls back.
                transaction.commit();
            }
            return done;
        }
    }

    /** Pull up to the rate from the storage above into the buffer. */
    private long pull(ServerLevel level, BlockPos above, long rate) {
        Storage<ItemVariant> source = sourceFace(above).find(level, false);
        // A full buffer skips the lookup transaction entirely.
        if (source == null || !source.supportsExtraction() || buffer.isFull()) {
            return 0;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            long done;
            if (source instanceof KindIndex<?> rawIndex) {
                @SuppressWarnings("unchecked")
                KindIndex<ItemVariant> index = (KindIndex<ItemVariant>) rawIndex;
                done = pullFromIndex(source, index, transaction, rate);
            } else {
                done = ItemMover.move(source, buffer, accepts(), rate, transaction, pullMemory);
            }
            if (done > 0) {
                transaction.commit();
            }
            return done;
        }
    }

    private long pullFromIndex(Storage<ItemVariant> source, KindIndex<ItemVariant> index,
            TransactionContext transaction, long rate) {
        ItemVariant held = buffer.getResource();
        if (!held.isBlank()) {
            // The buffer holds one kind: top it up, never swap it.
            long room = Math.min(buffer.roomFor(held), rate);
            // A held kind the current filter now rejects is not topped up, though it can still be
            // pushed out.
            return filter.passes(held) ? ItemMover.moveKind(source, buffer, held, room, transaction) : 0;
        }
        // Stay on the kind taken last while there is any.
        if (!intakeLast.isBlank() && filter.passes(intakeLast)) {
            long done = ItemMover.moveKind(source, buffer, intakeLast, rate, transaction);
            if (done > 0) {
                return done;
            }
        }
        // Then the kinds the filter names exactly.
        for (HopperFilterComponent.Entry entry : filter.entries()) {
            if (entry.mode() != HopperFilterMode.EXACT) {
                continue;
            }
            ItemVariant wanted = entry.ghost();
            if (!filter.passes(wanted)) {
                continue; // the filter as a whole rejects it
            }
            long done = ItemMover.moveKind(source, buffer, wanted, rate, transaction);
            if (done > 0) {
                // Remembered so the next empty-buffer pull tries this kind first.
                intakeLast = wanted;
                return done;
            }
        }
        // Otherwise the next passing kind in the index, resuming where the last sweep stopped.
        HopperIntake.Pick<ItemVariant> pick = HopperIntake.next(index, intakeResume, filter::passes, 64);
        intakeResume = pick.resume();
        if (pick.kind() == null) {
            return 0;
        }
        long done = ItemMover.moveKind(source, buffer, pick.kind(), rate, transaction);
        if (done > 0) {
            intakeLast = pick.kind();
        }
        return done;
    }

    /**
     * Picks up item entities lying in the block above into the buffer, up to {@code budget},
     * under the same rule as any other insertion.
     */
    private long vacuum(ServerLevel level, BlockPos above, long budget) {
        if (budget <= 0 || buffer.isFull()) {
            return 0;
        }
        List<ItemEntity> lying = level.getEntitiesOfClass(ItemEntity.class, new AABB(above),
                EntitySelector.ENTITY_STILL_ALIVE);
        long taken = 0;
        for (ItemEntity entity : lying) {
            // A budget already spent stops the scan; entities left over wait for a later tick.
            if (taken >= budget) {
                break;
            }
            ItemStack stack = entity.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            ItemVariant kind = ItemVariant.of(stack);
            // Rebuilt per entity, so after the first insertion only entities of that same kind
            // pass.
            if (!accepts().test(kind)) {
                continue;
            }
            try (Transaction transaction = Transaction.openOuter()) {
                // Each entity takes the smaller of its count and the remaining budget.
                long in = buffer.insert(kind, Math.min(stack.getCount(), budget - taken), transaction);
                if (in <= 0) {
                    // Leaving the try block without a commit rolls this transaction back.
                    continue;
                }
                transaction.commit();
                taken += in;
                // The stack is copied and set back, not shrunk in place, so the entity sees the
                // changed count.
                ItemStack remainder = stack.copy();
                // The cast holds because in never exceeds the stack count, an int.
                remainder.shrink((int) in);
                if (remainder.isEmpty()) {
                    entity.discard();
                } else {
                    entity.setItem(remainder);
                }
            }
        }
        return taken;
    }

    /** What the buffer will keep: its held kind, or anything while it is empty, if the filter passes it. */
    private Predicate<ItemVariant> accepts() {
        return variant -> (buffer.isResourceBlank() || buffer.getResource().equals(variant))
                && filter.passes(variant);
    }

    /** The comparator signal: the buffer's fill against its capacity for the held kind. */
    public int comparatorSignal() {
        if (buffer.isResourceBlank()) {
            return 0;
        }
        float fill = (float) buffer.getAmount() / buffer.capacityFor(buffer.getResource());
        // Any fill above zero gives at least 1, and a full buffer gives 15: half full gives
        // floor(7.0) + 1 = 8.
        return Mth.floor(fill * 14.0F) + (fill > 0 ? 1 : 0);
    }

    /** The status line: state, buffered amount, filter entries and items moved. */
    public Component status() {
        return Component.translatable("ouka.hyper_impulse_hopper.status",
                Component.translatable(state.key()),
                buffer.getAmount(),
                filter.entries().size(),
                moved);
    }

    // ------------------------------------------------------------------------------------- menu

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.hyper_impulse_hopper");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return HopperFilterMenu.server(containerId, inventory, this);
    }

    /** Drops the buffer's contents when the block is removed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel serverLevel) {
            // Drained on the server only, so the items drop once.
            for (ItemStack stack : buffer.drainToStacks()) {
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(serverLevel, pos.getX(), pos.getY(), pos.getZ(), stack);
                }
            }
        }
    }

    // ------------------------------------------------------------ components (pick-block parity)

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        HopperFilterComponent carried = components.get(OukaDataComponents.HOPPER_FILTER);
        if (carried != null) {
            // An absent component keeps the current filter rather than clearing it.
            filter = carried;
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An empty filter is not written, so pick-block stacks of unfiltered hoppers carry no
        // component.
        if (!filter.isEmpty()) {
            components.set(OukaDataComponents.HOPPER_FILTER, filter);
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The filter goes with the item as a component, and the moved count is dropped from the
        // item's copy.
        output.discard(TAG_FILTER);
        output.discard(TAG_MOVED);
    }

    // --------------------------------------------------------------------------------- NBT

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // An empty buffer writes neither kind nor amount; loading then leaves it empty.
        if (!buffer.isResourceBlank()) {
            output.store(TAG_KIND, ItemVariant.CODEC, buffer.getResource());
            output.putLong(TAG_AMOUNT, buffer.getAmount());
        }
        output.store(TAG_FILTER, HopperFilterComponent.CODEC, filter);
        output.putLong(TAG_MOVED, moved);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The kind and amount, and also a single stack stored under the buffer tag.
        input.read(TAG_KIND, ItemVariant.CODEC)
                .ifPresent(kind -> buffer.setContent(kind, input.getLongOr(TAG_AMOUNT, 0)));
        input.read(TAG_BUFFER, ItemStack.OPTIONAL_CODEC)
                .ifPresent(stack -> {
                    if (!stack.isEmpty()) {
                        // A non-empty stack under the buffer tag is set after the kind and amount,
                        // so it wins when both are present.
                        buffer.setContent(stack);
                    }
                });
        filter = input.read(TAG_FILTER, HopperFilterComponent.CODEC).orElse(HopperFilterComponent.EMPTY);
        // Negative stored counts are raised to 0.
        moved = Math.max(0, input.getLongOr(TAG_MOVED, 0));
        state = HopperState.byId(input.getIntOr(TAG_STATE, HopperState.IDLE.ordinal()));
        // Clamped to the three paces the animation knows.
        pace = Math.clamp(input.getIntOr(TAG_PACE, 0), 0, 2);
    }

    // --------------------------------------------------------------------------------- sync

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the filter, state and pace go to the client; the buffer is not sent.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.store(TAG_FILTER, HopperFilterComponent.CODEC, filter);
        output.putInt(TAG_STATE, state.ordinal());
        output.putInt(TAG_PACE, pace);
        return output.buildResult();
    }

    // ---------------------------------------------------------------------------------- GeckoLib

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 3 ticks when the loop changes.
        controllers.add(new AnimationController<>("cylinder", 3,
                test -> test.setAndContinue(cylinderAnimation(pace))));
    }

    /** Which loop the cylinder should run at a given pace. */
    public static RawAnimation cylinderAnimation(int pace) {
        // Anything below 1 is idle and anything above 1 is impulse, so an out-of-range pace still
        // picks a loop.
        return pace <= 0 ? IDLE : pace == 1 ? STROKE : IMPULSE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
