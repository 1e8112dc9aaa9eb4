/*
 * Defines the block for the Hayate turbine, a multi-cell column whose base cell holds a
 * HayateBlockEntity. Placement is checked in a fixed order: the base class's own checks, then
 * build height at the blade tips, then a scan of every swept cell, then a search of loaded chunks
 * for nearby turbines. The first problem found is returned as a translatable message. Only the
 * base cell gets tickers and the placement sound. Using any cell opens the menu of the entity at
 * the base.
 */
package com.ralvivio.v1.industry.wind;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The Hayate wind turbine: a multi-part machine whose base cell carries the
 * block entity. Placement is refused when the blade sweep is obstructed, when
 * the blades would leave the build height, or when another turbine stands too
 * close.
 *
 * @see HayateTurbine what it computes from the wind and the grid
 */
public class HayateBlock extends PartMachineBlock {
    /** The turbine's shape: one column wide and 33 cells tall. */
    public static final PartLayout LAYOUT = PartLayout.centred(1, 1, 33);

    /**
     * One state value per layout cell, from 0 to parts() - 1. Deriving the range from LAYOUT keeps
     * the property and the layout the same size.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    /** Height above the base of the highest cell the blades reach. */
    private static final int BLADE_TOP_CELL = 47;

    /**
     * Translation keys that the base class reads through placeMessages() when reporting its own
     * placement problems.
     */
    private static final PlaceMessages PLACE = new PlaceMessages("ouka.hayate.place.height",
            "ouka.hayate.place.space", "ouka.hayate.place.occupied");

    public HayateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HayateBlock> codec() {
        return simpleCodec(HayateBlock::new);
    }

    @Override
    protected PartLayout layout() {
        return LAYOUT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new HayateBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        Optional<Component> basic = super.placementProblem(context, base, facing);
        if (basic.isPresent())
            return basic;
        // the blade tips must stay inside the build height
        if (level.isOutsideBuildHeight(base.above(BLADE_TOP_CELL)))
            return Optional.of(Component.translatable("ouka.hayate.place.height"));
        Optional<Component> sweep = sweepProblem(level, base);
        if (sweep.isPresent())
            return sweep;
        return spacingProblem(level, base);
    }

    /**
     * Scans every cell the blades sweep and reports the first obstructed one,
     * with its coordinates.
     */
    private Optional<Component> sweepProblem(Level level, BlockPos base) {
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        // Scans from index 0 across all HayateKeepOut.COUNT cells. A negative result means nothing
        // is in the way; otherwise scratch holds the obstructed cell, whose coordinates go into
        // the message.
        int blocked = HayateKeepOut.scan(level, base, 0, HayateKeepOut.COUNT, true, scratch);
        if (blocked < 0)
            return Optional.empty();
        return Optional.of(Component.translatable(
                "ouka.hayate.place.sweep", scratch.getX(), scratch.getY(), scratch.getZ()));
    }

    /**
     * Refuses a spot too close to another Hayate or wind turbine, looking only
     * at loaded chunks around the base.
     */
    private Optional<Component> spacingProblem(Level level, BlockPos base) {
        // On the client the spacing check is skipped and reports no problem.
        if (!(level instanceof ServerLevel server))
            return Optional.empty();
        // Because a shift binds looser than a subtraction, base.getX() - r >> 4 is (x - r) >> 4, a
        // chunk coordinate. For x = 100 that gives chunks 69 >> 4 = 4 through 131 >> 4 = 8. For x
        // = -10 the arithmetic shift floors, so the range is -41 >> 4 = -3 through 21 >> 4 = 1.
        final int r = 31;
        for (int cx = base.getX() - r >> 4; cx <= base.getX() + r >> 4; cx++) {
            for (int cz = base.getZ() - r >> 4; cz <= base.getZ() + r >> 4; cz++) {
                // Chunks that are not loaded are skipped, so only chunks already in memory are
                // read.
                if (!server.hasChunk(cx, cz))
                    continue;
                LevelChunk chunk = server.getChunk(cx, cz);
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    int dx = be.getBlockPos().getX() - base.getX();
                    int dz = be.getBlockPos().getZ() - base.getZ();
                    // Both turbine kinds are judged by the same HayateTurbine.tooClose rule on the
                    // horizontal offset alone; height difference is ignored.
                    boolean near = be instanceof HayateBlockEntity ? HayateTurbine.tooClose(dx, dz)
                            : be instanceof WindTurbineBlockEntity && HayateTurbine.tooClose(dx, dz);
                    if (near)
                        return Optional.of(Component.translatable("ouka.hayate.place.spacing"));
                }
            }
        }
        return Optional.empty();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The sound plays only on the server, only for the base cell, and only when a living
        // placer exists. It is played 33 cells above the base, matching the column's height.
        if (placer != null && level instanceof ServerLevel && isBase(state))
            level.playSound(null, pos.above(33), OukaSounds.WIND_ERECT, SoundSource.BLOCKS, 3f, 1f);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base cells tick nothing. The client ticker only animates the rotor, while the server
        // ticker runs the wind, grid and status logic.
        if (!isBase(state))
            return null;
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.WIND_TURBINE_HAYATE,
                        (l, p, s, be) -> HayateBlockEntity.clientTick(l, p, s, be))
                : createTickerHelper(type, OukaBlockEntities.WIND_TURBINE_HAYATE,
                        (l, p, s, be) -> HayateBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without acting; the server resolves the menu.
        if (!(level instanceof ServerLevel))
            return InteractionResult.SUCCESS;
        // basePos maps whichever cell was clicked to the base, so every cell opens the same
        // turbine's menu.
        if (level.getBlockEntity(basePos(pos, state)) instanceof HayateBlockEntity turbine
                && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(turbine);
            return InteractionResult.SUCCESS_SERVER;
        }
        // PASS when no Hayate entity is found at the base.
        return InteractionResult.PASS;
    }

    public static boolean isHayate(BlockState state) {
        return state.is(OukaBlocks.WIND_TURBINE_HAYATE);
    }
}
