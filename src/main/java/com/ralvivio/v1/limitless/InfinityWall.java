package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.mixin.LivingEntityHurtCooldownAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Makes pressure into Infinity against an adjacent wall destroy breakable blocks. */
public final class InfinityWall {
    /** Cap on the wall blocks collected by the forward sweep. */
    public static final int SWEEP_LIMIT = 20;
    /** Cap on the wall list while adding the column probes across the target's height. */
    public static final int COLUMN_LIMIT = 16;
    /** Hardness recorded for blocks that cannot be broken. */
    public static final float UNBREAKABLE_HARDNESS = 60.0F;
    /** Fewest pressure ticks before a crush, for the hardest blocks. */
    public static final int NEEDED_MIN = 6;
    /** Most pressure ticks before a crush, for the softest blocks. */
    public static final int NEEDED_MAX = 42;
    /** Margin between the Infinity wall and the targets' contact boundary. */
    public static final double WALL_MARGIN = 0.32D;
    /** Depth past the contact boundary over which the crush cadence reaches its fastest. */
    public static final double DEPTH_SPAN = 0.85D;
    /** A solid block in the target's way and its destroy hardness. */
    public record WallBlock(BlockPos pos, float hardness) {}
    /** {@code pos}: the wall block being crushed (packed). 0 = not crushing. */
    public record Crush(long pos, int ticks) {
        /**
         * Packed position 0 marks no crush; a real block whose packed value is 0 would share this
         * key.
         */
        public static final Crush NONE = new Crush(0L, 0);
    }

    private InfinityWall() {
    }

