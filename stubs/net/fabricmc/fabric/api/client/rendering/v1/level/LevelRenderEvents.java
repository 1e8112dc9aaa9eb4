/** Stand-in for Fabric's level render events (not the real class): fired by the renderer stand-in each frame. */
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Stand-in for Fabric's level render events (not the real class): fired by the renderer stand-in each frame. */
public final class LevelRenderEvents {
    /** Fired while the frame collects its draw submissions. */
    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(
            CollectSubmits.class, listeners -> context -> {
                for (CollectSubmits l : listeners) {
                    l.collectSubmits(context);
                }
            });

    /** Fired after the opaque terrain, just before water and the other translucent terrain. */
    public static final Event<BeforeTranslucentTerrain> BEFORE_TRANSLUCENT_TERRAIN = EventFactory.createArrayBacked(
            BeforeTranslucentTerrain.class, listeners -> context -> {
                for (BeforeTranslucentTerrain l : listeners) {
                    l.beforeTranslucentTerrain(context);
                }
            });

    /** Fired after the main (opaque and translucent) pass. */
    public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class,
            listeners -> context -> {
                for (EndMain l : listeners) {
                    l.endMain(context);
                }
            });

    private LevelRenderEvents() {
    }

    /** Listener for {@link #COLLECT_SUBMITS}. */
    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    /** Listener for {@link #BEFORE_TRANSLUCENT_TERRAIN}. */
    @FunctionalInterface
    public interface BeforeTranslucentTerrain {
        void beforeTranslucentTerrain(LevelRenderContext context);
    }

    /** Listener for {@link #END_MAIN}. */
    @FunctionalInterface
    public interface EndMain {
        void endMain(LevelRenderContext context);
    }
}
