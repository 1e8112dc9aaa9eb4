/** Stand-in for Minecraft's PreparableReloadListener (not the real class): a listener run on each resource reload. */
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Prepares from the resources, waits at the barrier, then applies. */
public interface PreparableReloadListener {
    /** Runs the reload; the returned future completes when applied. */
    CompletableFuture<Void> reload(SharedState state, Executor prepareExecutor, PreparationBarrier barrier,
            Executor applyExecutor);

    /** Called on every listener with the shared state before any reloads. */
    default void prepareSharedState(SharedState state) {
    }

    /** A name for logs. */
    default String getName() {
        return getClass().getSimpleName();
    }

    /** What the listeners of one reload share: the resource manager. */
    final class SharedState {
        private final ResourceManager resourceManager;

        public SharedState(ResourceManager resourceManager) {
            this.resourceManager = resourceManager;
        }

        public ResourceManager resourceManager() {
            return resourceManager;
        }
    }

    /** The point all listeners reach before any applies. */
    @FunctionalInterface
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
