/** Stand-in for Minecraft's ItemModel (not the real class): an item model that fills an item render state. */
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** An item model. */
public interface ItemModel {
    /** Adds this model's layers for the stack. */
    void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext context,
            ClientLevel level, LivingEntity owner, int seed);

    /** A model with no layers. */
    ItemModel EMPTY = (state, stack, resolver, context, level, owner, seed) -> {
    };
}
