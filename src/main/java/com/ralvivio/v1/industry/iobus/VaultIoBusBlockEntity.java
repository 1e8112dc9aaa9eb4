/*
 * Runs a server-ticked item pipe between the block behind the bus and the vault silo in front of
 * it, with no buffer of its own. Each tick resolves the silo through VaultLedger, caches a
 * VaultStorages handle and a back StorageFace, then exports or imports in one outer transaction.
 * The result picks an IoBusState, and the moving flag holds for a few ticks after the last
 * transfer. The config, cursor and lifetime count persist on disk and the config can ride on the
 * dropped item as a component. The config, state and moving are sent to the client, where the
 * GeckoLib controller picks an animation from them.
 */
package com.ralvivio.v1.industry.iobus;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.IoBusConfigComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.transfer.ItemMover;
import com.ralvivio.v1.industry.transfer.StorageFace;
import com.ralvivio.v1.industry.vault.VaultLedger;
import com.ralvivio.v1.industry.vault.VaultStorages;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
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
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The ender IO bus. No inventory, no buffer: it <b>pipes</b> – each tick it either moves items
 * between the back neighbour and the silo in front, or finds that nothing can move.
 *
 * <p>The throughput budget is 256 items per tick.
 */
public class VaultIoBusBlockEntity extends BlockEntity implements GeoBlockEntity {
    /** Ticks the moving flag stays on after the last move. */
    public static final int MOVING_HOLD_TICKS = 10;
    /** Minimum ticks between two sounds from one bus. */
    public static final int SOUND_GAP = 16;

    /**
     * Sentinel for "never happened". Callers test for it before subtracting, because now -
     * Long.MIN_VALUE overflows to a negative number that would pass any "recent" check.
     */
    static final long NEVER = Long.MIN_VALUE;

    public static final RawAnimation IDLE =
            RawAnimation.begin()
                    .thenLoop("animation.vault_io_bus.idle");
    public static final RawAnimation EXPORTING =
            RawAnimation.begin()
                    .thenLoop("animation.vault_io_bus.export");
    public static final RawAnimation IMPORTING =
            RawAnimation.begin()
                    .thenLoop("animation.vault_io_bus.import");

