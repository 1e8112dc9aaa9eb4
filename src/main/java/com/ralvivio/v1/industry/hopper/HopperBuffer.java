package com.ralvivio.v1.industry.hopper;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleVariantStorage;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * <b>The hopper's one stack.</b> A single Fabric variant slot whose
 * capacity is the tier's stacks per tick times the variant's stack
 * size. Every change runs the callback handed in by the owner.
 *
 * <p>The invariant the setters keep: if the buffer is blank its
 * amount is zero and its variant is the blank variant.</p>
 */
public final class HopperBuffer extends SingleVariantStorage<ItemVariant> {
	/**
	 * Used only to scale the capacity; the tier's stacks per tick sets how many stacks the slot
	 * may hold.
	 */
	private final HopperTier tier;
	private final Runnable changed;

	/**
	 * Package-private, so only the hopper package creates buffers; the callback is the owner's
	 * hook that runs after every change.
	 */
	HopperBuffer(HopperTier tier, Runnable changed) {
		this.tier = tier;
		this.changed = changed;
	}

	@Override
	protected ItemVariant getBlankVariant() {
		return ItemVariant.blank();
	}

	/** Tied to the variant in hand: the buffer's capacity is "N stacks",
	 *  and the variant brings its own definition of a stack. */
	@Override
	protected long getCapacity(ItemVariant variant) {
		// Stack size depends on the item, so the capacity does too. With 4 stacks per tick, an
		// item that stacks to 64 caps at 256 and one that stacks to 16 caps at 64.
		return tier.stacksPerTick() * variant.getItem().getDefaultMaxStackSize();
	}

	@Override
	protected void onFinalCommit() {
		// Runs only once a transaction commits for good, so an aborted transfer never fires the
		// owner's callback.
		changed.run();
	}

	/** Public face of the protected capacity. */
	public long capacityFor(ItemVariant variant) {
		return getCapacity(variant);
	}

	/**
	 * Insertion headroom for {@code variant}: what the hopper would
	 * actually keep. Blank variants hold nothing; a blank buffer holds
	 * a full capacity's worth; a different variant holds nothing; an
	 * equal one holds what is missing to the cap.
	 */
	public long roomFor(ItemVariant variant) {
		if (variant.isBlank()) {
			return 0;
		}
		if (isResourceBlank()) {
			return getCapacity(variant);
		}
		// Math.max keeps the room at zero or above when the amount is already past the cap for
		// this variant.
		return this.variant.equals(variant) ? Math.max(0, getCapacity(variant) - amount) : 0;
	}

	/** Whether the buffer holds its full capacity. */
	public boolean isFull() {
		// A blank buffer is never full, even though its capacity for the blank variant is not
		// checked.
		return !isResourceBlank() && amount >= capacityFor(variant);
	}

	/** Whether the buffer holds this item (components ignored). */
	public boolean holds(Item item) {
		return !isResourceBlank() && variant.getItem() == item;
	}

	/** Overwrites the whole slot. A blank variant clears the buffer;
	 *  negative counts become zero. */
	public void setContent(ItemVariant variant, long count) {
		// Normalises any blank input to the single blank variant, so the invariant in the class
		// comment holds.
		this.variant = variant.isBlank() ? ItemVariant.blank() : variant;
		// A blank variant forces the amount to 0 whatever count was passed; a negative count
		// becomes 0.
		this.amount = this.variant.isBlank() ? 0 : Math.max(0, count);
		// Direct writes bypass transactions, so the callback is called here by hand.
		changed.run();
	}

	/** {@link #setContent} from an ItemStack - empty stack clears. */
	public void setContent(ItemStack stack) {
		// An empty stack clears the slot whatever its count reads.
		setContent(stack.isEmpty() ? ItemVariant.blank() : ItemVariant.of(stack), stack.getCount());
	}

	/** Empties the buffer. */
	public void clearContent() {
		setContent(ItemVariant.blank(), 0L);
	}

	/**
	 * Drains the whole buffer into stack-sized pieces and clears it.
	 */
	public List<ItemStack> drainToStacks() {
		List<ItemStack> out = new ArrayList<>();
		if (isResourceBlank()) {
			return out;
		}
		// Copied before the loop because clearContent replaces the field.
		ItemVariant kind = variant;
		long left = amount;
		int max = kind.getItem().getDefaultMaxStackSize();
		while (left > 0) {
			// The last piece holds the remainder. 150 of a 64-stack item gives 64, 64 and 22.
			int n = (int) Math.min(max, left);
			out.add(kind.toStack(n));
			left -= n;
		}
		// The buffer is cleared only after every piece is built, and the callback then runs once.
		clearContent();
		return out;
	}
}
