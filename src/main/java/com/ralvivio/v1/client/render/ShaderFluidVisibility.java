/*
 * Reports whether any block sampled along the straight line from the camera to the target holds a
 * fluid. It returns false when no client level is loaded.
 */
package com.ralvivio.v1.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ShaderFluidVisibility {
    private ShaderFluidVisibility() {}

    public static boolean crossesFluid(Vec3 camera, Vec3 target) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return false;
        }
        // Takes about two samples per block, clamped to 4..128. The inclusive loop tests samples+1
        // points with both ends included, so 10 blocks gives 21 points half a block apart.
        int samples = Mth.clamp(Mth.ceil((float) camera.distanceTo(target) * 2.0F), 4, 128);
        for (int sample = 0; sample <= samples; sample++) {
            Vec3 point = camera.lerp(target, sample / (double) samples);
            if (!minecraft.level.getFluidState(BlockPos.containing(point)).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
