/*
 * Defines the stellar reactor controller block, which keeps a horizontal facing, creates a
 * StellarControllerBlockEntity and gives it a ticker on the server side only. When used without an
 * item, the server first has the controller entity check the structure. A sneaking player then
 * gets only a chat message: the status if the reactor is formed, otherwise a failure description.
 * Any other use sends that description when the reactor is unformed and opens the controller's
 * menu either way. The description asks the entity for a pattern report and names the first
 * mismatched position and the part expected there.
 */
package com.ralvivio.v1.industry.heavy.stellar;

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
 * The controller of a stellar reactor. Using it checks the structure and opens
 * the operating interface.
 *
 * <p>The block has a horizontal facing.
 */
public class StellarControllerBlock extends BaseEntityBlock {
    /** The direction the controller faces. */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /**
     * @param properties the reactor controller's Minecraft registration properties.
     */
    public StellarControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default state; getStateForPlacement sets the real facing when the
        // block is placed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<StellarControllerBlock> codec() {
        return simpleCodec(StellarControllerBlock::new);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is applied as the rotation it implies for the current facing, so the facing
        // changes through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placing player's horizontal look direction, so the block's front
        // faces the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StellarControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type
    ) {
        // The client gets no ticker, so serverTick runs only on the server. createTickerHelper
        // yields a ticker only when the requested type is STELLAR_REACTOR_CONTROLLER.
        return level.isClientSide()
                ? null
                : createTickerHelper(
                        type,
                        OukaBlockEntities.STELLAR_REACTOR_CONTROLLER,
                        (ticking, pos, blockState, controller) -> StellarControllerBlockEntity.serverTick(
                                ticking,
                                pos,
                                blockState,
                                controller
                        )
                );
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        // The client side, or a player that is not a ServerPlayer, only reports success; all
        // checking and messaging happen below on the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // Without the matching block entity at this position the use is passed on.
        if (!(serverLevel.getBlockEntity(pos) instanceof StellarControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // check runs before formed() is read in both branches, so the answer reflects the world as
        // it stands now.
        controller.check(serverLevel);
        // Sneak-use only reports and never opens the menu.
        if (player.isSecondaryUseActive()) {
            serverPlayer.sendSystemMessage(
                    controller.formed() ? controller.status() : describe(serverLevel, controller)
            );
            return InteractionResult.SUCCESS_SERVER;
        }
        // An unformed reactor still opens its menu, after the failure message.
        if (!controller.formed()) {
            serverPlayer.sendSystemMessage(describe(serverLevel, controller));
        }
        serverPlayer.openMenu(controller);
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Describes a failed reactor formation in the diagnosed block's terms. */
    static Component describe(ServerLevel level, StellarControllerBlockEntity controller) {
        StellarPattern.Report report = controller.diagnose(level);
        // A null or complete report gives the generic forming message instead of a mismatch, even
        // though formed() was false.
        if (report == null || report.complete()) {
            return Component.translatable("ouka.stellar.forming");
        }
        BlockPos at = report.mismatchPos();
        // The arguments fill the key in order: matched cell count, the BOX constant, the mismatch
        // coordinates, then the wanted part's name.
        return Component.translatable(
                "ouka.stellar.not_formed",
                report.matched(),
                StellarGeometry.BOX,
                at.getX(),
                at.getY(),
                at.getZ(),
                partName(report.wanted())
        );
    }

    private static Component partName(StellarGeometry.Part part) {
        return switch (part) {
            case CASING -> Component.translatable("block.ouka.stellar_reactor_casing");
            case GLASS -> Component.translatable("block.ouka.stellar_reactor_glass");
            case FUEL_PORT -> Component.translatable("block.ouka.stellar_reactor_fuel_port");
            case POWER_PORT -> Component.translatable("block.ouka.stellar_reactor_power_port");
            case CONTROLLER -> Component.translatable("block.ouka.stellar_reactor_controller");
            case AIR -> Component.translatable("ouka.stellar.part.air");
            // OTHER has no translation key, so a literal question mark stands in its place.
            case OTHER -> Component.literal("?");
        };
    }
}