    private static final String TAG_CONFIG = "config";
    private static final String TAG_CURSOR = "cursor";
    private static final String TAG_MOVED = "moved";
    private static final String TAG_STATE = "state";
    private static final String TAG_MOVING = "moving";
    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);
    private IoBusConfigComponent config = IoBusConfigComponent.DEFAULT;

    /** Rotates which entry gets the budget first, so one key cannot starve the others. */
    private int cursor;
    /** Lifetime items moved; display-only. */
    private long moved;

    /** Cached silo handle, rebuilt when the silo in front changes: a lookup, not state. */
    private VaultStorages.@Nullable Handle handle;

    /**
     * Built from the back position and facing by backFace(); null until the first tick that finds
     * a silo.
     */
    private @Nullable StorageFace<ItemVariant> backFace;
    /**
     * Kept across ticks and handed to every ItemMover.move call, so whatever it records carries
     * from one import to the next.
     */
    private final ItemMover.Memory memory = new ItemMover.Memory();

    /** Set when there was something to move; reset each tick a target is found. */
    private boolean pending;
    /**
     * Game time of the last tick that moved anything; read by tick to derive the moving flag.
     */
    private long lastMoved = NEVER;
    /** Game time a sound last went out. */
    private long lastSound = NEVER;
    /** Synced status, shown to the client. */
    private IoBusState state = IoBusState.IDLE;

    /** True while the last move is recent; drives the animation controller. */
    private boolean moving;

    public VaultIoBusBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.VAULT_IO_BUS, pos, state);
    }

    public Direction facing() {
        return getBlockState().getValue(VaultIoBusBlock.FACING);
    }

    /** The silo side this bus serves. */
    public BlockPos frontPos() {
        return worldPosition.relative(facing());
    }

    public BlockPos backPos() {
        return worldPosition.relative(facing().getOpposite());
    }

    public IoBusConfigComponent config() {
        return config;
    }

    public IoBusState state() {
        return state;
    }

    public boolean moving() {
        return moving;
    }

    public long moved() {
        return moved;
    }

    /** The silo this bus serves right now, or null. */
    public VaultLedger.@Nullable Vault silo(ServerLevel level) {
        return VaultLedger.get(level).at(frontPos());
    }

    public void setConfig(IoBusConfigComponent config) {
        this.config = config;
        changed();
    }

    private void changed() {
        setChanged();
        sync();
    }

    /** Push the rendered state to the client. */
    private void sync() {
        // Only the server pushes updates. A removed entity is skipped so no update goes out for a
        // block that is gone.
        if (level instanceof ServerLevel server && !isRemoved()) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, VaultIoBusBlockEntity bus) {
        // Client ticks do nothing: all moving and state logic runs on the server, and the client
        // only receives the synced result.
        if (level instanceof ServerLevel server) {
            bus.tick(server);
        }
    }

    private void tick(ServerLevel level) {
        long now = level.getGameTime();
        long done = 0L;
        VaultLedger.Vault vault = silo(level);
        UUID id = vault == null ? null : vault.id();

        IoBusState next;
        // With no silo in front, the cached handle is dropped so a later silo gets a fresh lookup.
        if (id == null) {
            handle = null;
            next = IoBusState.NO_SILO;
        } else {
            // The handle is rebuilt only when the silo id changes, so a steady silo costs one
            // lookup in total, not one per tick.
            if (handle == null || !handle.id().equals(id)) {
                handle = VaultStorages.of(level.getServer(), id);
            }
            BlockPos back = backPos();
            // No storage behind the bus: reachable() decides between NO_TARGET, when it holds, and
            // WAITING.
            Storage<ItemVariant> target = backFace(back).find(level, true);
            if (target == null) {
                next = StorageFace.reachable(level, back, true)
                        ? IoBusState.NO_TARGET : IoBusState.WAITING;
            } else {
                // Cleared before the transfer, so FULL reflects only this tick; export and
                // importInto set it again when there was work to do.
                pending = false;
                if (config.mode() == IoBusConfigComponent.Mode.IMPORT) {
                    done = importInto(handle, target);
                } else {
                    done = export(handle, target);
                }
                // Anything moved gives MOVING. Nothing moved but pending set gives FULL, meaning
                // work existed and the other side refused it. Otherwise the state is IDLE.
                next = done > 0 ? IoBusState.MOVING
                        : (pending ? IoBusState.FULL : IoBusState.IDLE);
            }
        }

        if (done > 0) {
            lastMoved = now;
            moved += done;
            setChanged();
            // The NEVER test comes first so the first transfer always plays and the subtraction
            // never overflows. With SOUND_GAP 16, a sound at tick 100 blocks the next one until
            // tick 116. Pitch varies between 0.95 and 1.05.
            if (lastSound == NEVER || now - lastSound >= SOUND_GAP) {
                lastSound = now;
                level.playSound(null, worldPosition, OukaSounds.VAULT_IO_BUS_TRANSFER,
                        SoundSource.BLOCKS, 0.45F, 0.95F + 0.10F * level.getRandom().nextFloat());
            }
        }
        // Worked example: a last move at tick 100 keeps moving true through tick 110 and turns it
        // false at tick 111.
        boolean nowMoving = lastMoved != NEVER && now - lastMoved <= MOVING_HOLD_TICKS;
        // A block update is sent only when the state or the moving flag changes, not every tick.
        if (next != state || nowMoving != moving) {
            state = next;
            moving = nowMoving;
            sync();
        }
    }

    /** Cached back face; rebuilt when its position or side changes, not per tick. */
    private StorageFace<ItemVariant> backFace(BlockPos back) {
        Direction side = facing();
        // is() compares the cached face with the current position and side, so turning the bus
        // replaces the face.
        if (backFace == null || !backFace.is(back, side)) {
            backFace = ItemMover.face(back, side);
        }
        return backFace;
    }

    /**
     * Silo → target, entry by entry in one transaction, capped at 256 items.
     * Extracts only what inserts: a full target must not eat items (no void). Returns items moved.
     */
    private long export(VaultStorages.Handle silo, Storage<ItemVariant> target) {
        List<IoBusConfigComponent.Entry> entries = config.entries();
        int n = entries.size();
        if (n == 0) {
            return 0;
        }
        ItemVariant[] kinds = new ItemVariant[n];
        long[] surplus = new long[n];
        // Each entry's surplus is its silo amount above the entry's keep level, as computed by
        // StockKeeper.surplus. Any positive surplus marks the tick as pending.
        for (int i = 0; i < n; i++) {
            kinds[i] = entries.get(i).variant();
            surplus[i] = StockKeeper.surplus(
                    silo.inventory().amount(kinds[i]), entries.get(i).keep());
            pending |= surplus[i] > 0L;
        }
        // If nothing is in surplus, or the target takes no insertions, this returns before a
        // transaction is opened.
        if (!pending || !target.supportsInsertion()) {
            return 0;
        }
        StockKeeper.Result result;
        // Commits only when something moved. Otherwise closing the try block aborts the
        // transaction, and any nested work inside it is undone.
        try (Transaction tx = Transaction.openOuter()) {
            // distribute spreads the budget over the surplus array starting at cursor and calls
            // exportOne once per chosen index.
            result = StockKeeper.distribute(StockKeeper.BUDGET, surplus, cursor,
                    (i, max) -> exportOne(silo, target, kinds[i], max, tx));
            if (result.total() > 0) {
                tx.commit();
            }
        }
        // The cursor is saved only when it actually advances, so a stalled bus does not mark the
        // chunk dirty every tick.
        if (result.nextCursor() != cursor) {
            cursor = result.nextCursor();
            setChanged();
        }
        return result.total();
    }

    /**
     * One key, nested: the target's acceptance bounds the extraction, and if the silo cannot
     * supply all of it, the nested transaction rolls back and nothing moves.
     */
    static long exportOne(VaultStorages.Handle silo, Storage<ItemVariant> target,
                          ItemVariant kind, long max, TransactionContext tx) {
        try (Transaction one = tx.openNested()) {
            // Inserting first lets the target's capacity set the amount. Extracting afterwards in
            // the same nested transaction means a full target never causes items to leave the
            // silo.
            long inserted = target.insert(kind, max, one);
            if (inserted <= 0) {
                return 0;
            }
            long extracted = silo.storage().extract(kind, inserted, one);
            // Returning without commit rolls back the nested transaction when it closes, so the
            // insert is undone too.
            if (extracted != inserted) {
                return 0;
            }
            one.commit();
            return inserted;
        }
    }

    /** Source → silo: pull whatever the silo accepts, capped at 256 items. */
    private long importInto(VaultStorages.Handle silo, Storage<ItemVariant> source) {
        // The filter accepts every variant, so any item in the source counts as something to
        // import.
        if (!source.supportsExtraction() || !ItemMover.hasAny(source, v -> true)) {
            return 0;
        }
        pending = true; // an import bus refused by a full silo is "full", not "nothing to do"
        try (Transaction tx = Transaction.openOuter()) {
            // Moves every variant from the source into the silo storage, limited by the budget and
            // guided by memory.
            long done = ItemMover.move(source, silo.storage(), v -> true, StockKeeper.BUDGET, tx, memory);
            if (done > 0) {
                tx.commit();
            }
            return done;
        }
    }

    /** Status line: state, mode, entry count and items moved. */
    public Component status() {
        return Component.translatable("ouka.vault_io_bus.status",
                Component.translatable(state.key()),
                Component.translatable(config.mode().key()),
                config.entries().size(),
                moved);
    }

    /**
     * Without a silo in front, the player gets an overlay message and no menu opens.
     */
    public void openMenu(ServerLevel level, ServerPlayer player) {
        VaultLedger.Vault vault = silo(level);
        if (vault == null) {
            player.sendOverlayMessage(Component.translatable("ouka.vault_io_bus.no_silo"));
            return;
        }
        VaultStorages.Handle silo = VaultStorages.of(level.getServer(), vault.id());
        BlockPos pos = worldPosition;
        // The opening data sends this position and the silo id to the client. The server menu is
        // built from the handle resolved above.
        player.openMenu(new ExtendedMenuProvider<IoBusMenu.OpenData>() {
            @Override
            public IoBusMenu.OpenData getScreenOpeningData(ServerPlayer p) {
                return new IoBusMenu.OpenData(pos, vault.id());
            }

            @Override
            public Component getDisplayName() {
                return Component.translatable("container.ouka.vault_io_bus");
            }

            @Override
            public AbstractContainerMenu createMenu(
                    int containerId, Inventory inventory, Player p) {
                return IoBusMenu.server(containerId, player, pos, silo);
            }
        });
        // The silo is watched only if the player's open menu really is this bus's IoBusMenu
        // afterwards, so a menu that failed to open or was replaced registers no watcher.
        if (player.containerMenu instanceof IoBusMenu menu
                && menu.pos().equals(pos)) {
            VaultStorages.watch(silo, menu, player);
        }
    }

    // --- persistence ---

    @Override
    protected void applyImplicitComponents(
            DataComponentGetter components) {
        // A bus placed from an item carrying IO_BUS_CONFIG takes that config. Without it, the
        // current config stays.
        super.applyImplicitComponents(components);
        IoBusConfigComponent carried = components.get(OukaDataComponents.IO_BUS_CONFIG);
        if (carried != null) {
            config = carried;
        }
    }

    @Override
    protected void collectImplicitComponents(
            DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only non-default settings are written to the item, so a default bus drops as an item
        // without the component.
        if (!config.defaultSettings()) {
            components.set(OukaDataComponents.IO_BUS_CONFIG, config);
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // These keys are stripped from block data copied into an item; the config travels as the
        // component instead, and cursor and moved stay behind.
        output.discard(TAG_CONFIG);
        output.discard(TAG_CURSOR);
        output.discard(TAG_MOVED);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // State and moving are not written here; they are rebuilt by the next server tick.
        output.store(TAG_CONFIG, IoBusConfigComponent.CODEC, config);
        output.putInt(TAG_CURSOR, cursor);
        output.putLong(TAG_MOVED, moved);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing or undecodable config falls back to DEFAULT. Negative cursor or moved values are
        // clamped to zero.
        config = input.read(TAG_CONFIG, IoBusConfigComponent.CODEC)
                .orElse(IoBusConfigComponent.DEFAULT);
        cursor = Math.max(0, input.getIntOr(TAG_CURSOR, 0));
        moved = Math.max(0L, input.getLongOr(TAG_MOVED, 0L));
        // TAG_STATE and TAG_MOVING are written only by getUpdateTag, so they arrive with client
        // updates. A load from disk finds neither and falls back to IDLE and false.
        state = IoBusState.byId(input.getIntOr(TAG_STATE, IoBusState.IDLE.ordinal()));
        moving = input.getBooleanOr(TAG_MOVING, false);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag, which holds only what the client
        // renders.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.store(TAG_CONFIG, IoBusConfigComponent.CODEC, config);
        output.putInt(TAG_STATE, state.ordinal());
        output.putBoolean(TAG_MOVING, moving);
        return output.buildResult();
    }

    @Override
    public void registerControllers(
            AnimatableManager.ControllerRegistrar controllers) {
        // The controller reads moving and mode as synced from the server: idle when not moving,
        // otherwise the import or export loop for the current mode.
        controllers.add(new AnimationController<VaultIoBusBlockEntity>(
                "bus", 4, test -> test.setAndContinue(!moving
                ? IDLE
                : config.mode() == IoBusConfigComponent.Mode.IMPORT
                        ? IMPORTING : EXPORTING)));
    }

    @Override
    public AnimatableInstanceCache
            getAnimatableInstanceCache() {
        return cache;
    }
}
