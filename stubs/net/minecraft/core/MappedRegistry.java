/** Stand-in for Minecraft's MappedRegistry (not the real class): a registry kept in insertion-ordered maps. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Values by id, key, numeric id and identity; tags as lists of holders. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byIndex = new ArrayList<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers a value under a new key and returns its holder; a key can be registered once. */
    public Holder.Reference<T> register(ResourceKey<T> elementKey, T value) {
        // Only the key is checked for duplicates here. Minecraft's register also throws when the
        // value is already registered under another key. This stub instead accepts it and repoints
        // byValue to the newer holder, so getKey, getId and wrapAsHolder then answer with the
        // later key.
        if (byId.containsKey(elementKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + elementKey + "' to registry");
        }
        return registerOrRebind(elementKey, value);
    }

    /**
     * Registers a value, or binds a new value to an existing key (data reloads), so holders handed out earlier see
     * the new value.
     */
    public Holder.Reference<T> registerOrRebind(ResourceKey<T> elementKey, T value) {
        if (value == null) {
            throw new IllegalArgumentException("Can't register null under " + elementKey);
        }
        Holder.Reference<T> existing = byId.get(elementKey.identifier());
        if (existing != null) {
            if (existing.isBound()) {
                byValue.remove(existing.value());
            }
            existing.bindValue(value);
            byValue.put(value, existing);
            return existing;
        }
        // This stub has no freezing, so new holders can be added at any time. Minecraft's registry
        // throws on registration once it is frozen.
        Holder.Reference<T> ref = new Holder.Reference<>(elementKey, value);
        byId.put(elementKey.identifier(), ref);
        byValue.put(value, ref);
        byIndex.add(ref);
        return ref;
    }

    /** Replaces every tag with the given contents (tags not named become empty). */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tags.clear();
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            tags.put(e.getKey(), List.copyOf(e.getValue()));
            for (Holder<T> h : e.getValue()) {
                if (h instanceof Holder.Reference<T> ref) {
                    perHolder.computeIfAbsent(ref, r -> new LinkedHashSet<>()).add(e.getKey());
                }
            }
        }
        for (Holder.Reference<T> ref : byIndex) {
            ref.bindTags(perHolder.getOrDefault(ref, Set.of()));
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public int getId(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? -1 : byIndex.indexOf(ref);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byIndex.size() ? byIndex.get(id).value() : null;
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null || !ref.isBound() ? null : ref.value();
    }

    @Override
    public T getValue(ResourceKey<T> elementKey) {
        return elementKey == null ? null : getValue(elementKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> elementKey) {
        return Optional.ofNullable(byId.get(elementKey.identifier()));
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        // An unknown tag still gives a present, empty set here. Minecraft's registry gives an
        // empty Optional for a tag it does not hold.
        return Optional.of(new HolderSet.Named<>(tag, () -> tags.getOrDefault(tag, List.of())));
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byIndex).stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return getTags();
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.keySet()).stream().map(t -> new HolderSet.Named<>(t, () -> tags.getOrDefault(t, List.of())));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> elementKey) {
        return byId.containsKey(elementKey.identifier());
    }

    @Override
    public Set<Identifier> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // The result is a fresh, modifiable snapshot taken at call time, so later registrations do
        // not show in it. Minecraft returns an unmodifiable view over its key map.
        return byIndex.stream().collect(Collectors.toMap(Holder.Reference::key, Holder.Reference::value,
                (a, b) -> a, LinkedHashMap::new)).entrySet();
    }

    @Override
    public Stream<T> stream() {
        return byIndex.stream().map(Holder.Reference::value);
    }

    @Override
    public int size() {
        return byIndex.size();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    /** Every registered value in registration order. */
    public Collection<T> values() {
        return stream().toList();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
