package com.ralvivio.v1.mixin;

import com.ralvivio.v1.industry.cryo.CryoIceExplosion;
import com.ralvivio.v1.industry.cryo.CryoIceIndex;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Deuterium shielding, wired at the tail of {@code calculateExplodedPositions}: deuterium ice indexed
 * within the bounding box of the exploded positions is handed to {@link CryoIceExplosion#shield},
 * which trims the returned list.
 */
@Mixin(ServerExplosion.class)
public abstract class ServerExplosionCryoMixin {

    /**
     * The exploding level, used to query the deuterium ice index.
     */
    @Shadow
    private ServerLevel level;

    @Inject(method = "calculateExplodedPositions", at = @At("RETURN"))
    private void ouka$shieldDeuterium(CallbackInfoReturnable<List<BlockPos>> cir) {
        // The list is trimmed in place, so the caller sees the shielded result.
        List<BlockPos> blocks = cir.getReturnValue();
        // Returns null when there is nothing to bound, such as an empty list, and then the result
        // is left alone. The 4 widens the box.
        int[] box = CryoIceExplosion.bounds(blocks, 4);
        if (box == null) {
            return;
        }
        LongArrayList shields = new LongArrayList();
        // box holds min and max coordinates in the order collect expects; shields receives packed
        // block positions as longs.
        CryoIceIndex.collect(level, CryoIceIndex.Kind.DEUTERIUM, box[0], box[1], box[2], box[3], box[4], box[5], shields);
        // With no deuterium nearby the list is returned untouched.
        if (!shields.isEmpty()) {
            CryoIceExplosion.shield(blocks, shields.toLongArray());
        }
    }
}
