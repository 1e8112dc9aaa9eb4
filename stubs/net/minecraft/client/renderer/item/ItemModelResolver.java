/** Stand-in for Minecraft's ItemModelResolver (not the real class): resolves an item stack into a render state through the item models (those the model manager read from the item definitions). */
package net.minecraft.client.renderer.item;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Fills item render states. */
public class ItemModelResolver {
    public static final ItemModelResolver INSTANCE = new ItemModelResolver();

    /** Clears the state and lets the stack's model fill it. */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
            LivingEntity owner, int seed) {
        state.clear();
        if (stack.isEmpty()) {
            return;
        }
        state.displayContext = context;
        ItemModel model = Minecraft.getInstance().getModelManager().getItemModel(
                BuiltInRegistries.ITEM.getKey(stack.getItem()));
        model.update(state, stack, this, context, level instanceof ClientLevel c ? c : null, owner, seed);
    }
}
