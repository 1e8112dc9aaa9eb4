/**
 * Stand-in for Fabric's attachment type (not the real class): the id and the rules of one kind of attached value
 * (persistence codec, copy on death, sync codec and predicate), as the registry builder set them.
 */
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric's attachment type (not the real class): the id and the rules of one kind of attached value
 * (persistence codec, copy on death, sync codec and predicate), as the registry builder set them.
 */
public final class AttachmentType<A> {
    private final Identifier identifier;
    private final Codec<A> persistenceCodec;
    private final boolean copyOnDeath;
    private final StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
    private final AttachmentSyncPredicate syncPredicate;

    AttachmentType(Identifier identifier, Codec<A> persistenceCodec, boolean copyOnDeath,
            StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, AttachmentSyncPredicate syncPredicate) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
        this.copyOnDeath = copyOnDeath;
        this.syncCodec = syncCodec;
        this.syncPredicate = syncPredicate;
    }

    /** The id. */
    public Identifier identifier() {
        return identifier;
    }

    /** The codec values are saved with, or null when not persistent. */
    public Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    /** Whether values are saved. */
    public boolean isPersistent() {
        return persistenceCodec != null;
    }

    /** Whether values survive the death of their player. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** Whether values are sent to clients. */
    public boolean isSynced() {
        return syncCodec != null;
    }

    /** The codec values are sent with, or null. */
    public StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec() {
        return syncCodec;
    }

    /** Who receives the values, or null. */
    public AttachmentSyncPredicate syncPredicate() {
        return syncPredicate;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
