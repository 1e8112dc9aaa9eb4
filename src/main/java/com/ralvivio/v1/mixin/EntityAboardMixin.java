package com.ralvivio.v1.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.ralvivio.v1.maglev.aboard.Aboard;
import com.ralvivio.v1.maglev.aboard.AboardOccupant;
import com.ralvivio.v1.maglev.aboard.AboardPhysics;
import com.ralvivio.v1.maglev.aboard.FrameMove;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Frame hosts: every {@link Entity} is an {@link AboardOccupant}, holding its {@link Aboard}
 * registration and the flags of its last frame-aware move, and its vanilla collide inside
 * {@code move} goes through {@link AboardPhysics#collide}.
 */
@Mixin(Entity.class)
public abstract class EntityAboardMixin implements AboardOccupant {

    @Unique
    private @Nullable Aboard ouka$aboard;

    @Unique
    private @Nullable FrameMove ouka$frameMove;

    @Override
    public @Nullable Aboard ouka$aboard() {
        return ouka$aboard;
    }

    @Override
    public void ouka$setAboard(@Nullable Aboard aboard) {
        ouka$aboard = aboard;
    }

    @Override
    public @Nullable FrameMove ouka$frameMove() {
        return ouka$frameMove;
    }

    @Override
    public void ouka$setFrameMove(@Nullable FrameMove frameMove) {
        ouka$frameMove = frameMove;
    }

    /**
     * AboardPhysics decides per move: plain vanilla collision, or collision against the cabin of
     * the frame the entity rides or stands next to.
     */
    @WrapOperation(
            method = "move",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 ouka$aboardCollide(Entity entity, Vec3 movement, Operation<Vec3> original) {
        // The original collide is passed along so AboardPhysics can fall back to plain vanilla
        // collision.
        return AboardPhysics.collide(entity, movement, original);
    }

    /**
     * Where the game zeroes the velocity per world axis after a collision, a frame-aware move
     * zeroes it per frame-local axis instead, so a rider slides along a cabin wall.
     */
    @WrapOperation(
            method = "move",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;setDeltaMovement(DDD)V"))
    private void ouka$wallVelocity(Entity entity, double x, double y, double z, Operation<Void> original) {
        // With no frame-aware move recorded, vanilla's world-axis zeroing runs unchanged.
        if (ouka$frameMove == null) {
            original.call(entity, x, y, z);
        } else {
            // Vanilla's x, y and z are dropped here. The velocity is trimmed along the frame's
            // axes instead.
            AboardPhysics.removeWallVelocity(entity, ouka$frameMove);
        }
    }
}
