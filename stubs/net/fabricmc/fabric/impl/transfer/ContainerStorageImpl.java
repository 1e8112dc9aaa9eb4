/** Stand-in plumbing for Fabric's container storage (not a real Fabric class). */
package net.fabricmc.fabric.impl.transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.PlayerInventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.item.base.SingleStackStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in plumbing for Fabric's container storage (not a real Fabric class). Each container slot has one shared
 * slot storage (so every view of a container snapshots a slot once per transaction); a view lists the slots it uses
 * and, for a side of a worldly container, asks the container's face checks. Insertion fills stacks of the same kind
 * first, then empty slots.
 */
public class ContainerStorageImpl implements ContainerStorage {
    /** Size of a player's main inventory (hotbar and the 27 slots above it). */
    private static final int PLAYER_MAIN_SLOTS = 36;
    private static final Map<Container, List<SlotStorage>> SLOTS = new WeakHashMap<>();
    private static final Map<Container, Map<Direction, ContainerStorageImpl>> VIEWS = new WeakHashMap<>();
    private static final Map<Inventory, PlayerView> PLAYER_VIEWS = new WeakHashMap<>();

    private final Container container;
    private final Direction side;
    private final List<SlotStorage> slots;

    ContainerStorageImpl(Container container, Direction side, List<SlotStorage> slots) {
        this.container = container;
        this.side = side;
        this.slots = slots;
    }

    /** The view of the container from the side (null: all slots). */
    public static synchronized ContainerStorage of(Container container, Direction side) {
        Map<Direction, ContainerStorageImpl> views = VIEWS.computeIfAbsent(container, c -> new HashMap<>());
        return views.computeIfAbsent(side, s -> new ContainerStorageImpl(container, s, usedSlots(container, s)));
    }

    /** The view of a player's main inventory. */
    public static synchronized PlayerInventoryStorage ofPlayer(Inventory inventory) {
        return PLAYER_VIEWS.computeIfAbsent(inventory, inv -> {
            List<SlotStorage> all = slotsOf(inv);
            // The view holds only the first 36 slots, the hotbar and main inventory. Fabric's
            // player inventory storage covers the whole player inventory, armor and offhand slots
            // included.
            return new PlayerView(inv, new ArrayList<>(all.subList(0, Math.min(PLAYER_MAIN_SLOTS, all.size()))));
        });
    }

    private static List<SlotStorage> slotsOf(Container container) {
        List<SlotStorage> slots = SLOTS.get(container);
        if (slots == null || slots.size() != container.getContainerSize()) {
            slots = new ArrayList<>();
            for (int i = 0; i < container.getContainerSize(); i++) {
                slots.add(new SlotStorage(container, i));
            }
            SLOTS.put(container, slots);
        }
        return slots;
    }

    private static List<SlotStorage> usedSlots(Container container, Direction side) {
        List<SlotStorage> all = slotsOf(container);
        if (side == null || !(container instanceof WorldlyContainer worldly)) {
            return all;
        }
        List<SlotStorage> used = new ArrayList<>();
        for (int index : worldly.getSlotsForFace(side)) {
            if (index >= 0 && index < all.size()) {
                used.add(all.get(index));
            }
        }
        return used;
    }

    private boolean mayInsert(SlotStorage slot, ItemVariant variant) {
        return side == null || !(container instanceof WorldlyContainer worldly)
                || worldly.canPlaceItemThroughFace(slot.index, variant.toStack(), side);
    }

    private boolean mayExtract(SlotStorage slot, ItemVariant variant) {
        return side == null || !(container instanceof WorldlyContainer worldly)
                || worldly.canTakeItemThroughFace(slot.index, variant.toStack(), side);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(resource, maxAmount);
        long inserted = 0;
        for (int pass = 0; pass < 2 && inserted < maxAmount; pass++) {
            for (SlotStorage slot : slots) {
                if (inserted >= maxAmount) {
                    break;
                }
                boolean empty = slot.isResourceBlank();
                if ((pass == 0) == empty || !mayInsert(slot, resource)) {
                    continue;
                }
                inserted += slot.insert(resource, maxAmount - inserted, transaction);
            }
        }
        return inserted;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(resource, maxAmount);
        long extracted = 0;
        for (SlotStorage slot : slots) {
            if (extracted >= maxAmount) {
                break;
            }
            if (mayExtract(slot, resource)) {
                extracted += slot.extract(resource, maxAmount - extracted, transaction);
            }
        }
        return extracted;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        return new ArrayList<StorageView<ItemVariant>>(getSlots()).iterator();
    }

    @Override
    public List<SingleSlotStorage<ItemVariant>> getSlots() {
        List<SingleSlotStorage<ItemVariant>> out = new ArrayList<>();
        for (SlotStorage slot : slots) {
            out.add(side == null ? slot : new SidedSlot(slot));
        }
        return out;
    }

    /** One container slot. */
    static final class SlotStorage extends SingleStackStorage {
        private final Container container;
        private final int index;

        SlotStorage(Container container, int index) {
            this.container = container;
            this.index = index;
        }

        @Override
        protected ItemStack getStack() {
            return container.getItem(index);
        }

        @Override
        protected void setStack(ItemStack stack) {
            container.setItem(index, stack);
        }

        @Override
        protected boolean canInsert(ItemVariant itemVariant) {
            return container.canPlaceItem(index, itemVariant.toStack());
        }

        @Override
        protected void onFinalCommit() {
            container.setChanged();
        }
    }

    /** A slot seen from a side: insertion and extraction go through the face checks. */
    private final class SidedSlot implements SingleSlotStorage<ItemVariant> {
        private final SlotStorage slot;

        SidedSlot(SlotStorage slot) {
            this.slot = slot;
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return mayInsert(slot, resource) ? slot.insert(resource, maxAmount, transaction) : 0;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return mayExtract(slot, resource) ? slot.extract(resource, maxAmount, transaction) : 0;
        }

        @Override
        public boolean isResourceBlank() {
            return slot.isResourceBlank();
        }

        @Override
        public ItemVariant getResource() {
            return slot.getResource();
        }

        @Override
        public long getAmount() {
            return slot.getAmount();
        }

        @Override
        public long getCapacity() {
            return slot.getCapacity();
        }
    }

    /** A player's main inventory. */
    private static final class PlayerView extends ContainerStorageImpl implements PlayerInventoryStorage {
        PlayerView(Inventory inventory, List<SlotStorage> slots) {
            super(inventory, null, slots);
        }
    }
}
