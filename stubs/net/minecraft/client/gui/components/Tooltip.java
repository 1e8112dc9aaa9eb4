/** Stand-in for Minecraft's Tooltip (not the real class): a tooltip text. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget tooltip: its message. */
public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component message() {
        return message;
    }
}
