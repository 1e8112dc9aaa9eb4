/*
 * Block for the cell assembler's controller: it keeps a horizontal facing, creates the controller
 * block entity, and installs a ticker only on the server that forwards to the entity's serverTick.
 * Using it on the server first has the entity check the structure, then either reports status in
 * chat when sneaking or opens the menu, with a chat report ahead of it when unformed. describe
 * turns the entity's diagnosis into a translated message naming the first mismatched position and
 * the part wanted there.
 */
package com.ralvivio.v1.industry.heavy.cellassembler;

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

/** The cell assembler's controller: ticks the machine on the server, opens
 * its menu, and reports what is missing while the structure is not formed. */
public class CellAssemblerControllerBlock extends BaseEntityBlock {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public CellAssemblerControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Until placement sets it, the facing defaults to north.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<CellAssemblerControllerBlock> codec() {
        return simpleCodec(CellAssemblerControllerBlock::new);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the current facing, reusing rotate
        // above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The controller faces back toward the placing player, opposite the horizontal direction
        // they look.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CellAssemblerControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so all machine logic runs server side; createTickerHelper
        // yields null when the type is not the controller's.
        return level.isClientSide()
                ? null
                : createTickerHelper(type, OukaBlockEntities.CELL_ASSEMBLER_CONTROLLER, (tickLevel, tickPos, tickState, entity) ->
                        CellAssemblerControllerBlockEntity.serverTick(tickLevel, tickPos, tickState, entity));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, or for a non-server player, it returns SUCCESS without acting, leaving
        // the real work to the server side.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // With no controller entity at the position, the interaction passes on.
        if (!(server.getBlockEntity(pos) instanceof CellAssemblerControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // The entity checks first, so formed() and status() below are read after that check.
        controller.check(server);
        if (player.isSecondaryUseActive()) {
            // Sneaking shows the status in chat instead of opening the menu.
            serverPlayer.sendSystemMessage(controller.formed() ? controller.status() : describe(server, controller));
            return InteractionResult.SUCCESS_SERVER;
        }
        // An unformed structure still opens the menu, after the chat message on what is missing.
        if (!controller.formed()) {
            serverPlayer.sendSystemMessage(describe(server, controller));
        }
        serverPlayer.openMenu(controller);
        return InteractionResult.SUCCESS_SERVER;
    }

    /** How much of the structure matches and, when it does not, where it
     * first stops and which part is wanted there. */
    static Component describe(ServerLevel level, CellAssemblerControllerBlockEntity controller) {
        // A null report is treated like a complete one and shows the forming message.
        CellAssemblerPattern.Report report = controller.diagnose(level);
        if (report == null || report.complete()) {
            return Component.translatable("ouka.cell_assembler.forming");
        }
        BlockPos at = report.mismatchPos();
        // Arguments go in this order: the matched count, the fixed 2304, the mismatch coordinates,
        // then the wanted part's name.
        return Component.translatable(
                "ouka.cell_assembler.not_formed",
                report.matched(),
                2304,
                at.getX(), at.getY(), at.getZ(),
                partName(report.wanted()));
    }

    private static Component partName(CellAssemblerGeometry.Part wanted) {
        // Block parts reuse their block's translation key, AIR has its own key and OTHER shows a
        // literal question mark; with no default branch, every Part constant needs a case here to
        // compile.
        return switch (wanted) {
            case AIR -> Component.translatable("ouka.cell_assembler.part.air");
            case GLASS -> Component.translatable("block.ouka.cell_assembler_glass");
            case CASING -> Component.translatable("block.ouka.cell_assembler_casing");
            case INPUT_PORT -> Component.translatable("block.ouka.cell_assembler_input_port");
            case OUTPUT_PORT -> Component.translatable("block.ouka.cell_assembler_output_port");
            case CONTROLLER -> Component.translatable("block.ouka.cell_assembler_controller");
            case OTHER -> Component.literal("?");
        };
    }
}
