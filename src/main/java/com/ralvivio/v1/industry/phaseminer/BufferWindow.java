/*
 * Presents a movable 27-slot page of a larger buffer. Every call recomputes the buffer index from
 * the current row, so moving the row changes which stacks the same window slots reach, with no
 * state to refresh. Reads and removals past the buffer's end yield empty stacks, and writes there
 * are dropped.
 */
package com.ralvivio.v1.industry.phaseminer;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/// A 27-slot [Container] view onto a larger buffer, offset by a number of rows of nine. It copies
/// nothing: every read and write goes straight to the underlying buffer, and slots past the
/// buffer's end read as empty.
public final class BufferWindow implements Container {

    private final Container buffer;

    private int row;

    public BufferWindow(final Container buffer) {
        this.buffer = buffer;
    }

    public void setRow(final int row) {
        this.row = row;
    }

    private int index(final int slot) {
        // Row 2, slot 5 maps to 5 + 2 * 9 = 23 in the buffer.
        return slot + this.row * 9;
    }

    @Override
    public int getContainerSize() {
        return 27;
    }

    @Override
    public boolean isEmpty() {
        // Checks the 27 window slots only, not the whole buffer.
        for (int i = 0; i < this.getContainerSize(); i++) {
            if (!this.getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(final int slot) {
        final int at = this.index(slot);
        return at < this.buffer.getContainerSize() ? this.buffer.getItem(at) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(final int slot, final int amount) {
        final int at = this.index(slot);
        return at < this.buffer.getContainerSize() ? this.buffer.removeItem(at, amount) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        final int at = this.index(slot);
        return at < this.buffer.getContainerSize() ? this.buffer.removeItemNoUpdate(at) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        final int at = this.index(slot);
        // A write past the buffer's end is discarded rather than rejected, so callers get no
        // signal that the stack went nowhere.
        if (at < this.buffer.getContainerSize()) {
            this.buffer.setItem(at, stack);
        }
    }

    @Override
    public int getMaxStackSize() {
        return this.buffer.getMaxStackSize();
    }

    @Override
    public void setChanged() {
        // Forwards to the buffer so its owner sees changes made through the window.
        this.buffer.setChanged();
    }

    @Override
    public boolean stillValid(final Player player) {
        return true;
    }

    @Override
    public void clearContent() {
    }
}
