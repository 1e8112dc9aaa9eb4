/*
 * Maps each resonance controller block to its machine through a ResonanceKind. The kind picks both
 * the block entity that is created and the only type the server ticker accepts: ECHO_EXCAVATOR
 * maps to the excavator and every other kind to the He3 refinery. Using the block on the server
 * re-checks the structure, then either only reports (when sneaking) or opens the controller menu.
 * When the structure is not formed, a diagnosis message is sent before the menu opens. describe
 * turns a pattern report into a chat line naming the first mismatch.
 */
package com.ralvivio.v1.industry.heavy.resonance;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Both resonance controllers. Which machine a block is, and therefore which
 *  block entity it gets, is its {@link #kind}. */
public class ResonanceControllerBlock extends BaseEntityBlock {
    private final ResonanceKind kind;

    public ResonanceControllerBlock(ResonanceKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public MapCodec<ResonanceControllerBlock> codec() {
        // The codec rebuilds the block with this instance's kind, because the decoded properties
        // do not carry the kind.
        return simpleCodec(properties -> new ResonanceControllerBlock(this.kind, properties));
    }

    public ResonanceKind kind() {
        return kind;
    }

    public BlockEntityType<? extends ResonanceMachineBlockEntity> blockEntityType() {
        // This must agree with newBlockEntity below, because getTicker hands out a ticker only
        // when the requested type equals this value.
        return kind == ResonanceKind.ECHO_EXCAVATOR
                ? OukaBlockEntities.ECHO_EXCAVATOR
                : OukaBlockEntities.HE3_REFINERY;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return kind == ResonanceKind.ECHO_EXCAVATOR
                ? new EchoExcavatorBlockEntity(pos, state)
                : new He3RefineryBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client and none for another type, so the cast in the lambda
        // only meets this block's own entity type.
        if (level.isClientSide() || type != blockEntityType()) return null;
        return (l, p, s, be) -> ResonanceMachineBlockEntity.serverTick(
                l, p, s, (ResonanceMachineBlockEntity) be);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            // On the client nothing is done and SUCCESS is returned; the server side does the
            // checking and messaging.
            return InteractionResult.SUCCESS;
        }
        if (!(server.getBlockEntity(pos) instanceof ResonanceMachineBlockEntity controller)) {
            return InteractionResult.PASS;
        }

        // check runs before formed() is read, so whatever it updates is already seen by both
        // branches below.
        controller.check(server);

        if (player.isSecondaryUseActive()) {
            // Sneaking only reports, giving the status when formed or the mismatch otherwise, and
            // never opens the menu.
            serverPlayer.sendSystemMessage(controller.formed() ? controller.status() : describe(server, controller));
            return InteractionResult.SUCCESS_SERVER;
        }
        if (!controller.formed()) {
            // An unformed structure still opens the menu, after the player has been told where the
            // build goes wrong.
            serverPlayer.sendSystemMessage(describe(server, controller));
        }

        serverPlayer.openMenu(controller);
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Where the structure stops matching and which part was wanted there, or
     *  that it is forming when the diagnosis finds no mismatch. */
    static Component describe(ServerLevel level, ResonanceMachineBlockEntity controller) {
        ResonancePattern.Report report = controller.diagnose(level);
        // A null report and a complete one both read as forming; only a real mismatch gets
        // coordinates.
        if (report == null || report.complete()) return Component.translatable("ouka.resonance.forming");

        BlockPos at = report.mismatchPos();
        // The arguments run in this order: parts matched, parts total, mismatch x, y, z, then the
        // wanted part's name. For example, 12 of 40 matched, with the mismatch at (3, 64, -7)
        // wanting a casing.
        return Component.translatable("ouka.resonance.not_formed",
                report.matched(), report.total(),
                at.getX(), at.getY(), at.getZ(),
                partName(report.wanted()));
    }

    /** The name a player builds with, not the enum constant. */
    private static Component partName(ResonancePart part) {
        // The switch has no default, so it must cover every ResonancePart constant; a new constant
        // needs a case here or this stops compiling.
        return switch (part) {
            case CASING -> Component.translatable("block.ouka.resonance_casing");
            case GLASS -> Component.translatable("block.ouka.resonance_glass");
            case INPUT_PORT -> Component.translatable("block.ouka.resonance_input_port");
            case OUTPUT_PORT -> Component.translatable("block.ouka.resonance_output_port");
            case CONTROLLER -> Component.translatable("ouka.resonance.part.controller");
            case AIR -> Component.translatable("ouka.resonance.part.air");
            // OTHER has no translation key and shows as a literal question mark.
            case OTHER -> Component.literal("?");
        };
    }

}
