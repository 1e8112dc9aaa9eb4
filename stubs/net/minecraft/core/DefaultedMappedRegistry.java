/** Stand-in for Minecraft's DefaultedMappedRegistry (not the real class): a registry that answers its default for an unknown id. */
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A mapped registry whose lookups by id, key or number fall back to the value under its default key. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    public Identifier getDefaultKey() {
        return defaultKey;
    }

    @Override
    public T getValue(Identifier id) {
        T value = super.getValue(id);
        return value == null ? super.getValue(defaultKey) : value;
    }

    /** Empty for an unknown id: only the plain lookups answer the default. */
    @Override
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(super.getValue(id));
    }

    @Override
    public Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(super.getValue(key.identifier()));
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public T byId(int id) {
        T value = super.byId(id);
        return value == null ? super.getValue(defaultKey) : value;
    }
}
