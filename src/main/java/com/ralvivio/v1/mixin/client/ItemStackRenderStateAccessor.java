/*
 * Exposes ItemStackRenderState's layer array and active layer count, so callers can walk the
 * active layers from index 0 up to activeLayerCount minus one.
 */
package com.ralvivio.v1.mixin.client;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.class)
public interface ItemStackRenderStateAccessor {

    @Accessor("activeLayerCount")
    int ouka$activeLayerCount();

    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] ouka$layers();
}
