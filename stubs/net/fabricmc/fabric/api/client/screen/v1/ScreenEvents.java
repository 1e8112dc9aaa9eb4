/**
 * Stand-in for Fabric's screen events (not the real class): AFTER_INIT is global; the per-screen events are kept
 * per screen object.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for Fabric's screen events (not the real class): AFTER_INIT is global; the per-screen events are kept
 * per screen object. The screen stand-in fires them (e.g. {@code ScreenEvents.afterExtract(screen).invoker()...}).
 */
public final class ScreenEvents {
    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

    /** Fired after a screen was initialised with its size. */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, scaledWidth, scaledHeight) -> {
                for (AfterInit l : listeners) {
                    l.afterInit(client, screen, scaledWidth, scaledHeight);
                }
            });

    private ScreenEvents() {
    }

    /** The event fired after this screen has drawn (extracted) its frame. */
    public static synchronized Event<AfterExtract> afterExtract(Screen screen) {
        return AFTER_EXTRACT.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterExtract.class,
                listeners -> (sc, graphics, mouseX, mouseY, tickDelta) -> {
                    for (AfterExtract l : listeners) {
                        l.afterExtract(sc, graphics, mouseX, mouseY, tickDelta);
                    }
                }));
    }

    /** Listener for {@link #AFTER_INIT}. */
    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    /** Listener for {@link #afterExtract(Screen)}. */
    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
