/** Stand-in for Minecraft's ComponentUtils (not the real class): joins components. */
package net.minecraft.network.chat;

import java.util.Collection;

/** Component helpers. */
public final class ComponentUtils {
    private ComponentUtils() {
    }

    /** The components joined with a separator. */
    public static MutableComponent formatList(Collection<? extends Component> parts, Component separator) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Component part : parts) {
            if (!first) {
                out.append(separator.copy());
            }
            out.append(part);
            first = false;
        }
        return out;
    }
}
