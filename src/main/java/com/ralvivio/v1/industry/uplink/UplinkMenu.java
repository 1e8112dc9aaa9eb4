/*
 * A container menu for the remote vault terminal whose only slots are the player's 27
 * main-inventory slots followed by the 9 hotbar slots. Vault contents are never slots; they are a
 * VaultEntryList snapshot filled through acceptEntries. The client copy has no player or handle
 * and only shows that snapshot, while the server copy holds a VaultStorages handle and does every
 * transfer inside a Fabric transaction. Clicks on vault entries arrive through handle, which
 * checks the container id and stillValid before dispatching, and shift-clicks arrive through
 * quickMoveStack. Successful changes play a throttled transfer sound, and removed unregisters the
 * menu as a watcher.
 */
package com.ralvivio.v1.industry.uplink;

import com.ralvivio.v1.common.component.UplinkBindingComponent;
import com.ralvivio.v1.common.net.UplinkActionPayload;
import com.ralvivio.v1.common.net.VaultEntriesPayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.common.SoundGap;
import com.ralvivio.v1.industry.vault.VaultEntriesView;
import com.ralvivio.v1.industry.vault.VaultEntryList;
import com.ralvivio.v1.industry.vault.VaultStorages;
import com.ralvivio.v1.industry.vault.VaultWatcher;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.PlayerInventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** 次元互联终端菜单：槽位只有玩家背包与快捷栏，库存条目以 VaultEntryList 快照呈现；服务端持有 handle 执行存取。 */
public class UplinkMenu extends AbstractContainerMenu implements VaultWatcher, VaultEntriesView {
    /**
     * Pixel origin of the main inventory grid; the constructor draws the hotbar 58 pixels below
     * it.
     */
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 152;
    /**
     * Minimum number of game ticks between two transfer sounds, passed to SoundGap.due.
     */
    public static final int TRANSFER_GAP = 4;

    /** 整排存入的背包槽范围（不含快捷栏）。 */
    public static final int DEPOSIT_FROM = 9;
    /**
     * Exclusive bound, so deposits cover inventory indices 9 to 35 (the 27 main slots) and leave
     * hotbar indices 0–8 alone.
     */
    public static final int DEPOSIT_TO = 36;

    private final UplinkBindingComponent binding;
    private final @Nullable ServerPlayer player;
    private final VaultStorages.@Nullable Handle handle;
    private final VaultEntryList entries = new VaultEntryList();
    /**
     * Game time of the last transfer sound played; Long.MIN_VALUE marks that none has played yet.
     */
    private long lastTransfer = Long.MIN_VALUE;

    /** 客户端：无 handle，只读快照。*/
    public UplinkMenu(int id, Inventory inventory, UplinkBindingComponent binding) {
        this(id, inventory, binding, null, null);
    }

    /** 服务端：带玩家与库存 handle。*/
    public static UplinkMenu server(int id, Inventory inventory, ServerPlayer player,
                                    UplinkBindingComponent binding, VaultStorages.Handle handle) {
        return new UplinkMenu(id, inventory, binding, player, handle);
    }

