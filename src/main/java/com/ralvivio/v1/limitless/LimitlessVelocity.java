/*
 * Changes an entity's motion and then raises a sync flag through markForSync, so the new velocity
 * is sent to clients. Server players use syncVelocity and every other entity uses needsSync.
 */
package com.ralvivio.v1.limitless;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Applies motion to an entity and flags it so the change is synced to clients.
 */
public final class LimitlessVelocity {
    private LimitlessVelocity() {
    }

    public static void markForSync(Entity target) {
        // Server players use their own syncVelocity flag; any other entity falls through to
        // needsSync.
        if (target instanceof ServerPlayer player) {
            player.syncVelocity = true;
        } else {
            target.needsSync = true;
        }
    }

    public static void push(Entity target, double x, double y, double z) {
        target.push(x, y, z);
        markForSync(target);
    }

    public static void push(Entity target, Vec3 motion) {
        target.push(motion.x, motion.y, motion.z);
        markForSync(target);
    }

    public static void setDeltaMovement(Entity target, Vec3 motion) {
        target.setDeltaMovement(motion);
        markForSync(target);
    }
}
