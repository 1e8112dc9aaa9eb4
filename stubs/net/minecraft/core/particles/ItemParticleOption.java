/** Stand-in for Minecraft's ItemParticleOption (not the real class): an item-crumb particle of one item. */
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item crumbs showing a stack. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack.copy();
    }

    public ItemParticleOption(ParticleType<ItemParticleOption> type, Item item) {
        this(type, new ItemStack(item));
    }

    public ItemStack getItem() {
        return stack;
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
