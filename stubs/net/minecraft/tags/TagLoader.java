/** Stand-in for Minecraft's TagLoader (not the real class): reads data/NS/tags/REGISTRY/**.json into the registries. */
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag files: {"replace": bool, "values": ["ns:id", "#ns:other_tag", {"id": ..., "required": false}]}. Files of the same
 * tag from several packs add up unless one replaces; "#" entries pull in other tags; unknown ids are skipped.
 */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("TagLoader");

    private TagLoader() {
    }

    /** Loads the tags of every registry in the registry of registries. */
    public static void loadAll(ResourceManager manager, Registry<? extends Registry<?>> root) {
        for (Registry<?> registry : List.copyOf(root.stream().toList())) {
            if (registry instanceof MappedRegistry<?> mapped) {
                load(manager, mapped);
            }
        }
    }

    /** Loads the tags of one registry from {@code tags/<registry name>/}. */
    public static <T> void load(ResourceManager manager, MappedRegistry<T> registry) {
        String folder = "tags/" + registry.key().identifier().getPath();
        Map<Identifier, List<String>> raw = new LinkedHashMap<>();
        for (Map.Entry<Identifier, List<Resource>> file : manager.listResourceStacks(folder,
                id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            Identifier tagId = file.getKey().withPath(path.substring(folder.length() + 1, path.length() - 5));
            List<String> entries = new ArrayList<>();
            for (Resource resource : file.getValue()) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement value : values) {
                        // The "required" field of object entries is ignored in this stub. In
                        // Minecraft, only entries marked "required": false may be absent.
                        entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString()
                                : value.getAsString());
                    }
                } catch (Exception e) {
                    LOGGER.error("Could not read tag {} of {}: {}", tagId, registry.key().identifier(), e.getMessage());
                }
            }
            raw.put(tagId, entries);
        }
        Map<TagKey<T>, List<Holder<T>>> resolved = new LinkedHashMap<>();
        Map<Identifier, Set<Holder<T>>> memo = new LinkedHashMap<>();
        for (Identifier tagId : raw.keySet()) {
            Set<Holder<T>> holders = resolve(tagId, raw, registry, memo, new HashSet<>());
            resolved.put(TagKey.create(registry.key(), tagId), new ArrayList<>(holders));
        }
        registry.bindTags(resolved);
    }

    private static <T> Set<Holder<T>> resolve(Identifier tagId, Map<Identifier, List<String>> raw,
            MappedRegistry<T> registry, Map<Identifier, Set<Holder<T>>> memo, Set<Identifier> visiting) {
        Set<Holder<T>> done = memo.get(tagId);
        if (done != null) {
            return done;
        }
        Set<Holder<T>> out = new LinkedHashSet<>();
        if (!visiting.add(tagId)) {
            LOGGER.error("Tag {} of {} includes itself", tagId, registry.key().identifier());
            return out;
        }
        for (String entry : raw.getOrDefault(tagId, List.of())) {
            if (entry.startsWith("#")) {
                Identifier other = Identifier.tryParse(entry.substring(1));
                // A "#" reference to a tag no file defines is skipped without a message here.
                // Minecraft instead refuses to load a tag whose required references are missing
                // and logs them.
                if (other != null && raw.containsKey(other)) {
                    out.addAll(resolve(other, raw, registry, memo, visiting));
                }
            } else {
                Identifier id = Identifier.tryParse(entry);
                if (id != null) {
                    // An id that is not in the registry is dropped silently here, even for
                    // required entries. Minecraft fails the whole tag in that case.
                    registry.get(id).ifPresent(out::add);
                }
            }
        }
        visiting.remove(tagId);
        memo.put(tagId, out);
        return out;
    }
}
