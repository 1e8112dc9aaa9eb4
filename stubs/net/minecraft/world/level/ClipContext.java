/** Stand-in for Minecraft's ClipContext (not the real class): a ray and which shapes it hits. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/**
 * Ray from one point to another with the block and fluid shapes to test.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos, collisionContext);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        return fluid.canPick(state) ? Shapes.box(0, 0, 0, 1, state.getHeight(level, pos), 1) : Shapes.empty();
    }

    /** Which block shape a ray tests. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return switch (this) {
                // FALLDAMAGE_RESETTING tests the collision shape here; in the game it gives a full
                // block for blocks tagged as resetting fall damage and an empty shape for all
                // others.
                case COLLIDER, FALLDAMAGE_RESETTING -> state.getCollisionShape(level, pos, ctx);
                case OUTLINE -> state.getShape(level, pos, ctx);
                case VISUAL -> state.getVisualShape(level, pos, ctx);
            };
        }
    }

    /** Which fluids a ray stops at. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY;

        boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> !state.isEmpty() && state.isSource();
                case ANY -> !state.isEmpty();
            };
        }
    }
}
