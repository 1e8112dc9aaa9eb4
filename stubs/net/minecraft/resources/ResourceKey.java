/** Stand-in for Minecraft's ResourceKey (not the real class): a registry name paired with an element id. */
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;

/** The key of one element of one registry; equal when both registry and id are equal. */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    /**
     * Keys are not interned here and compare by value. Minecraft hands out one shared instance per
     * key.
     */
    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    /** The key of element {@code id} in the registry named by {@code registry}. */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier, id);
    }

    /** The key naming a registry itself. */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier name) {
        return new ResourceKey<>(ROOT, name);
    }

    /** Reads and writes a key of the given registry as its element id. */
    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), ResourceKey::identifier);
    }

    /** Writes a key of the given registry as its element id. */
    public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.STREAM_CODEC.map(id -> create(registry, id), ResourceKey::identifier);
    }

    /** The element id. */
    public Identifier identifier() {
        return identifier;
    }

    /** The name of the registry this key belongs to. */
    public Identifier registry() {
        return registryName;
    }

    /** Whether this key is an element of the given registry. */
    public boolean isFor(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.identifier());
    }

    /** This key retyped for the given registry, if it belongs to it. */
    @SuppressWarnings("unchecked")
    public <E> Optional<ResourceKey<E>> cast(ResourceKey<? extends Registry<E>> registry) {
        return isFor(registry) ? Optional.of((ResourceKey<E>) this) : Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ResourceKey<?> other && registryName.equals(other.registryName)
                && identifier.equals(other.identifier));
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
