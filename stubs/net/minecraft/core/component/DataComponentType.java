/** Stand-in for Minecraft's DataComponentType (not the real class): a kind of data kept on items and block entities. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** A component type with its save codec (null when not saved) and network codec (null when not synced). */
public final class DataComponentType<T> {
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    /** A builder of a component type. */
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The save codec, or null for a transient type. */
    public Codec<T> codec() {
        return codec;
    }

    /** The save codec; throws for a transient type. */
    public Codec<T> codecOrThrow() {
        if (codec == null) {
            throw new IllegalStateException(this + " is not a persistent component");
        }
        return codec;
    }

    /** The network codec, or null. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "[unregistered component]" : id.toString();
    }

    /** Collects the codecs of a component type. */
    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        /** Saves the component with this codec. */
        public Builder<T> persistent(Codec<T> newCodec) {
            this.codec = newCodec;
            return this;
        }

        /** Syncs the component with this codec. */
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> newStreamCodec) {
            this.streamCodec = newStreamCodec;
            return this;
        }

        /** Encoded values may be cached (nothing to do in the stand-in). */
        public Builder<T> cacheEncoding() {
            return this;
        }

        /** Changes of this component don't replay the swap animation (nothing to do in the stand-in). */
        public Builder<T> ignoreSwapAnimation() {
            return this;
        }

        public DataComponentType<T> build() {
            // Either codec may stay null here, while Minecraft's build derives a missing network
            // codec from the save codec and fails without either.
            return new DataComponentType<>(codec, streamCodec);
        }
    }
}
