/** Stand-in for Minecraft's ResourceManager (not the real class): finds pack files by id and lists folders. */
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/** Files of every pack, by id ("ns:path/inside/namespace.ext"). */
public interface ResourceManager {
    /** The file with an id, if any pack has it (the last pack on the classpath wins). */
    Optional<Resource> getResource(Identifier id);

    /** Every copy of a file, one per pack that has it, in classpath order. */
    List<Resource> getResourceStack(Identifier id);

    /** Every file under a folder (of any namespace) whose id passes the filter, sorted by id. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    /** Every copy of every file under a folder whose id passes the filter. */
    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);

    /** The namespaces present. */
    Set<String> getNamespaces();

    /** A manager over the {@code data/} or {@code assets/} folders of every classpath entry (folders and jars). */
    static ResourceManager fromClasspath(PackType type) {
        return ClasspathResourceManager.scan(type);
    }
}
