package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.hanging.IndigoNorenBlockEntity;
import com.ralvivio.v1.washitsu.placement.HangingBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A hanging noren curtain with two flaps. Living entities moving through it
 * push the flaps they touch: the server sends a block event per flap and plays
 * a brush sound, the client swings the flaps locally.
 */
public class IndigoNorenBlock extends HangingBlock implements EntityBlock {

    /**
     * A 2-pixel panel per facing, given by HangingBlock.panel.
     */
    private static final Map<Direction, VoxelShape> SHAPES = panel(2.0);
    /**
     * Entities count as inside only from y 2 upward, so a mob under the bottom 2 pixels of the
     * curtain does not push it.
     */
    private static final VoxelShape INSIDE = Block.box(0.0, 2.0, 0.0, 16.0, 16.0, 16.0);

    public IndigoNorenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected Map<Direction, VoxelShape> shapes() {
        return SHAPES;
    }

    @Override
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level,
                                                       BlockPos pos, Entity entity) {
        return INSIDE;
    }

    /**
     * The movement of {@code entity}: the known movement for client-authoritative
     * entities, otherwise its delta movement.
     */
    public static Vec3 movement(Entity entity) {
        // For a client-authoritative entity, such as a player, the server's delta movement does
        // not show its motion, so its known movement is used.
        return entity.isClientAuthoritative() ? entity.getKnownMovement() : entity.getDeltaMovement();
    }

    /**
     * Which of the two flaps {@code box} reaches, split at the centre of {@code pos}
     * along the clockwise side of {@code facing}.
     */
    public static boolean[] flapsTouched(AABB box, BlockPos pos, Direction facing) {
        Direction right = facing.getClockWise();   // the flaps run along this axis
        boolean alongX = right.getAxis() == Direction.Axis.X;
        // Example: facing NORTH gives right = EAST, so the split is at x = pos.getX() + 0.5.
        double centre = alongX ? pos.getX() + 0.5 : pos.getZ() + 0.5;
        // Flipping by the axis step means index 0 is always the flap on the negative side of
        // "right", whatever the facing.
        double sign = right.getAxisDirection().getStep();
        double first = ((alongX ? box.minX : box.minZ) - centre) * sign;
        double second = ((alongX ? box.maxX : box.maxZ) - centre) * sign;
        // After flipping with a negative sign, min and max can swap, so they are put back in
        // order.
        double lo = Math.min(first, second);
        double hi = Math.max(first, second);
        // Index 0: the flap below the centre on the local axis; index 1: the one above.
        return new boolean[] {lo < 0.0, hi > 0.0};
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean precise) {
        // Only living entities that are not spectators push the flaps, and only when the block
        // entity is present.
        if (!(entity instanceof LivingEntity) || entity.isSpectator()
                || !(level.getBlockEntity(pos) instanceof IndigoNorenBlockEntity noren)) {
            return;
        }
        // Walking along parts no flap; only motion through the curtain (across the noren).
        Direction facing = state.getValue(FACING);
        Vec3 moved = movement(entity);
        // The movement is projected on the facing normal; a speed under 0.03 blocks per tick
        // across the curtain is treated as standing still.
        double across = moved.x * facing.getStepX() + moved.z * facing.getStepZ();
        if (Math.abs(across) < 0.03) {
            return;
        }
        // direction is the swing sign: +1 moves along FACING and -1 moves against it.
        int direction = across > 0.0 ? 1 : -1;
        boolean[] touched = flapsTouched(entity.getBoundingBox(), pos, facing);
        long now = level.getGameTime();
        if (level instanceof ServerLevel server) {
            // Broadcast each pushed flap as a block event.
            boolean pushed = false;
            // A mutable pos could change while events are queued, so a copy is made.
            BlockPos at = pos.immutable();
            for (int flap = 0; flap < 2; flap++) {
                // mayPush rate-limits each flap by game time, so a slow walk through does not
                // flood block events.
                if (touched[flap] && noren.mayPush(flap, now)) {
                    // The event id is the flap index (0 or 1), and param packs the swing direction
                    // for triggerEvent on the receiving side.
                    server.blockEvent(at, this, flap, IndigoNorenBlockEntity.param(direction));
                    pushed = true;
                }
            }
            // One sound per push, whether one flap or both moved, with the pitch varied between
            // 0.9 and 1.1.
            if (pushed) {
                server.playSound(null, at, OukaSounds.NOREN_BRUSH, SoundSource.BLOCKS,
                        0.6F, 0.9F + server.getRandom().nextFloat() * 0.2F);
            }
        } else {
            // The client swings the flaps at once without waiting for the server event, so the
            // local player sees no delay.
            for (int flap = 0; flap < 2; flap++) {
                if (touched[flap]) {
                    noren.pushLocally(flap, direction, now);
                }
            }
        }
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // Returning false when the block entity is missing lets the event be dropped.
        return level.getBlockEntity(pos) instanceof IndigoNorenBlockEntity noren
                && noren.triggerEvent(id, param);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IndigoNorenBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The ticker runs only on the client; the server keeps no per-tick state for the curtain.
        return level.isClientSide() && type == OukaBlockEntities.INDIGO_NOREN
                ? (lvl, pos, s, be) -> IndigoNorenBlockEntity.clientTick(lvl, pos, s, (IndigoNorenBlockEntity) be)
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model draws nothing; the curtain is drawn from its block entity.
        return RenderShape.INVISIBLE;
    }
}
