/*
 * Post-processes the local player's raycast result: each BlockHitResult, including vanilla's miss
 * result, is replaced by whatever TablePieceBlock.aimed returns for the player's level, while
 * entity hits pass through unchanged.
 */
package com.ralvivio.v1.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LocalPlayer.class)
abstract class LocalPlayerTablePieceAimMixin {

    @ModifyReturnValue(method = "raycastHitResult", at = @At("RETURN"))
    private HitResult ouka$aimAtTheTablePiece(HitResult hit) {
        if (hit instanceof BlockHitResult blockHit) {
            return TablePieceBlock.aimed(((LocalPlayer) (Object) this).level(), blockHit);
        }
        return hit;
    }
}
