package com.ralvivio.v1.industry.silo;

import com.ralvivio.v1.common.net.SiloActionPayload;
import com.ralvivio.v1.common.net.SiloEntriesPayload;
import com.ralvivio.v1.common.net.SiloStatePayload;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaMenus;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.PlayerInventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The menu of a subspace silo: the player's own inventory slots (the first 36 slots) plus
 * server-side actions on the silo's storage. The client keeps a mirror of the contents, the manual
 * order and the player's sort, filled by payloads; only the server holds a storage handle, and
 * every action is checked in {@link #handle}. It can be opened at the controller or, through the
 * player's link, from anywhere.
 */
public class SubspaceSiloMenu extends AbstractContainerMenu {

    /** Player inventory top-left, for the screen's layout. */
    public static final int INVENTORY_X = 19;
    /**
     * Main rows sit at y 141, 159 and 177. The hotbar sits 58 below the top, at 199, leaving a
     * 4-pixel gap.
     */
    public static final int INVENTORY_Y = 141;

    private final BlockPos controller;
    private final UUID silo;
    private final @Nullable ServerPlayer player;
    private final @Nullable ServerLevel level;
    private final SiloStorages.@Nullable Handle handle;

    /** Client-side mirror of the contents, the manual order and the view state. */
    private final SiloInventory<ItemVariant> mirror = new SiloInventory<>();
    private final List<ItemVariant> manual = new ArrayList<>();
    private SiloSort sort = SiloSort.COUNT;
    private boolean reversed;
    private boolean formed = true;
    /**
     * Never reset; only its change matters.
     */
    private int version;

    public record OpenData(BlockPos controller, UUID silo) {
        public static final StreamCodec<ByteBuf, OpenData> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenData::controller,
                UUIDUtil.STREAM_CODEC, OpenData::silo,
                OpenData::new);
    }

    /** Client-side construction from the menu's open data. */
    public SubspaceSiloMenu(int containerId, Inventory inventory, OpenData data) {
        // The client gets no player, level or handle, and a null handle marks the client side
        // throughout.
        this(containerId, inventory, data.controller(), data.silo(), null, null, null);
    }

    private SubspaceSiloMenu(int containerId, Inventory inventory, BlockPos controller, UUID silo,
            @Nullable ServerPlayer player, @Nullable ServerLevel level, SiloStorages.@Nullable Handle handle) {
        super(OukaMenus.SUBSPACE_SILO, containerId);
        this.controller = controller;
        this.silo = silo;
        this.player = player;
        this.level = level;
        this.handle = handle;
        // Slots 0..26 are the main rows (inventory 9..35), 27..35 the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // For example, row 1, column 2 is inventory slot 20, drawn at x 55, y 159.
                addSlot(new Slot(inventory, 9 + row * 9 + column, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar: inventory slots 0 to 8 become menu slots 27 to 35.
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, INVENTORY_Y + 58));
        }
    }

    /** Opens the silo of the player's link, if it is formed and its controller loaded. */
    public static void openLinked(ServerPlayer player) {
        SiloLink link = player.getAttached(OukaAttachments.SUBSPACE_SILO_LINK);
        ServerLevel level = link == null ? null : player.level().getServer().getLevel(link.dimension());
        // A null link leaves the level null, so link is never dereferenced here. The loaded check
        // keeps a remote open from loading the controller's chunk.
        if (level == null || !level.isLoaded(link.controller())) {
            return;
        }
        SiloLedger.Silo silo = SiloLedger.get(level).byController(link.controller());
        // The id must match, so a link to a silo that was re-formed under another id opens
        // nothing.
        if (silo != null && silo.id().equals(link.silo())) {
            open(player, level, silo);
        }
    }

    /** Opens the menu of a formed silo and starts sending it the silo's contents. */
    static void open(ServerPlayer player, ServerLevel level, SiloLedger.Silo silo) {
        // Fetched before opening, so the created menu and the watch check below hold the same
        // handle.
        SiloStorages.Handle handle = SiloStorages.of(level.getServer(), silo.id());
        player.openMenu(new ExtendedMenuProvider<OpenData>() {
            @Override
            public OpenData getScreenOpeningData(ServerPlayer opener) {
                return new OpenData(silo.controller(), silo.id());
            }

            @Override
            public Component getDisplayName() {
                return Component.translatable("container.ouka.subspace_silo");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                return new SubspaceSiloMenu(containerId, inventory, silo.controller(), silo.id(), player, level, handle);
            }
        });
        // The watch only starts if the opened menu is the one just created for this handle;
        // otherwise nothing is sent.
        if (player.containerMenu instanceof SubspaceSiloMenu menu && menu.handle == handle) {
            SiloStorages.watch(handle, menu, player);
        }
    }

    public BlockPos controller() {
        return controller;
    }

    public UUID silo() {
        return silo;
    }

    public int containerId() {
        return containerId;
    }

    @Nullable ServerPlayer player() {
        return player;
    }

    // ---- client mirror ----------------------------------------------------

    public SiloInventory<ItemVariant> mirror() {
        return mirror;
    }

    public List<ItemVariant> manual() {
        return manual;
    }

    public SiloSort sort() {
        return sort;
    }

    public boolean reversed() {
        return reversed;
    }

    public boolean formed() {
        return formed;
    }

    /** Bumped by every payload applied, so the screen knows to re-sort. */
    public int version() {
        return version;
    }

    public void acceptEntries(boolean reset, List<SiloEntriesPayload.Entry> entries) {
        if (reset) {
            // Existing kinds are zeroed instead of the mirror being replaced.
            for (ItemVariant key : mirror.keys()) {
                mirror.set(key, 0, 0);
            }
        }
        for (SiloEntriesPayload.Entry entry : entries) {
            mirror.set(entry.variant(), entry.count(), entry.touched());
        }
        version++;
    }

    public void acceptManual(boolean reset, List<ItemVariant> order) {
        if (reset) {
            manual.clear();
        }
        manual.addAll(order);
        version++;
    }

    public void acceptState(int sort, boolean reversed, boolean formed) {
        SiloSort[] sorts = SiloSort.values();
        // Unknown modes fall back to the first.
        this.sort = sort >= 0 && sort < sorts.length ? sorts[sort] : sorts[0];
        this.reversed = reversed;
        this.formed = formed;
        version++;
    }

    // ---- lifetime -----------------------------------------------------------

    @Override
    public boolean stillValid(Player player) {
        if (handle == null) {
            return true; // client side: the server closes the menu
        }
        // The silo must still be formed under this id at this controller.
        SiloLedger.Silo formedSilo = SiloLedger.get(level).byController(controller);
        // Runs on the server only; a non-null handle always comes with a level.
        return formedSilo != null && formedSilo.id().equals(silo);
    }

    /** Shift-click moves the slot's stack into the silo; whatever is refused stays. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click works on the server only, and only for a valid slot index.
        if (handle != null && index >= 0 && index < slots.size()) {
            put(slots.get(index));
        }
        // Returning EMPTY ends vanilla's repeated shift-click after one pass.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (handle != null) {
            // Unwatched so the flush stops sending to a closed menu.
            SiloStorages.unwatch(handle, this);
        }
    }

    // ---- actions --------------------------------------------------------------

    /**
     * Applies a client's silo action on the server; false when the action is rejected or changes
     * nothing.
     */
    public boolean handle(SiloActionPayload action) {
        // A payload meant for an earlier menu id, or for a silo that has since unformed, is
        // rejected.
        if (handle == null || action.containerId() != containerId || !stillValid(player)) {
            return false;
        }
        ItemVariant variant = action.variant();
        boolean done = switch (action.action()) {
            // Takes up to one full stack; a blank variant is refused.
            case TAKE_TO_CURSOR -> !variant.isBlank() && takeToCursor(variant, variant.toStack().getMaxStackSize());
            case TAKE_ONE_TO_CURSOR -> !variant.isBlank() && takeToCursor(variant, 1);
            case TAKE_TO_INVENTORY -> !variant.isBlank() && takeToInventory(variant);
            case PUT_CURSOR -> putCursor();
            // The amount field carries the slot index here.
            case PUT_SLOT -> action.amount() >= 0 && action.amount() < slots.size() && put(slots.get(action.amount()));
            case PUT_ALL_INVENTORY -> putAllMatching();
            case SET_SORT -> setSort(action.amount());
            case MOVE_MANUAL -> moveManual(variant, action.other());
        };
        // Syncs the player slots and the cursor that the action changed.
        broadcastChanges();
        return done;
    }

    private boolean takeToCursor(ItemVariant variant, int max) {
        ItemStack carried = getCarried();
        int limit = variant.toStack().getMaxStackSize();
        // A cursor holding a different item has no room.
        int room = carried.isEmpty() ? limit : (variant.matches(carried) ? limit - carried.getCount() : 0);
        int want = Math.min(max, room);
        if (want <= 0) {
            return false;
        }
        try (Transaction tx = Transaction.openOuter()) {
            long taken = handle.storage().extract(variant, want, tx);
            tx.commit();
            if (taken <= 0) {
                return false;
            }
            // taken is at most want, which is at most room, so the cast fits and the cursor never
            // exceeds its max stack size.
            setCarried(carried.isEmpty() ? variant.toStack((int) taken)
                    : carried.copyWithCount(carried.getCount() + (int) taken));
        }
        return true;
    }

    private boolean takeToInventory(ItemVariant variant) {
        try (Transaction tx = Transaction.openOuter()) {
            // Moves one stack at most, and only what the inventory can hold.
            long moved = StorageUtil.move(handle.storage(), PlayerInventoryStorage.of(player),
                    variant::equals, variant.toStack().getMaxStackSize(), tx);
            tx.commit();
            return moved > 0;
        }
    }

    private boolean putCursor() {
        ItemStack carried = getCarried();
        long accepted = insert(carried);
        if (accepted > 0) {
            // insert shrank the carried stack in place; setting it again makes the change visible,
            // using EMPTY once it is empty.
            setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        }
        return accepted > 0;
    }

    private boolean put(Slot slot) {
        if (insert(slot.getItem()) <= 0) {
            return false;
        }
        // Marks the slot, because its stack was shrunk in place.
        slot.setChanged();
        return true;
    }

    /** Every inventory stack of a kind the silo already holds goes in. */
    private boolean putAllMatching() {
        boolean any = false;
        for (Slot slot : slots) {
            ItemStack stack = slot.getItem();
            // Covers all 36 slots, hotbar included, but only kinds the silo already holds.
            if (!stack.isEmpty() && handle.inventory().amount(ItemVariant.of(stack)) > 0) {
                any |= put(slot);
            }
        }
        return any;
    }

    /** Inserts the stack into the silo, shrinking it by what was taken. */
    private long insert(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        try (Transaction tx = Transaction.openOuter()) {
            long accepted = handle.storage().insert(ItemVariant.of(stack), stack.getCount(), tx);
            tx.commit();
            // accepted is at most the stack's count, so the cast fits.
            stack.shrink((int) accepted);
            return accepted;
        }
    }

    /** The amount packs the sort ordinal with reversal as a +256 flag. */
    private boolean setSort(int packed) {
        // For example, 258 means ordinal 2 reversed and 2 means ordinal 2 in order. Any value of
        // 256 or more counts as reversed.
        int ordinal = packed & 0xFF;
        if (ordinal >= SiloSort.values().length) {
            return false;
        }
        SiloData.Pref pref = new SiloData.Pref(ordinal, packed >= 256);
        handle.data().setPref(player.getUUID(), pref);
        // Preferences are per player, so only the requesting player is told.
        ServerPlayNetworking.send(player, new SiloStatePayload(containerId, pref.sort(), pref.reversed(), handle.data().formed()));
        return true;
    }

    /** Moves {@code from} to where {@code to} stands in the manual order, and resends the order. */
    private boolean moveManual(ItemVariant from, ItemVariant to) {
        if (from.isBlank() || to.isBlank() || from.equals(to)) {
            return false;
        }
        List<ItemVariant> order = handle.data().manual();
        // Kinds the order has not seen yet join it at the end.
        for (ItemVariant key : handle.inventory().keys()) {
            if (!order.contains(key)) {
                order.add(key);
            }
        }
        // The index of to is read before from is removed. In [A,B,C,D], moving A to C gives
        // [B,C,A,D], and moving D to B gives [A,D,B,C].
        int at = order.indexOf(to);
        // Both kinds must appear in the order; otherwise nothing moves.
        if (!order.remove(from) || at < 0) {
            return false;
        }
        order.add(Math.min(at, order.size()), from);
        handle.data().setManual(order);
        // Every watcher of the silo, this menu included, gets the full order again as a reset.
        for (SubspaceSiloMenu watcher : handle.watchers) {
            SiloStorages.sendManual(handle, watcher, watcher.player);
        }
        return true;
    }
}
