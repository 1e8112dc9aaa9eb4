/**
 * Stand-in for Fabric's screen mouse events (not the real class): per-screen events kept per screen object; the
 * screen stand-in asks allowMouseClick(screen).invoker() before handling a click.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Stand-in for Fabric's screen mouse events (not the real class): per-screen events kept per screen object; the
 * screen stand-in asks {@code allowMouseClick(screen).invoker()} before handling a click.
 */
public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    /** Asked before this screen handles a click; any listener returning false consumes the click. */
    public static synchronized Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class,
                listeners -> (sc, event) -> {
                    for (AllowMouseClick l : listeners) {
                        if (!l.allowMouseClick(sc, event)) {
                            return false;
                        }
                    }
                    return true;
                }));
    }

    /** Listener for {@link #allowMouseClick(Screen)}. */
    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}
