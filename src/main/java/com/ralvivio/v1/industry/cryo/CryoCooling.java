package com.ralvivio.v1.industry.cryo;

import com.ralvivio.v1.industry.fission.FissionCoreBlock;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.thermal.CryoThermalTuning;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;

/**
 * Cryo jackets: coolant ices packed around a fission core make each millibucket of its water carry more heat.
 */
public final class CryoCooling {

    private CryoCooling() {}

    /**
     * The cooling factor of the core whose base is at {@code pos}: 1 plus the jacket's mean ice weight, read over the
     * one-block skin around the core's 5x5x5 footprint. Plain ice weighs 1, deuterium and superionic ice 4, BEC and
     * sakura ice 16, so a full plain jacket doubles the cooling and a full BEC one multiplies it by 17.
     */
    public static double factorFor(ServerLevel level, BlockPos pos) {
        PartLayout layout = FissionCoreBlock.LAYOUT;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int weight = 0;
        int cells = 0;
        // Going from -1 to height inclusive, with each horizontal range widened by one, covers a
        // box one block larger on every side; for a 5x5x5 core that is 7x7x7.
        for (int y = -1; y <= layout.height(); y++) {
            for (int dz = layout.frontMin() - 1; dz <= layout.frontMax() + 1; dz++) {
                for (int dx = layout.sideMin() - 1; dx <= layout.sideMax() + 1; dx++) {
                    // Core cells are skipped, so only the 218-cell skin of a 5x5x5 core is
                    // counted.
                    boolean inside = y >= 0 && y < layout.height() && dz >= layout.frontMin()
                            && dz <= layout.frontMax() && dx >= layout.sideMin() && dx <= layout.sideMax();
                    if (inside) {
                        continue;
                    }
                    // Unloaded cells still count toward the total with weight 0, so a partly
                    // unloaded jacket lowers the factor.
                    cells++;
                    cursor.set(pos.getX() + dx, pos.getY() + y, pos.getZ() + dz);
                    if (level.isLoaded(cursor)) {
                        // The tier is looked up by the block's registry path alone, without its
                        // namespace.
                        weight += weightOf(CryoThermalTuning.tierOf(
                                BuiltInRegistries.BLOCK.getKey(level.getBlockState(cursor).getBlock()).getPath()));
                    }
                }
            }
        }
        // The skin is never empty, so cells is never 0; 218 plain ice cells give 1 + 218/218 = 2.
        return 1.0 + (double) weight / cells;
    }

    private static int weightOf(CryoThermalTuning.Tier tier) {
        // A block without a cryo tier weighs nothing.
        if (tier == null) {
            return 0;
        }
        return switch (tier) {
            case STANDARD -> 1;
            case SUPER -> 4;
            case ULTRA -> 16;
        };
    }
}
