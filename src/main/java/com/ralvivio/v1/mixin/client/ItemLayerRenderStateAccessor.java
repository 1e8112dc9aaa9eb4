/*
 * Opens up one layer of an item's render state: getters for its quads, foil type, special renderer
 * and tint layer list, plus an invoker for the private applyTransform, which applies the layer's
 * transform to a given pose.
 */
package com.ralvivio.v1.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.geometry.ItemQuads;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface ItemLayerRenderStateAccessor {

    @Accessor("quads")
    ItemQuads ouka$quads();

    @Accessor("foilType")
    ItemStackRenderState.FoilType ouka$foilType();

    /**
     * Typed with Object so any argument can be passed to the renderer; generics are erased, so
     * nothing checks the real type at run time.
     */
    @Accessor("specialRenderer")
    SpecialModelRenderer<Object> ouka$specialRenderer();

    @Accessor("tintLayers")
    IntList ouka$tintLayers();

    @Invoker("applyTransform")
    void ouka$applyTransform(PoseStack.Pose pose);
}
