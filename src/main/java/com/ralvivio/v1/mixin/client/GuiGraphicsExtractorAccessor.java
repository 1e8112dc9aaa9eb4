/*
 * Exposes GuiGraphicsExtractor's guiRenderState field through a Mixin-generated getter; cast an
 * extractor instance to this interface to read it.
 */
package com.ralvivio.v1.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiGraphicsExtractor.class)
public interface GuiGraphicsExtractorAccessor {

    @Accessor("guiRenderState")
    GuiRenderState ouka$guiRenderState();
}
