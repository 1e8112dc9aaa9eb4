/**
 * Stand-in plumbing for Fabric's resource loaders (not a real Fabric class): runs reload listeners over one
 * resource manager on the calling thread, in two phases as the game does: every listener prepares up to the
 * barrier, then, once all are there, every listener applies, in registration order.
 */
package net.fabricmc.fabric.impl.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in plumbing for Fabric's resource loaders (not a real Fabric class): runs reload listeners over one resource
 * manager on the calling thread, in two phases as the game does: every listener prepares up to the barrier, then,
 * once all are there, every listener applies, in registration order.
 */
public final class ReloadRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger("fabric-resource-loader");
    /**
     * Both phases run on the calling thread here; the game prepares on worker threads and applies
     * on its main thread.
     */
    private static final Executor DIRECT = Runnable::run;

    private ReloadRunner() {
    }

    /** Runs the listeners; returns whether all of them completed without error. */
    public static boolean run(List<PreparableReloadListener> listeners, ResourceManager manager) {
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(manager);
        for (PreparableReloadListener listener : listeners) {
            listener.prepareSharedState(state);
        }
        List<Runnable> release = new ArrayList<>();
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                CompletableFuture<T> gate = new CompletableFuture<>();
                release.add(() -> gate.complete(value));
                return gate;
            }
        };
        List<CompletableFuture<Void>> results = new ArrayList<>();
        for (PreparableReloadListener listener : listeners) {
            try {
                results.add(listener.reload(state, DIRECT, barrier, DIRECT));
            } catch (RuntimeException e) {
                results.add(CompletableFuture.failedFuture(e));
            }
        }
        for (Runnable gate : release) {
            gate.run();
        }
        boolean ok = true;
        for (int i = 0; i < results.size(); i++) {
            try {
                results.get(i).join();
            } catch (RuntimeException e) {
                ok = false;
                LOGGER.error("Reload listener {} failed", listeners.get(i).getName(), e);
            }
        }
        return ok;
    }
}
