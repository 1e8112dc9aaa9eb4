/** Stand-in for Minecraft's ServerExplosion (not the real class): a server-side explosion that finds the blocks it breaks. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * Explosion in a server level: blocks within the radius whose resistance the blast overcomes are removed.
 */
public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final @Nullable Entity source;
    private final Vec3 center;
    private final float radius;

    public ServerExplosion(ServerLevel level, @Nullable Entity source, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    @Override
    public Vec3 center() {
        return center;
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public @Nullable Entity getDirectSourceEntity() {
        return source;
    }

    /** Blocks in the sphere whose explosion resistance is below the blast left at their distance. */
    protected List<BlockPos> calculateExplodedPositions() {
        List<BlockPos> out = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    double dist = Vec3.atCenterOf(p).distanceTo(center);
                    BlockState state = level.getBlockState(p);
                    if (dist <= radius && !state.isAir()) {
                        float left = (float) (radius - dist) * 1.3F;
                        if (state.getBlock().getExplosionResistance() + 0.3F < left * 3.33F) {
                            out.add(p);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Removes the exploded blocks. */
    public void explode() {
        // Only turns blocks to air, unlike the game, which also drops items, hurts entities and
        // can start fires.
        for (BlockPos p : calculateExplodedPositions()) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
