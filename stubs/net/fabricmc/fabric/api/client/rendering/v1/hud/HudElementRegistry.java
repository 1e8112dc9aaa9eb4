/**
 * Stand-in for Fabric's HUD element registry (not the real class): an ordered map of HUD layers by id, starting
 * with the game's own (which draw nothing here).
 */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric's HUD element registry (not the real class): an ordered map of HUD layers by id, starting with
 * the game's own (which draw nothing here). The GUI stand-in can call {@link #extractAll} each frame.
 */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : VanillaHudElements.ALL) {
            // The game's own layers are empty here and draw nothing, unlike in Fabric, where these
            // ids are the game's real HUD layers.
            ELEMENTS.put(id, (graphics, delta) -> { });
        }
    }

    private HudElementRegistry() {
    }

    /** Adds an element drawn after all others. */
    public static synchronized void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.containsKey(id)) {
            throw new IllegalArgumentException("HUD element already registered: " + id);
        }
        ELEMENTS.put(id, element);
    }

    /** Replaces an element with what {@code replacer} makes from the current one. */
    public static synchronized void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement current = ELEMENTS.get(id);
        if (current == null) {
            throw new IllegalArgumentException("no HUD element " + id);
        }
        ELEMENTS.put(id, replacer.apply(current));
    }

    /** Draws every element in order. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        List<HudElement> elements;
        synchronized (HudElementRegistry.class) {
            elements = new ArrayList<>(ELEMENTS.values());
        }
        for (HudElement element : elements) {
            element.extractRenderState(graphics, deltaTracker);
        }
    }
}
