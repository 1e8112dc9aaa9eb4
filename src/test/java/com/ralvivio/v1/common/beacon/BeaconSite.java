package com.ralvivio.v1.common.beacon;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Test support: a cleared site and the player's right-clicks on it. */
public final class BeaconSite {
    private BeaconSite() {
    }

    /** A solid floor at y 99 and air from y 100 to 104, within {@code r} of (x, z). */
    public static void site(ServerLevel level, int x, int z, int r) {
        // Radius r covers a (2r + 1) square, 13 by 13 for r = 6.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, 99, z + dz), OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState());
                // Five layers of air hold the three-high beacon with room left over.
                for (int y = 100; y <= 104; y++) {
                    level.setBlockAndUpdate(new BlockPos(x + dx, y, z + dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /** The player right-clicks the top face of {@code pos} holding {@code stack} in the main hand. */
    public static InteractionResult click(ServerPlayer player, BlockPos pos, Direction face, ItemStack stack) {
        // Puts the stack in the selected slot so the click is made with it in the main hand.
        player.getInventory().setSelectedItem(stack);
        // Moves the hit point half a block along the face normal, onto that face. For UP on (1130,
        // 99, 50) it is (1130.5, 100.0, 50.5).
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(at, face, pos, false));
    }
}
