/** Stand-in for Minecraft's ItemStackWithSlot (not the real class): a stack paired with its slot index, for saving. */
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.item.ItemStack;

/** A slot index and the stack in it. */
public record ItemStackWithSlot(int slot, ItemStack stack) {
    /** Encodes as {slot, item fields...}. */
    public static final Codec<ItemStackWithSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("Slot").forGetter(ItemStackWithSlot::slot),
            ItemStack.CODEC.fieldOf("Item").forGetter(ItemStackWithSlot::stack)
    ).apply(i, ItemStackWithSlot::new));

    /** Whether the slot index fits a container of the given size. */
    public boolean isValidInContainer(int size) {
        return slot >= 0 && slot < size;
    }
}
