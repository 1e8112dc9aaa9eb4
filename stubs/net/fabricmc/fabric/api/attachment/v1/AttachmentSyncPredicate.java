/** Stand-in for Fabric's attachment sync rule (not the real class): which players receive a target's value. */
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Fabric's attachment sync rule (not the real class): which players receive a target's value. */
@FunctionalInterface
public interface AttachmentSyncPredicate {
    /** Whether {@code player} receives the value attached to {@code target}. */
    boolean test(AttachmentTarget target, ServerPlayer player);

    /** Only the target itself, when it is a player. */
    static AttachmentSyncPredicate targetOnly() {
        return (target, player) -> target == player;
    }
}