    private UplinkMenu(int id, Inventory inventory, UplinkBindingComponent binding,
                       @Nullable ServerPlayer player, VaultStorages.@Nullable Handle handle) {
        super(OukaMenus.DIMENSIONAL_UPLINK_PDA, id);
        this.binding = binding;
        this.player = player;
        this.handle = handle;
        // Menu slots 0–26 map row by row to inventory indices 9–35; for example, row 1, column 2
        // is inventory index 20, drawn at (44, 170).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, INVENTORY_X + column * 18,
                        INVENTORY_Y + row * 18));
            }
        }
        // Menu slots 27–35 are the hotbar, inventory indices 0–8, in one row at y 210.
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18,
                    INVENTORY_Y + 58));
        }
    }

    public UplinkBindingComponent binding() {
        return binding;
    }

    public int containerId() {
        return containerId;
    }

    /**
     * Null on the client copy.
     */
    public ServerPlayer player() {
        return player;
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

    /** 客户端恒有效；服务端要求玩家存活、手持同一绑定的 PDA，且库仍可解析。*/
    @Override
    public boolean stillValid(Player player) {
        // The client copy has no handle and always reports valid, so validity is decided only by
        // the server copy.
        if (handle == null) {
            return true;
        }
        // The server menu is invalid once the player dies, no longer holds a PDA with an equal
        // binding in either hand, or the binding no longer resolves to a vault.
        return player.isAlive() && player instanceof ServerPlayer serverPlayer
                && Uplinks.holds(player, binding) && Uplinks.resolve(serverPlayer.level().getServer(), binding) != null;
    }

    /** PDA 本身不得存入库。*/
    static boolean keepsOut(ItemStack stack) {
        return stack.is(OukaItems.DIMENSIONAL_UPLINK_PDA);
    }

    /** Shift 点击只把该槽整叠存入库，从不移入其他槽。*/
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Always returns EMPTY, so no stack is ever reported as moved into another slot; only the
        // server copy, which has a handle, deposits anything.
        if (handle == null || index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty() || keepsOut(stack)) {
            return ItemStack.EMPTY;
        }
        // insert shrinks the slot's own stack by the accepted count, so after a partial insert the
        // remainder stays in the slot.
        if (insert(stack, stack.getCount()) > 0) {
            slot.setChanged();
            transferred();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (handle != null) {
            // Pairs with the VaultStorages.watch call in Uplinks.open; only the server copy was
            // registered.
            VaultStorages.unwatch(handle, this);
        }
    }

    /** 存入库：返回实收个数并从原 stack 扣除。*/
    private long insert(ItemStack stack, int want) {
        if (handle == null || stack.isEmpty() || want <= 0) {
            return 0;
        }
        // The request is capped at the stack's count, and the stack is shrunk only after the
        // commit, so the vault and the stack change together. For example, if the storage accepts
        // 40 of a 64 stack, 40 is committed and 24 are left. If nothing is accepted, the
        // transaction closes without a commit.
        try (Transaction tx = Transaction.openOuter()) {
            long inserted = handle.storage().insert(ItemVariant.of(stack), Math.min(want, stack.getCount()), tx);
            if (inserted <= 0) {
                return 0;
            }
            tx.commit();
            stack.shrink((int) inserted);
            return inserted;
        }
    }

    /** 搬运音效，按 TRANSFER_GAP 刻节流。*/
    private void transferred() {
        if (player == null) {
            return;
        }
        // Game time is used so the gap counts ticks; the pitch varies randomly within [0.9, 1.1).
        long now = player.level().getGameTime();
        if (SoundGap.due(lastTransfer, now, TRANSFER_GAP)) {
            lastTransfer = now;
            OukaSounds.toPlayer(player, OukaSounds.UI_UPLINK_TRANSFER, SoundSource.PLAYERS, 0.6f,
                    0.9f + 0.2f * player.getRandom().nextFloat());
        }
    }

    /** 服务端处理客户端动作包；返回是否有改动。*/
    public boolean handle(UplinkActionPayload payload) {
        var action = UplinkActionPayload.Action.byId(payload.action());
        // An unknown action id gives null and is rejected, as is a payload for another container
        // id or a menu that fails stillValid.
        if (handle == null || player == null || action == null
                || payload.containerId() != containerId || !stillValid(player)) {
            return false;
        }
        boolean changed = switch (action) {
            case TAKE_STACK, TAKE_ONE -> takeToCursor(payload.variant(), action == UplinkActionPayload.Action.TAKE_ONE);
            case TAKE_TO_INVENTORY -> takeToInventory(payload.variant());
            case PUT_CURSOR -> putCursor();
            case DEPOSIT_INVENTORY -> depositInventory();
        };
        // Only a real change resyncs the menu to the client and plays the sound.
        if (changed) {
            broadcastChanges();
            transferred();
        }
        return changed;
    }

    /** 从库取到鼠标：one 时只取一个；可与同种鼠标物合并，不同种或已满则拒。*/
    private boolean takeToCursor(ItemVariant variant, boolean one) {
        if (variant.isBlank()) {
            return false;
        }
        ItemStack carried = getCarried();
        int max = variant.toStack().getMaxStackSize();
        // limit is how many more items fit in the cursor: a full stack when the cursor is empty,
        // the remaining room when it holds the same variant, and zero for a different item. For
        // example, holding 60 of a 64-stack item leaves 4, so TAKE_STACK asks for 4 and TAKE_ONE
        // asks for 1.
        int limit = carried.isEmpty() ? max : (variant.matches(carried) ? max - carried.getCount() : 0);
        int want = Math.min(one ? 1 : max, limit);
        if (want <= 0) {
            return false;
        }
        try (Transaction tx = Transaction.openOuter()) {
            long taken = handle.storage().extract(variant, want, tx);
            if (taken <= 0) {
                return false;
            }
            tx.commit();
            // The cursor stack is replaced rather than grown in place: it becomes a copy of the
            // held stack with its count raised by the amount extracted.
            setCarried(carried.isEmpty() ? variant.toStack((int) taken)
                    : carried.copyWithCount(carried.getCount() + (int) taken));
        }
        return true;
    }

    /** 最多一叠从库移入玩家背包。*/
    private boolean takeToInventory(ItemVariant variant) {
        if (variant.isBlank()) {
            return false;
        }
        int max = variant.toStack().getMaxStackSize();
        try (Transaction tx = Transaction.openOuter()) {
            // StorageUtil.move extracts from the vault and inserts into the player's inventory in
            // one transaction. It matches only this variant, moves at most one stack size, and the
            // move is kept only if at least one item went across.
            long moved = StorageUtil.move(handle.storage(), PlayerInventoryStorage.of(player),
                    variant::equals, max, tx);
            if (moved <= 0) {
                return false;
            }
            tx.commit();
            return true;
        }
    }

    /** 鼠标物整叠存回库。*/
    private boolean putCursor() {
        ItemStack carried = getCarried();
        if (carried.isEmpty() || keepsOut(carried)) {
            return false;
        }
        if (insert(carried, carried.getCount()) <= 0) {
            return false;
        }
        // insert has already shrunk carried; if that emptied it, the cursor becomes EMPTY,
        // otherwise the same stack is set again so the remainder stays held.
        setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        return true;
    }

    /** 把主背包 9–35 槽整叠存入库，存空的槽清空。*/
    private boolean depositInventory() {
        Inventory inventory = player.getInventory();
        boolean any = false;
        for (int i = DEPOSIT_FROM; i < DEPOSIT_TO; i++) {
            ItemStack stack = inventory.getItem(i);
            // PDAs are skipped, and a slot the vault won't accept is left as it is while the loop
            // goes on to later slots.
            if (stack.isEmpty() || keepsOut(stack)) {
                continue;
            }
            if (insert(stack, stack.getCount()) <= 0) {
                continue;
            }
            any = true;
            // A fully stored slot is set to EMPTY instead of keeping the shrunk zero-count stack.
            if (stack.isEmpty()) {
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
        // The inventory is marked changed once, after the loop, and only if something was stored.
        if (any) {
            inventory.setChanged();
        }
        return any;
    }
}
