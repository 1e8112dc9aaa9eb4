/** Stand-in for Minecraft's NarrationElementOutput (not the real class): receives narration text by kind. */
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Collects narration: one text per kind. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);

    default void add(NarratedElementType type, Component... texts) {
        for (Component text : texts) {
            add(type, text);
        }
    }
}
