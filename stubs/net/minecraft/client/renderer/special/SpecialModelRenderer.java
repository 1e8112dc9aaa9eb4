/** Stand-in for Minecraft's SpecialModelRenderer (not the real class): a code-driven item model renderer with its unbaked form. */
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3fc;

import java.util.function.Consumer;

/** Draws an item from an argument extracted from its stack. */
public interface SpecialModelRenderer<T> {
    void submit(T argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil,
            int outlineColor);

    /** The corners of what it draws, for bounds. */
    void getExtents(Consumer<Vector3fc> output);

    T extractArgument(ItemStack stack);

    /** The model as read from JSON. */
    interface Unbaked<T> {
        SpecialModelRenderer<T> bake(BakingContext context);

        MapCodec<? extends Unbaked<T>> type();
    }

    /** What baking has access to. */
    interface BakingContext {
    }
}
