/** Stand-in for Minecraft's TooltipDisplay component (not the real class): which tooltip parts are hidden. */
package net.minecraft.world.item.component;

import java.util.Set;

/** Whether the tooltip is hidden and which component types are left out of it. */
public record TooltipDisplay(boolean hideTooltip, Set<Object> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());

    /** Whether a component's part is shown. */
    public boolean shows(Object componentType) {
        return !hideTooltip && !hiddenComponents.contains(componentType);
    }
}
