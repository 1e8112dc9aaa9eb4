/**
 * Stand-in for Fabric's data resource loader (not the real class): keeps, by id and in registration order,
 * factories that make a server data reload listener from the registries; on each data pack load the host calls
 * reload, which makes the listeners and runs them.
 */
package net.fabricmc.fabric.api.resource.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.fabricmc.fabric.impl.resource.ReloadRunner;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Stand-in for Fabric's data resource loader (not the real class): keeps, by id and in registration order, factories
 * that make a server data reload listener from the registries; on each data pack load the host calls
 * {@link #reload}, which makes the listeners and runs them.
 */
public final class DataResourceLoader {
    private static final DataResourceLoader INSTANCE = new DataResourceLoader();

    private final Map<Identifier, Function<HolderLookup.Provider, PreparableReloadListener>> factories =
            new LinkedHashMap<>();

    private DataResourceLoader() {
    }

    /** The one loader. */
    public static DataResourceLoader get() {
        return INSTANCE;
    }

    /** Registers a factory of the listener under the id; an id can be used once. */
    public synchronized void registerReloadListener(Identifier id,
            Function<HolderLookup.Provider, PreparableReloadListener> factory) {
        if (factories.putIfAbsent(id, factory) != null) {
            throw new IllegalArgumentException("reload listener " + id + " already registered");
        }
    }

    /** Host hook: makes and runs every listener over the data files; returns whether all succeeded. */
    public boolean reload(ResourceManager manager) {
        return reload(manager, null);
    }

    /** Host hook: same, handing the registries to the factories. */
    public boolean reload(ResourceManager manager, HolderLookup.Provider registries) {
        List<Function<HolderLookup.Provider, PreparableReloadListener>> current;
        synchronized (this) {
            current = new ArrayList<>(factories.values());
        }
        List<PreparableReloadListener> listeners = new ArrayList<>();
        for (Function<HolderLookup.Provider, PreparableReloadListener> factory : current) {
            listeners.add(factory.apply(registries));
        }
        return ReloadRunner.run(listeners, manager);
    }
}
