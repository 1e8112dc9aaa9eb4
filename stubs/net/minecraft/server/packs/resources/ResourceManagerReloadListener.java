/** Stand-in for Minecraft's ResourceManagerReloadListener (not the real class): a reload listener with one apply step. */
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Reloads from the resource manager in one call. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default CompletableFuture<Void> reload(SharedState state, Executor prepareExecutor, PreparationBarrier barrier,
            Executor applyExecutor) {
        return barrier.wait(state.resourceManager())
                .thenAcceptAsync(this::onResourceManagerReload, applyExecutor);
    }
}
