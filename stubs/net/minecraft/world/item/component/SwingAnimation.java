/** Stand-in for Minecraft's SwingAnimation component (not the real class): how an item swings. */
package net.minecraft.world.item.component;

/** A swing kind and its duration in ticks. */
public record SwingAnimation(Type type, int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(Type.WHACK, 6);

    /** Swing kinds. */
    public enum Type { NONE, WHACK, STAB }
}
