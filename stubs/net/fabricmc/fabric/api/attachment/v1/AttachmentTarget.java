/** Stand-in for Fabric's attachment target (not the real class): anything that can carry attached values. */
package net.fabricmc.fabric.api.attachment.v1;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;

/**
 * Stand-in for Fabric's attachment target (not the real class): anything that can carry attached values. All
 * methods are defaults over a per-target store, so implementing classes (the game's entities) write nothing.
 */
public interface AttachmentTarget {
    /** The value of this type, or null. */
    default <A> A getAttached(AttachmentType<A> type) {
        return AttachmentStore.get(this, type);
    }

    /** The value of this type, or {@code defaultValue} when there is none. */
    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    /** Sets the value (null removes it) and returns the previous one. */
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return AttachmentStore.set(this, type, value);
    }

    /** Whether a value of this type is attached. */
    default boolean hasAttached(AttachmentType<?> type) {
        return getAttached(type) != null;
    }

    /** Removes the value and returns it. */
    default <A> A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }

    /**
     * Host hook: copies attachments when a player is replaced (respawn). With {@code death} only the types marked
     * copy-on-death are copied.
     */
    static void copyAttachments(AttachmentTarget from, AttachmentTarget to, boolean death) {
        AttachmentStore.copy(from, to, death);
    }
}
