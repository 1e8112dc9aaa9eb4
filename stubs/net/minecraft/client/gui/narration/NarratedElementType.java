/** Stand-in for Minecraft's NarratedElementType (not the real class): kinds of narrated text. */
package net.minecraft.client.gui.narration;

/** The kind of a narrated piece. */
public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
