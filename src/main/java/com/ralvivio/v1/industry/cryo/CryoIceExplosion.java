package com.ralvivio.v1.industry.cryo;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Deuterium ice shielding: an explosion spares every block within {@link #RADIUS} of a deuterium ice block,
 * the ice included.
 */
public final class CryoIceExplosion {

    /** How far a deuterium ice block shields, in blocks. */
    public static final int RADIUS = 4;

    private CryoIceExplosion() {}

    /**
     * The box around the positions widened by {@code margin}, as minX, minY, minZ, maxX, maxY, maxZ; null when the
     * list is empty.
     */
    public static int[] bounds(List<BlockPos> blocks, int margin) {
        // A null or empty list gives null, so callers must check before reading the box.
        if (blocks == null || blocks.isEmpty()) {
            return null;
        }
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos pos : blocks) {
            box[0] = Math.min(box[0], pos.getX());
            box[1] = Math.min(box[1], pos.getY());
            box[2] = Math.min(box[2], pos.getZ());
            box[3] = Math.max(box[3], pos.getX());
            box[4] = Math.max(box[4], pos.getY());
            box[5] = Math.max(box[5], pos.getZ());
        }
        // A margin of RADIUS widens the box to every cell from which a shield could reach a listed
        // block.
        for (int i = 0; i < 3; i++) {
            box[i] -= margin;
            box[i + 3] += margin;
        }
        return box;
    }

    /** Removes from {@code blocks} every position within {@link #RADIUS} of a shield (packed positions). */
    public static void shield(List<BlockPos> blocks, long[] shields) {
        blocks.removeIf(pos -> {
            for (long shield : shields) {
                // The differences are taken as long, so their squares cannot overflow an int.
                long dx = pos.getX() - BlockPos.getX(shield);
                long dy = pos.getY() - BlockPos.getY(shield);
                long dz = pos.getZ() - BlockPos.getZ(shield);
                // Squared distance with the boundary inclusive: a block exactly 4 away is spared,
                // but one at offset 3, 2, 2 (17 > 16) is not.
                if (dx * dx + dy * dy + dz * dz <= (long) RADIUS * RADIUS) {
                    return true;
                }
            }
            return false;
        });
    }
}
