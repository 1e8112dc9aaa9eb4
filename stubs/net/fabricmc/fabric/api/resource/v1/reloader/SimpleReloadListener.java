/**
 * Stand-in for Fabric's simple reload listener (not the real class): a reload in two steps, prepare (read and
 * parse, before the barrier) and apply (install, after every listener has prepared).
 */
package net.fabricmc.fabric.api.resource.v1.reloader;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/**
 * Stand-in for Fabric's simple reload listener (not the real class): a reload in two steps, {@link #prepare} (read
 * and parse, before the barrier) and {@link #apply} (install, after every listener has prepared).
 */
public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
    /** Reads what the reload needs. */
    protected abstract T prepare(PreparableReloadListener.SharedState state);

    /** Installs what {@link #prepare} read. */
    protected abstract void apply(T prepared, PreparableReloadListener.SharedState state);

    @Override
    public CompletableFuture<Void> reload(PreparableReloadListener.SharedState state, Executor prepareExecutor,
            PreparableReloadListener.PreparationBarrier barrier, Executor applyExecutor) {
        return CompletableFuture.supplyAsync(() -> prepare(state), prepareExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(prepared -> apply(prepared, state), applyExecutor);
    }
}
