/** Stand-in for Minecraft's TagKey (not the real class): the name of a tag within one registry. */
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A tag of registry {@code registry} named {@code location}. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    /** The tag key for a registry and id. */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // Unlike Minecraft, keys are not interned, so equal keys may be distinct objects.
        return new TagKey<>(registry, location);
    }

    /** Reads and writes a tag key as its id (no leading '#'). */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), TagKey::location);
    }

    /** Writes a tag key as its id. */
    public static <T> StreamCodec<ByteBuf, TagKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.STREAM_CODEC.map(id -> create(registry, id), TagKey::location);
    }

    /** Whether the tag belongs to the registry. */
    public boolean isFor(ResourceKey<? extends Registry<?>> other) {
        return registry.equals(other);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
