/*
 * Runs one conveyor segment around a ConveyorLane, which owns all carried items. The entity picks
 * the lane speed from its block and routes items that reach the front either into the next
 * conveyor node's lane or, one at a time, into an item storage. It also exposes a one-item
 * insertion port and drops the cargo when the block is removed. Saving writes each cargo entry as
 * item, position and previous position; loading checks the list against the lane rules, repacks it
 * from the front if it fails, and leaves dropping the excess to beforeTick. The same save data is
 * sent to clients as the update tag, and the client tick advances the lane without handing
 * anything off.
 */
package com.ralvivio.v1.industry.conveyor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * コンベヤ 1 区画。運ばれる品はすべてレーンが持ち、この Entity は搬出・挿入・保存・同期を担う。
 *
 * <p>レーンの位置は [0, 64] の整数。クライアントは同じレーンを {@link #clientTick} で同じ算術により進め、
 * サーバーからの同期で置き換える。
 */
public class ConveyorBlockEntity extends BlockEntity implements ConveyorNode {
    /**
     * Key for the cargo list in both saved data and the client update tag.
     */
    private static final String TAG_CARGO = "cargo";

    // 位置は進むほど大きい整数（[0,LENGTH]）、直前位置は前ティックの位置。
    private final ConveyorLane<ItemStack> lane;
    /**
     * Insertion port used by the item storage lookup; it writes into this same lane and calls back
     * into setChanged and spill.
     */
    private final ConveyorInsertStorage insertion;
    /**
     * Last value passed to setSyncedChanges; this class only stores it.
     */
    private int syncedChanges;

    /** 保存形。previous が無い保存は 0 として読む。 */
    private record Saved(ItemStack item, int position, int previous) {
        /**
         * A missing "previous" decodes as 0, and loadAdditional then clamps it into [position -
         * speed, position], so position 40 at speed 16 gets previous 24.
         */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.CODEC.fieldOf("item").forGetter(Saved::item),
                Codec.INT.fieldOf("position").forGetter(Saved::position),
                Codec.INT.optionalFieldOf("previous", 0).forGetter(Saved::previous)
        ).apply(i, Saved::new));
    }

    /** 読み込み時にレーンに収まらなかった品。次のティックの前に地面へ放出する。 */
    private final List<ItemStack> loadOverflow = new ArrayList<>();

    public ConveyorBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.CONVEYOR, pos, state);
        // A block that is not a ConveyorBlock falls back to speed 16; a ConveyorBlock speed
        // outside 16 to 64 makes the ConveyorLane constructor throw.
        int speed = state.getBlock() instanceof ConveyorBlock belt ? belt.speed() : ConveyorLane.SPEED;
        this.lane = new ConveyorLane<>(speed);
        // The lane is built first because the port keeps a reference to this lane instance.
        this.insertion = new ConveyorInsertStorage(lane, this::setChanged, this::spill);
    }

    // --- ConveyorNode ---

    @Override
    public BlockPos nodePos() {
        return worldPosition;
    }

    @Override
    public ConveyorLane<ItemStack> lane() {
        return lane;
    }

    public Direction facing() {
        return getBlockState().getValue(ConveyorBlock.FACING);
    }

    public ConveyorShape shape() {
        return getBlockState().getValue(ConveyorBlock.SHAPE);
    }

    /** このコンベヤの搬出先の位置。 */
    public BlockPos target() {
        // ConveyorTopology resolves the exit cell from the level view, this block's coordinates,
        // the facing index and the shape's path, and returns it as an x, y, z triple.
        int[] t = ConveyorTopology.target(
                ConveyorBlock.view(level), worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                ConveyorBlock.facingIndex(facing()), shape().path());
        return new BlockPos(t[0], t[1], t[2]);
    }

    /** 搬出先（コンベヤノードがあるときだけ）。インベントリ相手は含めない。 */
    @Override
    public long[] downstream(ServerLevel level) {
        BlockPos target = target();
        // Only conveyor nodes count as downstream, so an inventory target yields an empty array.
        return ConveyorService.at(level, target) != null ? new long[] {target.asLong()} : new long[0];
    }

    /**
     * 正面に達した品を送り出す。搬出先がノードならそのレーンへ、位置と直前位置を LENGTH 分戻して渡す。
     * ノードでなければ搬出先のインベントリへ 1 個挿入する（成功したときだけ確定）。
     */
    @Override
    public boolean handOff(ServerLevel level, ConveyorLane.Cargo<ItemStack> cargo) {
        // A sealed conveyor refuses every hand-off, so its lead item stays clamped at the front.
        if (getBlockState().getValue(ConveyorBlock.SEALED)) {
            return false;
        }
        BlockPos target = target();
        ConveyorNode next = ConveyorService.at(level, target);
        if (next != null) {
            // Both positions are rebased into the next lane's frame by subtracting LENGTH: at
            // speed 24 a lead item at 72 with previous 56 arrives as overshoot 8 and previous -8,
            // and the next lane clamps both.
            return next.acceptsFrom(worldPosition)
                    && next.lane().accept(cargo.item(), cargo.position() - ConveyorLane.LENGTH,
                            cargo.previous() - ConveyorLane.LENGTH);
        }
        // インベントリへは向きの反対側の面から入る。上りスロープは下の面から入る。
        Direction side = facing().getOpposite();
        if (shape() == ConveyorShape.SLOPE_UP) {
            side = Direction.DOWN;
        }
        // An unloaded target counts as a refused hand-off, and the item stays at the front.
        if (!level.isLoaded(target)) {
            return false;
        }
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, target, side);
        if (storage != null && storage.supportsInsertion()) {
            // One item per hand-off; if the storage does not take exactly one, returning without
            // commit closes the transaction unapplied.
            try (Transaction transaction = Transaction.openOuter()) {
                long inserted = storage.insert(ItemVariant.of(cargo.item()), 1, transaction);
                if (inserted != 1) {
                    return false;
                }
                transaction.commit();
                // Marks the entity dirty because the lane removes the delivered item after this
                // returns true.
                setChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean acceptsFrom(BlockPos source) {
        // 正面（搬出先）からは受け取らない。
        return !source.equals(worldPosition.relative(facing()));
    }

    @Override
    public void beforeTick(ServerLevel level) {
        // Items that did not fit at load time are dropped here, and the list is cleared so each
        // stack is dropped once.
        if (!loadOverflow.isEmpty()) {
            for (ItemStack stack : loadOverflow) {
                spill(stack);
            }
            loadOverflow.clear();
            setChanged();
        }
    }

    @Override
    public int syncedChanges() {
        return syncedChanges;
    }

    @Override
    public void setSyncedChanges(int changes) {
        this.syncedChanges = changes;
    }

    /** 挿入専用ポート（正面と底面以外）。 */
    public Storage<ItemVariant> insertion() {
        return insertion;
    }

    private void spill(ItemStack stack) {
        // Drops the stack just above the block centre; on the client or without a level, nothing
        // happens.
        if (level != null && !level.isClientSide()) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.6, worldPosition.getZ() + 0.5, stack);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Every carried item is dropped at the block centre; on the client nothing is dropped.
        if (level instanceof ServerLevel server) {
            for (ConveyorLane.Cargo<ItemStack> cargo : lane.cargo()) {
                Containers.dropItemStack(server, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, cargo.item());
            }
        }
    }

    // --- ティッカー ---

    /** クライアント側のティック。サーバーと同じ算術で進めるが、搬出はしない。 */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ConveyorBlockEntity conveyor) {
        // The predicate always refuses, so items only advance and bunch at the front until server
        // data replaces the lane.
        conveyor.lane.tick(cargo -> false);
    }

    /** サーバーから届いた状態でレーンを置き換える。 */
    public void applySync(List<ConveyorLane.Cargo<ItemStack>> cargo) {
        // replace rejects a list that breaks the lane rules and then leaves the current cargo as
        // it is.
        lane.replace(cargo);
    }

    // --- 保存 ---

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Cargo is written front first, the order replace expects on load.
        List<Saved> saved = new ArrayList<>(lane.size());
        for (ConveyorLane.Cargo<ItemStack> cargo : lane.cargo()) {
            saved.add(new Saved(cargo.item(), cargo.position(), cargo.previous()));
        }
        output.store(TAG_CARGO, Saved.CODEC.listOf(), saved);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing data reads as an empty list, which clears the lane.
        List<Saved> saved = input.read(TAG_CARGO, Saved.CODEC.listOf()).orElse(List.of());
        List<ConveyorLane.Cargo<ItemStack>> cargo = new ArrayList<>(saved.size());
        for (Saved s : saved) {
            // Empty stacks are skipped rather than taking a slot.
            if (!s.item().isEmpty()) {
                // 直前位置は [位置 - 速度, 位置] に収める。
                cargo.add(new ConveyorLane.Cargo<>(s.item(), s.position(),
                        Math.max(s.position() - lane.speed(), Math.min(s.position(), s.previous()))));
            }
        }
        if (!lane.replace(cargo)) {
            // 容量・範囲・間隔・前進の条件を満たさなければ、正面から間隔ごとに並べ直し、収まらない分は放出する。
            List<ConveyorLane.Cargo<ItemStack>> repaired = new ArrayList<>();
            // Repacking steps down from LENGTH by SPACING, with previous equal to position: five
            // items land at 64, 48, 32 and 16, and the fifth goes to loadOverflow because CAPACITY
            // is 4.
            int position = ConveyorLane.LENGTH;
            for (ConveyorLane.Cargo<ItemStack> c : cargo) {
                if (position >= 0 && repaired.size() < ConveyorLane.CAPACITY) {
                    repaired.add(new ConveyorLane.Cargo<>(c.item(), position, position));
                    position -= ConveyorLane.SPACING;
                } else {
                    // Overflow is dropped later by beforeTick, not during loading.
                    loadOverflow.add(c.item());
                }
            }
            lane.replace(repaired);
        }
    }

    // --- 同期 ---

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag reuses saveAdditional, so clients receive the saved cargo list; encoding
        // problems are discarded.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        return output.buildResult();
    }
}
