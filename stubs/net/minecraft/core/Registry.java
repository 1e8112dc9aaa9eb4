/** Stand-in for Minecraft's Registry (not the real class): ids, keys, values, holders and tags of one kind of thing. */
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry; {@link MappedRegistry} is the one implementation. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    /** The id of a registered value, or null. */
    Identifier getKey(T value);

    /** The key of a registered value. */
    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The numeric id of a registered value, or -1. */
    int getId(T value);

    /** The value with a numeric id, or null. */
    T byId(int id);

    /** The value with an id, or null. */
    T getValue(Identifier id);

    /** The value with a key, or null. */
    T getValue(ResourceKey<T> key);

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    /** The holder registered under an id. */
    Optional<Holder.Reference<T>> get(Identifier id);

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Stream<T> stream();

    int size();

    /** The registered holder of a value, or a direct holder when it is not registered. */
    Holder<T> wrapAsHolder(T value);

    /** The holders in a tag, empty when the tag is unknown. */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Every tag with its holders. */
    Stream<HolderSet.Named<T>> getTags();

    /** Registers a value under an id and returns it. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    /** Registers a value under an id ("ns:path" text) and returns it. */
    static <T> T register(Registry<? super T> registry, String id, T value) {
        @SuppressWarnings("unchecked")
        Registry<Object> raw = (Registry<Object>) registry;
        return register(raw, Identifier.parse(id), value);
    }

    /** Registers a value under a key and returns it. */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    /** Registers a value under an id and returns its holder. */
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }

    /** Registers a value under a key and returns its holder. */
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }
}
