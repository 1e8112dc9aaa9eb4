/*
 * Serves a vault screen for one player. It always holds the player's 27 main and 9 hotbar slots.
 * On the server it also holds a storage handle: each client action payload goes through handle,
 * which moves items between cursor, player inventory and vault, each in its own outer transaction
 * committed at once. On the client the player and handle are null, and the menu only mirrors the
 * vault's contents in a VaultEntryList fed by acceptEntries; entriesVersion lets the screen notice
 * each new frame. stillValid rechecks the ledger and reach, handle runs that check before every
 * action, and removed unregisters the menu as a watcher.
 */
package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.common.net.VaultActionPayload;
import com.ralvivio.v1.common.net.VaultEntriesPayload;
import com.ralvivio.v1.common.registry.OukaMenus;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.PlayerInventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The menu of a vault: the player's own inventory slots plus server-side actions on
 * the vault's storage. Carries just the controller pos and the vault id; only the
 * server holds a storage handle, and every action is checked in {@link #handle}.
 */
public class VaultMenu extends AbstractContainerMenu implements VaultWatcher, VaultEntriesView {

    /** Reach limit in blocks, from the player's eyes to the controller's centre. */
    public static final double REACH = 8.0;

    /** Player inventory top-left, for the screen's layout. */
    public static final int INVENTORY_X = 8;

    /**
     * The main grid rows sit at y 157, 175 and 193, and the hotbar at 157 + 58 = 215, which leaves
     * a 4-pixel gap below the third row.
     */
    public static final int INVENTORY_Y = 157;

    private final BlockPos controller;

    private final UUID vault;

    private final ServerPlayer player;

    /**
     * Null on the client. stillValid, quickMoveStack, removed and handle all use this null check
     * to tell client from server.
     */
    private final VaultStorages.Handle handle;
    public record OpenData(BlockPos controller, UUID vault) {

        /**
         * Writes the controller pos, then the vault id. The client constructor rebuilds the menu
         * from this pair.
         */
        public static final StreamCodec<ByteBuf, OpenData> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenData::controller,
                UUIDUtil.STREAM_CODEC, OpenData::vault,
                OpenData::new);
    }

    /** Client-side mirror of the vault contents, filled by entry payloads. */
    private final VaultEntryList entries = new VaultEntryList();

    /** Client-side construction from the menu's open data. */
    public VaultMenu(int containerId, Inventory inventory, OpenData data) {
        // No player and no handle, so every server-only path below returns early.
        this(containerId, inventory, data.controller(), data.vault(), null, null);
    }

    /** Server-side construction with a resolved storage handle. */
    public static VaultMenu server(int containerId, Inventory inventory, ServerPlayer player,
                                   BlockPos controller, VaultStorages.Handle handle) {
        // The vault id comes from the handle, so stillValid compares the ledger's current vault
        // against the storage this menu really writes to.
        return new VaultMenu(containerId, inventory, controller, handle.id(), player, handle);
    }

    private VaultMenu(int containerId, Inventory inventory, BlockPos controller, UUID vault,
                      ServerPlayer player, VaultStorages.Handle handle) {
        super(OukaMenus.VAULT, containerId);
        this.controller = controller;
        this.vault = vault;
        this.player = player;
        this.handle = handle;

        // The player's own 3x9 + hotbar.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 form the main grid. For example, row 1, column 2 maps
                // to index 20, drawn at x = 8 + 36 = 44 and y = 157 + 18 = 175.
                addSlot(new Slot(inventory, 9 + row * 9 + column,
                        INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Inventory indices 0 to 8 are the hotbar.
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, INVENTORY_Y + 58));
        }
    }

    public BlockPos controller() {
        return controller;
    }

    public UUID vault() {
        return vault;
    }

    @Override
    public ServerPlayer player() {
        return player;
    }

    @Override
    public int containerId() {
        return containerId;
    }

    @Override
    public void acceptEntries(boolean reset, List<VaultEntriesPayload.Entry> part) {
        entries.accept(reset, part);
    }

    @Override
    public Map<ItemVariant, Long> entries() {
        return entries.view();
    }

    @Override
    public int entriesVersion() {
        return entries.version();
    }

    // ---- lifetime -------------------------------------------------------

    @Override
    public boolean stillValid(Player player) {
        if (handle == null) {
            return true; // client side: no handle
        }
        // The ledger is per ServerLevel, so a player outside one can't be validated.
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // Rechecked against the ledger on every call, so a vault that was unformed or
        // replaced by another closes the menu.
        VaultLedger.Vault formed = VaultLedger.get(level).byController(controller);
        // Compares squared distances, so the limit is 64 square blocks. The eyes must be within 8
        // blocks of the controller's centre.
        return formed != null
                && formed.id().equals(vault)
                && player.getEyePosition().distanceToSqr(Vec3.atCenterOf(controller)) <= REACH * REACH;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Every slot belongs to the player, so a shift-click can only push items into the vault,
        // never pull them out.
        if (handle == null || index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Moves the slot's stack into the vault; whatever isn't accepted stays in the slot.
        try (Transaction tx = Transaction.openOuter()) {
            // The vault may accept fewer items than the stack holds when it nears capacity. The
            // rest stays in the slot.
            long accepted = handle.storage().insert(ItemVariant.of(stack), stack.getCount(), tx);
            tx.commit();
            if (accepted > 0) {
                // accepted never exceeds the stack's count, because that count is the insert
                // limit, so the int cast cannot overflow.
                stack.shrink((int) accepted);
                slot.setChanged();
            }
        }
        // Returning EMPTY every time means the caller never repeats the quick move.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (handle != null) {
            // Stops this menu from receiving further vault updates once it closes.
            VaultStorages.unwatch(handle, this);
        }
    }

    // ---- actions -------------------------------------------------------

    /**
     * Applies a client's vault action on the server. Amounts are clamped to [1, 64];
     * returns false when the action is rejected or moves nothing.
     */
    public boolean handle(VaultActionPayload action) {
        // A payload whose container id doesn't match comes from another menu and is ignored. The
        // validity check also rejects actions after the vault is unformed or the player walks out
        // of reach.
        if (handle == null || action.containerId() != containerId || !stillValid(player)) {
            return false;
        }
        // Out-of-range requests are pulled into the range: 0 becomes 1 and 200 becomes 64.
        int amount = Math.clamp(action.amount(), 1, 64);
        ItemStack carried = getCarried();
        switch (action.action()) {
            case TAKE_TO_CURSOR -> {
                ItemVariant variant = action.variant();
                if (variant.isBlank()) {
                    return false;
                }
                int limit = variant.toStack().getMaxStackSize();
                // An empty cursor can take a full stack. A cursor holding 60 of the same item with
                // a limit of 64 can take 4. A cursor holding a different item can take nothing.
                int room = carried.isEmpty() ? limit : (variant.matches(carried) ? limit - carried.getCount() : 0);
                int want = Math.min(amount, room);
                if (want <= 0) {
                    return false;
                }
                try (Transaction tx = Transaction.openOuter()) {
                    long taken = handle.storage().extract(variant, want, tx);
                    tx.commit();
                    if (taken <= 0) {
                        return false;
                    }
                    // Either starts a new cursor stack or replaces it with a grown copy. taken is
                    // at most want, so the count stays within the stack limit.
                    setCarried(carried.isEmpty() ? variant.toStack((int) taken)
                            : carried.copyWithCount(carried.getCount() + (int) taken));
                }
            }
            case TAKE_TO_INVENTORY -> {
                ItemVariant variant = action.variant();
                if (variant.isBlank()) {
                    return false;
                }
                // Caps one move at a single stack's size, even if the player's inventory has room
                // for more.
                int want = Math.min(amount, variant.toStack().getMaxStackSize());
                try (Transaction tx = Transaction.openOuter()) {
                    // Moves only what the inventory can hold.
                    long moved = StorageUtil.move(handle.storage(), PlayerInventoryStorage.of(player),
                            variant::equals, want, tx);
                    tx.commit();
                    if (moved <= 0) {
                        return false;
                    }
                }
            }
            case PUT_CURSOR, PUT_ONE_FROM_CURSOR -> {
                if (carried.isEmpty()) {
                    return false;
                }
                // PUT_CURSOR offers the whole carried stack. PUT_ONE_FROM_CURSOR offers a single
                // item.
                int want = action.action() == VaultActionPayload.Action.PUT_CURSOR ? carried.getCount() : 1;
                try (Transaction tx = Transaction.openOuter()) {
                    long accepted = handle.storage().insert(ItemVariant.of(carried), want, tx);
                    tx.commit();
                    if (accepted <= 0) {
                        return false;
                    }
                    // Shrinks the cursor by what the vault accepted. A partly accepted stack stays
                    // on the cursor.
                    carried.shrink((int) accepted);
                    setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
                }
            }
        }
        // Sends the changed slots and cursor to the client.
        broadcastChanges();
        return true;
    }
}
