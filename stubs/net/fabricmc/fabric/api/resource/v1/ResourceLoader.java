/**
 * Stand-in for Fabric's resource loader (not the real class): one per pack type, keeping reload listeners by id in
 * registration order; the host runs them with reload when it (re)loads that pack type's resources.
 */
package net.fabricmc.fabric.api.resource.v1;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.impl.resource.ReloadRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Stand-in for Fabric's resource loader (not the real class): one per pack type, keeping reload listeners by id in
 * registration order; the host runs them with {@link #reload} when it (re)loads that pack type's resources.
 */
public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    /** The loader of the pack type. */
    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    /** Registers the listener under the id; an id can be used once. */
    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("reload listener " + id + " already registered");
        }
    }

    /** Host hook: runs every listener over the resources; returns whether all succeeded. */
    public boolean reload(ResourceManager manager) {
        List<PreparableReloadListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners.values());
        }
        return ReloadRunner.run(current, manager);
    }
}
