/*
 * Handles the turbine tower block, a column whose parts defer to the base. Placement runs the
 * superclass checks first, then requires the rotor top to be inside build height, the blade sweep
 * to be clear and no other turbine to stand too close. Only the base block receives a ticker,
 * split into client and server ticks. Right-clicking any part of the tower finds the base's block
 * entity and shows its status line to the player.
 */
package com.ralvivio.v1.industry.wind;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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

/** The turbine tower block: the base that holds the block entity and the column parts above it,
 *  which defer to the base. */
public class WindTurbineBlock extends PartMachineBlock {

    public static final PartLayout LAYOUT = PartLayout.centred(1, 1, 24);
    /**
     * PART's range is derived from LAYOUT.parts(), so LAYOUT must be declared first; static fields
     * initialise in order, and PART would otherwise read a null layout.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    private static final PlaceMessages PLACE = new PlaceMessages(
            "ouka.wind.place.height", "ouka.wind.place.space", "ouka.wind.place.occupied");

    public WindTurbineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<WindTurbineBlock> codec() {
        return simpleCodec(WindTurbineBlock::new);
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
        return new WindTurbineBlockEntity(pos, state);
    }

    @Override
    protected PlaceMessages placeMessages() {
        return PLACE;
    }

    @Override
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        // The superclass problem is returned as is, so the height, sweep and spacing checks only
        // run once basic placement is valid.
        Optional<Component> basic = super.placementProblem(context, base, facing);
        if (basic.isPresent()) return basic;
        // The rotor's top must lie inside build height.
        if (level.isOutsideBuildHeight(base.above(34)))
            return Optional.of(Component.translatable("ouka.wind.place.height"));
        // The blade sweep must be clear.
        Optional<Component> sweep = sweepProblem(level, base);
        if (sweep.isPresent()) return sweep;
        // Keep clear of other turbines.
        return spacingProblem(level, base);
    }

    /** Reports the first obstruction found in the blade sweep, with its coordinates. */
    private Optional<Component> sweepProblem(Level level, BlockPos base) {
        // A negative scan result means nothing blocks the sweep; otherwise scratch has been filled
        // with the obstructing position, which the message reports.
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        int blocked = WindKeepOut.scan(level, base, 0, WindKeepOut.COUNT, true, scratch);
        if (blocked < 0) return Optional.empty();
        return Optional.of(Component.translatable("ouka.wind.place.sweep",
                scratch.getX(), scratch.getY(), scratch.getZ()));
    }

    /** Searches loaded chunks around the base for turbines too close to this one. */
    private Optional<Component> spacingProblem(Level level, BlockPos base) {
        // On the client this returns empty, so spacing is enforced only on the server.
        if (!(level instanceof ServerLevel server)) return Optional.empty();
        // The radius of 31 spans every chunk that could hold a base within this turbine's 23-block
        // spacing. For example, with base x = 100 the chunk range runs from 69 >> 4 = 4 to 131 >>
        // 4 = 8, so five chunks per axis and 25 in total. The arithmetic shift floors, so negative
        // coordinates map to the right chunk too.
        int r = 31;
        for (int cx = (base.getX() - r) >> 4; cx <= (base.getX() + r) >> 4; cx++)
            for (int cz = (base.getZ() - r) >> 4; cz <= (base.getZ() + r) >> 4; cz++) {
                if (!server.hasChunk(cx, cz)) continue; // only loaded chunks are checked
                LevelChunk chunk = server.getChunk(cx, cz);
                // Every block entity in each chunk is tested, including ones outside the radius.
                // The kind-specific tooClose call decides the actual distance.
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    // Only horizontal offsets are compared, so height differences never separate
                    // two turbines. For example, dx 20 and dz 10 give 500, which is under 23
                    // squared (529), so placement is refused.
                    int dx = be.getBlockPos().getX() - base.getX();
                    int dz = be.getBlockPos().getZ() - base.getZ();
                    // Each turbine kind is checked against its own spacing rule.
                    boolean near = be instanceof WindTurbineBlockEntity
                            ? WindTurbine.tooClose(dx, dz)
                            : be instanceof HayateBlockEntity && HayateTurbine.tooClose(dx, dz);
                    if (near) return Optional.of(Component.translatable("ouka.wind.place.spacing"));
                }
            }
        return Optional.empty();
    }

    /** Plays the erection sound at the top of the tower when a base is placed. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The sound plays only for the base, only on the server and only when an entity placed it.
        // It is positioned 24 blocks up at volume 3.
        if (placer != null && level instanceof ServerLevel && isBase(state))
            level.playSound(null, pos.above(24), OukaSounds.WIND_ERECT, SoundSource.BLOCKS, 3.0f, 1.0f);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) return null; // only the column bottom owns the turbine
        // Both tickers are bound to the WIND_TURBINE type, so createTickerHelper yields no ticker
        // for any other block entity type.
        return level.isClientSide()
                ? createTickerHelper(type, OukaBlockEntities.WIND_TURBINE,
                (l, p, s, be) -> WindTurbineBlockEntity.clientTick(l, p, s, be))
                : createTickerHelper(type, OukaBlockEntities.WIND_TURBINE,
                (l, p, s, be) -> WindTurbineBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            // basePos maps a click on any part to the base, so the whole tower answers with one
            // status.
            if (level.getBlockEntity(basePos(pos, state)) instanceof WindTurbineBlockEntity turbine) {
                player.sendOverlayMessage(turbine.statusLine(server));
                return InteractionResult.SUCCESS_SERVER;
            }
            // If the base holds no turbine entity, the click is passed on rather than consumed.
            return InteractionResult.PASS;
        }
        // The client returns success without doing anything itself; the status text comes only
        // from the server branch.
        return InteractionResult.SUCCESS;
    }
}
