package com.ralvivio.v1.industry.hopper;

import com.ralvivio.v1.common.component.HopperFilterComponent;
import com.ralvivio.v1.common.registry.OukaMenus;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * <b>The hopper's filter screen</b> - five ghost slots above, the
 * player's own inventory below. A ghost slot never holds a real item:
 * clicking it with a carried stack sets the ghost, shift-clicking an
 * inventory stack copies it into the first free ghost slot.
 */
public class HopperFilterMenu extends AbstractContainerMenu {
	/** Ghost slots occupy menu indices [GHOST_START, GHOST_END). */
	public static final int GHOST_START = 0;
	/**
	 * The five ghost slots take menu indices 0 to 4; the player's inventory starts at 5.
	 */
	public static final int GHOST_END = 5;
	public static final int INVENTORY_START = GHOST_END;
	/** The hotbar block's range. */
	public static final int HOTBAR_START = INVENTORY_START + 27;
	public static final int HOTBAR_END = HOTBAR_START + 9;

	/**
	 * Ghost slots sit 18 pixels apart horizontally, starting at this X.
	 */
	public static final int GHOST_X = 44;
	public static final int GHOST_Y = 20;
	public static final int INVENTORY_X = 8;
	public static final int INVENTORY_Y = 54;

	private final BlockPos pos;
	/** Display-only ghost holder, filled from the filter's variants. */
	private final SimpleContainer ghosts = new SimpleContainer(GHOST_END);
	/** Null on the client. */
	@Nullable
	private final HyperImpulseHopperBlockEntity hopper;

	/** Client side: built from a position. */
	public HopperFilterMenu(int containerId, Inventory inventory, BlockPos pos) {
		this(containerId, inventory, pos, null);
	}

	/**
	 * Server side: built from the block entity behind the opener.
	 */
	public static HopperFilterMenu server(int containerId, Inventory inventory, HyperImpulseHopperBlockEntity hopper) {
		return new HopperFilterMenu(containerId, inventory, hopper.getBlockPos(), hopper);
	}

	private HopperFilterMenu(int containerId, Inventory inventory, BlockPos pos, @Nullable HyperImpulseHopperBlockEntity hopper) {
		super(OukaMenus.HYPER_IMPULSE_HOPPER, containerId);
		// Stored as an immutable copy, so a mutable position passed in cannot shift the menu
		// later.
		this.pos = pos.immutable();
		this.hopper = hopper;

		for (int i = 0; i < GHOST_END; i++) {
			// The ghost slots have to be added before the inventory slots so that their indices
			// line up with GHOST_START and GHOST_END.
			addSlot(new Slot(ghosts, i, GHOST_X + i * 18, GHOST_Y) {
				// ghost slots show a copy only; nothing is placed or taken
				@Override
				public boolean mayPlace(ItemStack stack) {
					return false;
				}

				@Override
				public boolean mayPickup(Player player) {
					return false;
				}

				@Override
				public int getMaxStackSize() {
					return 1;
				}
			});
		}
		addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);
		// On the client this returns at once; the ghost contents arrive through the normal menu
		// sync.
		refreshGhosts();
	}

	public BlockPos pos() {
		return pos;
	}

	/**
	 * Reads the block entity's filter back into the ghost slots.
	 */
	private void refreshGhosts() {
		if (hopper == null) {
			return; // client: no block entity to read
		}
		HopperFilterComponent filter = hopper.filter();
		for (int i = 0; i < GHOST_END; i++) {
			ItemVariant ghost = filter.ghost(i);
			// The ghost shows a count of one, however many the filter's variant stood for.
			ghosts.setItem(i, ghost.isBlank() ? ItemStack.EMPTY : ghost.toStack(1));
		}
	}

	/**
	 * Refreshes the ghosts from the filter before syncing.
	 */
	@Override
	public void broadcastChanges() {
		if (hopper != null) {
			// Runs before every sync, so edits from packets or other viewers reach the ghost
			// slots.
			refreshGhosts();
		}
		super.broadcastChanges();
	}

	/**
	 * Every click inside the ghost band is handled here: a pickup click
	 * sets the ghost from the carried stack (an empty hand clears it),
	 * anything else does nothing.
	 */
	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		if (slotId >= GHOST_START && slotId < GHOST_END) {
			if (input == ContainerInput.PICKUP) {
				// Handing in the carried stack copies it; the cursor stack is never consumed. An
				// empty hand clears the ghost.
				setGhost(player, slotId - GHOST_START, getCarried());
			}
			// Any other click on a ghost slot, such as a shift-click, swap or drag, stops here and
			// never reaches the base class.
			return;
		}
		super.clicked(slotId, button, input, player);
	}

	/**
	 * Shift-click an inventory stack: copy it into the first free ghost
	 * slot - the real stack stays put. No-op when a ghost already shows
	 * that kind.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Shift-clicks on the ghost band and on the client do nothing here.
		if (index < INVENTORY_START || index >= slots.size() || hopper == null) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slots.get(index).getItem();
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		HopperFilterComponent filter = hopper.filter();
		ItemVariant kind = ItemVariant.of(stack);
		for (int i = 0; i < GHOST_END; i++) {
			// Matching uses the full variant, so the same item with different components counts as
			// a different kind.
			if (filter.ghost(i).equals(kind)) {
				return ItemStack.EMPTY;
			}
		}
		for (int i = 0; i < GHOST_END; i++) {
			// When all five slots are taken, nothing changes.
			if (filter.ghost(i).isBlank()) {
				setGhost(player, i, stack);
				break;
			}
		}
		return ItemStack.EMPTY; // filter never consumes real items
	}

	/**
	 * Server only: applies one ghost change once the edit check passes;
	 * an empty stack clears the slot.
	 */
	private void setGhost(Player player, int slot, ItemStack from) {
		// Every change goes through the same range and permission check as the packet path.
		if (hopper != null && player instanceof ServerPlayer serverPlayer
				&& HopperFilterConfig.mayEdit(serverPlayer, pos)) {
			HopperFilterComponent filter = hopper.filter();
			hopper.setFilter(from.isEmpty()
					? filter.without(slot)
					: filter.withGhost(slot, ItemVariant.of(from)));
			// Refreshes at once, so the ghosts show the change before the next sync.
			refreshGhosts();
		}
	}

	@Override
	public boolean stillValid(Player player) {
		// The client always stays valid; the server closes the menu once the block entity is gone
		// or out of range.
		return hopper == null || Container.stillValidBlockEntity(hopper, player);
	}
}
