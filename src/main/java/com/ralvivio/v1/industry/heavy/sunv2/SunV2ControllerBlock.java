/*
 * Wires the Sun V2 controller into the world: it keeps a horizontal FACING property, creates the
 * controller block entity and gives it a server-only ticker that hands off to its serverTick.
 * Right-clicking on the server first forces a formation attempt, then either reports in chat or
 * opens the machine menu, so the formed state read afterwards reflects the current world. Unformed
 * structures are explained through describe, which turns the pattern diagnosis into a translated
 * line naming the first failing cell and the part expected there.
 */
package com.ralvivio.v1.industry.heavy.sunv2;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The Sun V2 controller block. Its block entity searches for the surrounding
 * structure on the server; the horizontal facing is turned outward once formed.
 */
public class SunV2ControllerBlock extends BaseEntityBlock {
    /**
     * Shared with HorizontalDirectionalBlock; the block entity rewrites it to the slot's outward
     * direction once the reactor forms.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public SunV2ControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<SunV2ControllerBlock> codec() {
        return simpleCodec(SunV2ControllerBlock::new);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that maps the current facing onto its mirror
        // image, so it reuses rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placer: a player looking north places a controller facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SunV2ControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker at all; createTickerHelper also yields null when the given type is
        // not the registered controller type, so only real controllers tick.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                        type,
                        OukaBlockEntities.SUN_V2_CONTROLLER,
                        (tickLevel, tickPos, tickState, controller) ->
                                SunV2ControllerBlockEntity.serverTick(tickLevel, tickPos, tickState, controller));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Sneaking + right-click reports the status (or the formation blocker) in
     * chat; a plain click opens the machine screen, preceded by the formation
     * blocker while not formed.
     */
    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client nothing is done beyond reporting success; all checks and messages happen
        // on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // Any other block entity at this position leaves the click to other handlers.
        if (!(server.getBlockEntity(pos) instanceof SunV2ControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // Running a formation attempt now, rather than waiting for the periodic retry, lets a
        // just-finished structure report as formed on this click.
        controller.check(server);
        if (player.isSecondaryUseActive()) {
            sp.sendSystemMessage(controller.formed() ? controller.status() : describe(server, controller));
            return InteractionResult.SUCCESS_SERVER;
        }
        // The blocker line is sent before the menu opens; the menu opens whether or not the
        // reactor is formed.
        if (!controller.formed()) {
            sp.sendSystemMessage(describe(server, controller));
        }
        sp.openMenu(controller);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * States the blocker plainly: how many of the 4096 cells match, the first
     * coordinate that fails and the part wanted there; otherwise a "forming" line.
     */
    static Component describe(ServerLevel level, SunV2ControllerBlockEntity controller) {
        SunV2Pattern.Report r = controller.diagnose(level);
        // A null or complete report means no cell is failing, so only the generic forming line is
        // shown.
        if (r == null || r.complete()) {
            return Component.translatable("ouka.sun_v2.forming");
        }
        BlockPos at = r.mismatchPos();
        // Argument order must match the translation's placeholders: matched count, total cell
        // count (BOX), the failing x, y, z, then the wanted part's name, e.g. 4000 of 4096 at a
        // given coordinate, wanting glass.
        return Component.translatable(
                "ouka.sun_v2.not_formed",
                r.matched(),
                SunV2Geometry.BOX,
                at.getX(),
                at.getY(),
                at.getZ(),
                partName(r.wanted()));
    }

    private static Component partName(SunV2Geometry.Part part) {
        return switch (part) {
            case CASING -> Component.translatable("block.ouka.sun_v2_casing");
            case GLASS -> Component.translatable("block.ouka.sun_v2_glass");
            case FUEL_PORT -> Component.translatable("block.ouka.sun_v2_fuel_port");
            case POWER_PORT -> Component.translatable("block.ouka.sun_v2_power_port");
            case CONTROLLER -> Component.translatable("block.ouka.sun_v2_controller");
            case AIR -> Component.translatable("ouka.sun_v2.part.air");
            // OTHER has no translation key and shows as a literal question mark.
            case OTHER -> Component.literal("?");
        };
    }
}