    /** Solid, collidable blocks the move direction would walk into, within reach of the box. */
    public static List<WallBlock> findWallBlocks(LivingEntity entity, Vec3 dir) {
        Level level = entity.level();
        List<WallBlock> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        AABB box = entity.getBoundingBox();
        // Blocks below the feet are floor, not wall.
        int footLevel = Mth.floor(entity.getY() + 0.2D);
        // How far past the box the wall is searched.
        double reach = Math.max(entity.getBbWidth() * 0.5D + 0.24D, 0.42D);
        AABB sweep = box.move(dir.scale(reach)).inflate(0.1D, 0.04D, 0.1D);
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(sweep.minX), Mth.floor(sweep.minY), Mth.floor(sweep.minZ),
                Mth.floor(sweep.maxX), Mth.floor(sweep.maxY), Mth.floor(sweep.maxZ))) {
            // The cap is checked before adding, so the sweep yields at most SWEEP_LIMIT blocks.
            if (found.size() >= SWEEP_LIMIT) {
                break;
            }
            addWallBlock(level, pos, seen, found, footLevel);
        }

        // Probe columns across the target's width at each block level of its height.
        Vec3 side = new Vec3(-dir.z, 0.0D, dir.x);
        if (side.lengthSqr() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.normalize();
        double halfWidth = Math.max(entity.getBbWidth() * 0.55D, 0.35D);
        // For a 0.6 wide target, halfWidth is max(0.33, 0.35) = 0.35 and columnMax is ceil(0.7) =
        // 1, giving probe offsets -0.35, 0 and 0.35.
        int columnMax = Math.max(1, Mth.ceil(halfWidth * 2.0D));
        int minY = Mth.floor(box.minY + 0.05D);
        int maxY = Mth.floor(box.maxY - 0.05D);
        // Because COLUMN_LIMIT is below SWEEP_LIMIT, column probes add nothing once the sweep has
        // already found 16 or more blocks.
        for (int y = minY; y <= maxY && found.size() < COLUMN_LIMIT; y++) {
            for (int offset = -columnMax; offset <= columnMax && found.size() < COLUMN_LIMIT; offset++) {
                double lateral = columnMax == 0 ? 0.0D : offset * halfWidth / columnMax;
                double probeX = entity.getX() + dir.x * reach + side.x * lateral;
                double probeZ = entity.getZ() + dir.z * reach + side.z * lateral;
                addWallBlock(level, BlockPos.containing(probeX, y + 0.5D, probeZ), seen, found, footLevel);
            }
        }
        return found;
    }

    static void addWallBlock(Level level, BlockPos pos, Set<BlockPos> seen,
                             List<WallBlock> found, int footLevel) {
        BlockPos immutable = pos.immutable();
        // Below-foot blocks and positions already recorded are skipped, so each block appears
        // once.
        if (immutable.getY() < footLevel || !seen.add(immutable)) {
            return;
        }
        BlockState state = level.getBlockState(immutable);
        if (state.isAir() || state.getCollisionShape(level, immutable).isEmpty()) {
            return;
        }
        float hardness = state.getDestroySpeed(level, immutable);
        if (hardness < 0.0F) {
            // A negative destroy speed marks an unbreakable block.
            hardness = UNBREAKABLE_HARDNESS; // bedrock and the like sort as unbreakable
        }
        found.add(new WallBlock(immutable, hardness));
    }

    public static float hardest(List<WallBlock> wall) {
        // Returns -1 for an empty list; callers treat a negative value as no measured hardness.
        float hardest = -1.0F;
        for (WallBlock block : wall) {
            hardest = Math.max(hardest, block.hardness());
        }
        return hardest;
    }

    /**
     * Applies one tick of crush pressure. The first block keys the accumulator; once
     * enough ticks have passed, every breakable block in the contacted wall is destroyed
     * and the target takes damage.
     */
    public static void tryWallCrush(Entity holder, LivingEntity entity, List<WallBlock> wall,
                                    double boundaryDepth) {
        if (wall.isEmpty()) {
            return;
        }
        long primary = wall.get(0).pos().asLong();
        Crush state = entity.getAttachedOrElse(OukaAttachments.INFINITY_CRUSH, Crush.NONE);
        // Only a different primary block starts a new accumulator.
        int ticks = (state.pos() == primary ? state.ticks() : 0) + 1;

        float hardest = hardest(wall);
        // Without a measured hardness, crush slowly; harder walls otherwise take fewer ticks.
        int base = hardest < 0.0F ? 240
                : Mth.clamp((int) (NEEDED_MAX - 5.0F * hardest), NEEDED_MIN, NEEDED_MAX);
        // Full depth cuts the count by 72%, e.g. 34 becomes 9; never below 3 ticks.
        int needed = Mth.clamp((int) (base * (1.0D - boundaryDepth * 0.72D)),
                3, base);
        if (ticks >= needed) {
            ticks = 0;
            ServerLevel level = (ServerLevel) entity.level();
            // Attempt each block independently, skipping unbreakable ones.
            for (WallBlock block : wall) {
                BlockState current = level.getBlockState(block.pos());
                // Blocks may have changed since they were collected, so each is checked again
                // before it is destroyed.
                if (current.isAir() || current.getCollisionShape(level, block.pos()).isEmpty()
                        || current.getDestroySpeed(level, block.pos()) < 0.0F) {
                    continue;
                }
                // No drops.
                level.destroyBlock(block.pos(), false);
            }
            // Damage scales with the hardest block in the wall.
            float damage = hardest < 0.0F ? 14.0F : Mth.clamp(1.0F + hardest * 0.75F, 1.0F, 18.0F);
            // Attributed to the Infinity holder.
            DamageSource source = entity.damageSources().source(DamageTypes.MAGIC, holder, holder);
            // Reset the hurt cooldown so repeated crushes are not swallowed by invulnerability frames.
            ((LivingEntityHurtCooldownAccessor) (Object) entity).ouka$setDamageCooldownTime(0);
            // Plain hurtServer, so Infinity's own bypass rules still apply if the target is itself
            // an Infinity holder.
            entity.hurtServer(level, source, damage);
        }
        entity.setAttached(OukaAttachments.INFINITY_CRUSH, new Crush(primary, ticks));
    }

    /** Clears the crush accumulator. */
    public static void reset(LivingEntity entity) {
        entity.setAttached(OukaAttachments.INFINITY_CRUSH, Crush.NONE);
    }

    /** Maps depth past the wall margin to a 0..1 fraction over {@link #DEPTH_SPAN}. */
    public static double depthFraction(double distance, double boundaryDistance) {
        // Zero at radius + WALL_MARGIN, reaching 1 at 0.85 deeper; for radius 1.78 and boundary
        // distance 1.675, (2.1 - 1.675) / 0.85 = 0.5.
        return Mth.clamp((distance + WALL_MARGIN - boundaryDistance) / DEPTH_SPAN, 0.0D, 1.0D);
    }
}
