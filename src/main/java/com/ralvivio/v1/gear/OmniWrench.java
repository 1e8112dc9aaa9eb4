/*
 * Handles right-clicks with the omni wrench on blocks. init registers use on UseBlockCallback. use
 * passes unless the wrench is held and handles accepts the block; on the server it checks build
 * rights, then calls configure when sneaking or reverse otherwise. Both return an optional overlay
 * message for the player, where empty means the client opens the overclock screen instead. click
 * plays the shared feedback sound, and its pitch tells the outcomes apart;
 * ThermalDemolitionLaser.machineBase also relies on handles to decide what counts as a machine.
 */
package com.ralvivio.v1.gear;

import com.ralvivio.v1.common.net.OpenOverclockPayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.conveyor.ConveyorBlock;
import com.ralvivio.v1.industry.conveyor.RoutingNodeBlockEntity;
import com.ralvivio.v1.industry.conveyor.SplitterBlockEntity;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.machine.Reversible;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlockEntity;

import java.util.Optional;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The omni wrench. Using it on a block reverses {@link Reversible} blocks; sneak-using it toggles routing node
 * outputs, seals or unseals conveyors, or opens the overclock screen of a machine.
 */
public final class OmniWrench {

    private OmniWrench() {}

    public static final Component HINT_SNEAK = Component.translatable("ouka.wrench.hint.sneak");
    public static final Component HINT_USE = Component.translatable("ouka.wrench.hint.use");

    public static void init() {
        UseBlockCallback.EVENT.register(OmniWrench::use);
    }

    /** Whether the wrench does anything with the block at {@code pos}. */
    public static boolean handles(Level level, BlockPos pos, BlockState state) {
        // Block-type checks come first because they need no block entity; the other cases test the
        // entity that MachineParts.baseEntity returns for this position rather than only the
        // clicked block's own entity.
        if (state.getBlock() instanceof Reversible || state.getBlock() instanceof ConveyorBlock) return true;
        BlockEntity base = MachineParts.baseEntity(level, pos, state);
        return base instanceof RoutingNodeBlockEntity
                || base instanceof GridParticipant
                || base instanceof TeslaPylonBlockEntity
                || base instanceof Overclock.Holder;
    }

    static InteractionResult use(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        // PASS leaves the click to other callbacks and to the block's own interaction.
        if (!stack.is(OukaItems.OMNI_WRENCH)) return InteractionResult.PASS;
        if (player.isSpectator()) return InteractionResult.PASS;

        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!handles(level, pos, state)) return InteractionResult.PASS;

        // On the client the wrench claims the click without acting, so the block's own use does
        // not run; all changes happen only on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // Both the player's build rights and the level's interaction check for this position must
        // pass; otherwise the player is told and nothing changes.
        if (!player.mayBuild() || !server.mayInteract(player, pos)) {
            serverPlayer.sendOverlayMessage(Component.translatable("ouka.wrench.not_allowed"));
            return InteractionResult.FAIL;
        }
        // Sneaking (secondary use) configures, and a plain click reverses.
        Optional<Component> message = player.isSecondaryUseActive()
                ? configure(server, serverPlayer, pos, state, hit.getDirection())
                : reverse(server, pos, state);

        message.ifPresent(serverPlayer::sendOverlayMessage);
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Reverses the block, returning either the block's own problem message or a confirmation. */
    static Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
        // A block that is accepted but not Reversible, such as a conveyor clicked without
        // sneaking, only gets a message naming the block.
        if (!(state.getBlock() instanceof Reversible reversible)) {
            return Optional.of(Component.translatable("ouka.wrench.no_front", state.getBlock().getName()));
        }
        // reverse returns a problem message when it cannot act, and an empty result when it
        // succeeded; or therefore plays the click and builds the confirmation only on success.
        return reversible.reverse(level, pos, state)
                .or(() -> {
                    click(level, pos, 1.0F);
                    return Optional.of(Component.translatable("ouka.wrench.reversed", state.getBlock().getName()));
                });
    }

    static Optional<Component> configure(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, Direction face) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Routing nodes are looked up at the clicked position itself, not at the machine base.
        if (blockEntity instanceof RoutingNodeBlockEntity node) {
            RoutingNodeBlockEntity.Toggle result = node.toggle(level, face);
            Component name = faceName(node, face);
            // Only OPENED and CLOSED change the node, so only they play a sound, at a higher pitch
            // for opening than for closing.
            return Optional.of(switch (result) {
                case OPENED -> { click(level, pos, 1.15F);
                    yield Component.translatable("ouka.wrench.output_opened", name); }
                case CLOSED -> { click(level, pos, 0.9F);
                    yield Component.translatable("ouka.wrench.output_closed", name); }
                case LAST_OPEN -> Component.translatable("ouka.wrench.last_open");
                case NOT_AN_OUTPUT -> Component.translatable("ouka.wrench.not_an_output");
            });
        }
        if (state.getBlock() instanceof ConveyorBlock) {
            // toggleSealed returns the new state, so true means the conveyor was just sealed and
            // gets the lower 0.9 pitch.
            boolean sealed = ConveyorBlock.toggleSealed(level, pos, state);
            click(level, pos, sealed ? 0.9F : 1.15F);
            return Optional.of(sealed ? Component.translatable("ouka.wrench.sealed")
                    : Component.translatable("ouka.wrench.unsealed"));
        }
        // The overclock lookup goes through the base position, so clicking any part of a machine
        // reaches its holder; the payload carries that base, the current overclock quarters and
        // the base draw.
        BlockPos basePos = MachineParts.basePos(pos, state);
        if (level.getBlockEntity(basePos) instanceof Overclock.Holder machine) {
            // The client shows the overclock screen; no overlay message is sent.
            ServerPlayNetworking.send(player,
                    new OpenOverclockPayload(basePos, machine.overclock().quarters(), machine.baseDraw()));
            click(level, pos, 1.3F);
            return Optional.empty();
        }
        // This covers accepted blocks that have no configuration of their own, such as grid
        // participants and Tesla pylons.
        return Optional.of(Component.translatable("ouka.wrench.nothing_to_configure",
                state.getBlock().getName()));
    }

    /** Name of a routing node face: the splitter's left/front/right slot, or otherwise the world direction. */
    static Component faceName(RoutingNodeBlockEntity node, Direction face) {
        if (node instanceof SplitterBlockEntity) {
            // A splitter maps the face to slot 0, 1 or 2; any other slot value falls through to
            // the world direction below.
            switch (node.slotOf(face)) {
                case 0 -> { return Component.translatable("ouka.wrench.slot.left"); }
                case 1 -> { return Component.translatable("ouka.wrench.slot.front"); }
                case 2 -> { return Component.translatable("ouka.wrench.slot.right"); }
                default -> { }
            }
        }
        return switch (face) {
            case UP -> Component.translatable("ouka.face.up");
            case DOWN -> Component.translatable("ouka.face.down");
            case NORTH -> Component.translatable("ouka.face.north");
            case SOUTH -> Component.translatable("ouka.face.south");
            case WEST -> Component.translatable("ouka.face.west");
            case EAST -> Component.translatable("ouka.face.east");
        };
    }

    static void click(ServerLevel level, BlockPos pos, float pitch) {
        // A null player makes the sound reach every nearby player, including the one using the
        // wrench.
        level.playSound(null, pos, OukaSounds.WRENCH_CLICK, SoundSource.PLAYERS, 0.9F, pitch);
    }
}
