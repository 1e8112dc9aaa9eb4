/** Stand-in for Fabric's attachment registry (not the real class): makes attachment types, one per id. */
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** Stand-in for Fabric's attachment registry (not the real class): makes attachment types, one per id. */
public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new HashMap<>();

    private AttachmentRegistry() {
    }

    /** A type whose values are neither saved nor synced. */
    public static <A> AttachmentType<A> create(Identifier id) {
        return create(id, builder -> { });
    }

    /** A type with the rules the consumer sets on the builder. */
    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> consumer) {
        Builder<A> builder = new Builder<>();
        consumer.accept(builder);
        AttachmentType<A> type = new AttachmentType<>(id, builder.codec, builder.copyOnDeath,
                builder.syncCodec, builder.syncPredicate);
        synchronized (TYPES) {
            if (TYPES.putIfAbsent(id, type) != null) {
                throw new IllegalArgumentException("attachment type " + id + " already registered");
            }
        }
        return type;
    }

    /** Collects the rules of one attachment type. */
    public static final class Builder<A> {
        private Codec<A> codec;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
        private AttachmentSyncPredicate syncPredicate;

        Builder() {
        }

        /** Saves values with the codec. */
        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        /** Keeps values through the death of their player. */
        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        /** Sends values with the codec to the players the predicate accepts. */
        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec,
                AttachmentSyncPredicate predicate) {
            this.syncCodec = codec;
            this.syncPredicate = predicate;
            return this;
        }
    }
}
