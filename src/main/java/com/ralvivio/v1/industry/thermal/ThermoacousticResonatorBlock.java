/*
 * Defines the 5x9x5 resonator multiblock on top of the footprint machine base: it supplies the
 * layout and a part-index state property, creates the resonator block entity as controller, and
 * attaches a server ticker only to controller states. Placement is refused, and a bottom-layer
 * part reports not intact, when any perimeter column under the base lacks a sturdy top face. Using
 * any part opens the menu of the block entity found at that part's base position.
 */
package com.ralvivio.v1.industry.thermal;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.footprint.FootprintLayout;
import com.ralvivio.v1.industry.footprint.FootprintMachineBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * The thermoacoustic resonator — a 5x9x5 multiblock thermal engine.
 */
public class ThermoacousticResonatorBlock extends FootprintMachineBlock {
    public static final int WIDTH = 5;
    public static final int HEIGHT = 9;
    public static final int DEPTH = 5;
    public static final FootprintLayout LAYOUT = new FootprintLayout(WIDTH, HEIGHT, DEPTH);
    /**
     * The range tracks LAYOUT.parts(), so each part index of the layout has a matching state
     * value; resizing the layout resizes the property.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public ThermoacousticResonatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Part 0 is the default for a fresh state; the real part index is set per block.
        registerDefaultState(stateDefinition.any().setValue(PART, 0));
    }

    @Override
    public MapCodec<ThermoacousticResonatorBlock> codec() {
        return simpleCodec(ThermoacousticResonatorBlock::new);
    }

    @Override
    protected FootprintLayout layout() {
        return LAYOUT;
    }

    @Override
    protected IntegerProperty partProperty() {
        return PART;
    }

    // Always placed facing north, whatever the player's facing.
    @Override
    public Direction placementFacing(BlockPlaceContext context) {
        return Direction.NORTH;
    }

    @Override
    protected @Nullable BlockEntity newController(BlockPos pos, BlockState state) {
        return new ThermoacousticResonatorBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Returns no ticker on the client, on non-controller parts, or for another block entity
        // type, so each structure ticks once and the cast below matches the checked type.
        if (level.isClientSide() || !isController(state) || type != OukaBlockEntities.THERMOACOUSTIC_RESONATOR) {
            return null;
        }
        return (lvl, pos, blockState, be) -> ThermoacousticResonatorBlockEntity.serverTick(lvl, pos, blockState,
                (ThermoacousticResonatorBlockEntity) be);
    }

    /** The resonator rests on a full perimeter ring on the ground. */
    @Override
    protected Optional<Component> extraPlacementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        if (!supportIntact(context.getLevel(), base)) {
            return Optional.of(Component.translatable("ouka.footprint.place.support"));
        }
        return Optional.empty();
    }

    /** Every perimeter column of the base needs a sturdy top face beneath it. */
    public static boolean supportIntact(BlockGetter level, BlockPos base) {
        // Visits all 25 base columns but tests only the 16 on the outer ring, e.g. (2,2) is
        // interior and skipped, while (0,3) and (4,4) are checked.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                boolean edge = x == 0 || z == 0 || x == WIDTH - 1 || z == DEPTH - 1;
                if (edge) {
                    // footprint local +Z maps to world -Z
                    BlockPos under = base.offset(x, -1, -z);
                    // Fails on the first ring column whose block below lacks a sturdy upward face.
                    if (!level.getBlockState(under).isFaceSturdy(level, under, Direction.UP)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Only parts on the bottom layer check the support ring. */
    @Override
    protected boolean extraIntact(BlockGetter level, BlockPos pos, BlockState state) {
        // Layer 0 is the bottom, so only bottom-layer parts recheck the ring; higher parts pass
        // without it, avoiding a repeat ground scan from every layer.
        if (layout().level(partOf(state)) != 0) {
            return true;
        }
        return supportIntact(level, basePos(pos, state));
    }

    @Override
    protected InteractionResult openFrom(BlockState state, Level level, BlockPos pos, Player player) {
        // Opens only for a server player and only if the base holds a resonator block entity; on
        // the client or with no entity nothing opens, yet SUCCESS_SERVER is still returned.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(basePos(pos, state)) instanceof ThermoacousticResonatorBlockEntity resonator) {
            serverPlayer.openMenu(resonator);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

}
