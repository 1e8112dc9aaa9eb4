/*
 * Lets a player store one transceiver's position in the held stack and then link that stored
 * sender to each block clicked afterwards, with all state changes made on the server. useOn reads
 * the stored GlobalPos: with none, or during secondary use, a clicked transceiver is stored;
 * otherwise the sender is found in its own level and the pair is checked by
 * TransceiverLinks.validate and then by MatterTransceiverBlockEntity.link. Every outcome is
 * reported to the player as an overlay message. use clears the stored position on a secondary-use
 * click, isFoil makes a stack with a stored position glint, and appendHoverText shows that
 * position or a blank line, followed by two hints.
 */
package com.ralvivio.v1.industry.transceiver;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Resonance Linker binds a sender transceiver, then links it to the
 * transceivers clicked next.
 *
 * The binding is kept in the stack, in {@link OukaDataComponents#LINKER_TARGET},
 * as a {@code GlobalPos}.
 */
public class ResonanceLinkerItem extends Item {

    public static final Component HINT = Component.translatable("ouka.resonance_linker.hint");
    public static final Component HINT_CLEAR = Component.translatable("ouka.resonance_linker.hint.clear");

    public ResonanceLinkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player there is no one to check build rights for or to message, so the click
        // is passed on.
        if (player == null) return InteractionResult.PASS;
        // Anything other than a server level with a server player, the client in particular,
        // reports success and changes nothing; the work happens on the server.
        if (!(context.getLevel() instanceof ServerLevel level)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        // A fixed copy, because the position may be stored in the stack and used in messages.
        BlockPos position = context.getClickedPos().immutable();
        // This check guards both linking and storing a sender.
        if (!player.mayBuild() || !level.mayInteract(player, position)) {
            serverPlayer.sendOverlayMessage(Component.translatable("ouka.resonance_linker.not_allowed"));
            return InteractionResult.FAIL;
        }

        // This is null when the clicked block is not a transceiver: storing then refuses, and
        // linking passes that fact on to validate.
        MatterTransceiverBlockEntity clicked = level.getBlockEntity(position) instanceof MatterTransceiverBlockEntity t ? t : null;
        GlobalPos bound = stack.get(OukaDataComponents.LINKER_TARGET);

        // Link the bound sender to the clicked transceiver.
        if (bound != null && !player.isSecondaryUseActive()) {
            BlockPos senderPos = bound.pos();

            // Where the sender stands comes off the stack, so it may be in another
            // dimension and may not be loaded at all.
            Identifier senderDim = bound.dimension().identifier();
            Identifier clickedDim = level.dimension().identifier();
            boolean sameDimension = senderDim.equals(clickedDim);

            ServerLevel senderLevel = MatterTransceiverBlockEntity.levelOf(level, senderDim);
            if (senderLevel == null) {
                serverPlayer.sendOverlayMessage(Component.translatable(TransceiverLinks.Refusal.OTHER_DIMENSION.key()));
                return InteractionResult.FAIL;
            }
            // A sender at the clicked position skips the loaded check, so the click reaches
            // validate and is refused there as SELF.
            if (sameDimension) {
                // In the same dimension an unloaded sender is refused.
                if (!senderPos.equals(position) && !senderLevel.isLoaded(senderPos)) {
                    serverPlayer.sendOverlayMessage(Component.translatable(
                            "ouka.resonance_linker.sender_unloaded",
                            senderPos.getX(), senderPos.getY(), senderPos.getZ()));
                    // The stored position is kept, since the sender may still be there once its
                    // chunk loads.
                    return InteractionResult.FAIL;
                }
            } else {
                // Across dimensions the sender's chunk is loaded so it can be read.
                senderLevel.getChunk(
                        SectionPos.blockToSectionCoord(senderPos.getX()),
                        SectionPos.blockToSectionCoord(senderPos.getZ()));
            }

            MatterTransceiverBlockEntity sender = senderLevel.getBlockEntity(senderPos) instanceof MatterTransceiverBlockEntity s ? s : null;
            if (sender == null) {
                // Within useOn this is the only path that drops the stored position, so the next
                // plain click on a transceiver stores a new sender.
                stack.remove(OukaDataComponents.LINKER_TARGET);
                serverPlayer.sendOverlayMessage(Component.translatable(
                        "ouka.resonance_linker.sender_gone",
                        senderPos.getX(), senderPos.getY(), senderPos.getZ()));
                return InteractionResult.FAIL;
            }

            // A receiver the sender already holds is not counted against the cap,
            // since linking it again adds nothing.
            boolean makesRoom = sender.link().indexOf(position, clickedDim, senderDim) >= 0;
            // A sender holding 4 receivers, one of them the clicked block, counts as holding 3.
            // validate, which refuses FULL at 4 or more, lets it through, so link can report it as
            // already in place.
            int receivers = sender.receivers().size() - (makesRoom ? 1 : 0);

            // This is only true within one dimension and with a transceiver clicked; otherwise
            // validate sees no shared container.
            boolean sameContainer = sameDimension && clicked != null && sender.sharesContainerWith(clicked);

            // Across dimensions the tiers at both ends decide; a block that is not
            // a transceiver is left for the validation to refuse.
            boolean senderTransceiver = true;
            boolean clickedTransceiver = clicked != null;
            // Within one dimension this stays false, and validate only reads it across dimensions.
            boolean crossAllowed = !sameDimension
                    && (!clickedTransceiver
                    || TransceiverLinks.crossAllowed(sender.tier(), clicked.tier(), senderDim, clickedDim));

            // The range the pair of tiers has.
            int range = TransceiverLinks.range(sender.tier(), clicked == null ? null : clicked.tier());

            // Checks run in the order SELF, CROSS_TIER, NOT_TRANSCEIVER, SOURCE, TOO_FAR, FULL,
            // and the first match wins. For example, a sender at (0,64,0) and a click at
            // (30,64,40) are 50 blocks apart, so a range below 50 gives TOO_FAR.
            TransceiverLinks.Refusal refusal = TransceiverLinks.validate(senderPos, position,
                    sameDimension, crossAllowed,
                    senderTransceiver, clickedTransceiver,
                    sameContainer, receivers, range);
            if (refusal == null && clicked != null) {
                // The link itself may still be refused, or already be in place.
                MatterTransceiverBlockEntity.LinkResult added = MatterTransceiverBlockEntity.link(level, sender, clicked);
                refusal = added.refusal();
                // A link that is already in place counts as success, with a message but no sound.
                if (refusal == null && added.already()) {
                    serverPlayer.sendOverlayMessage(Component.translatable("ouka.resonance_linker.already"));
                    return InteractionResult.SUCCESS_SERVER;
                }
            }
            if (refusal != null) {
                // Too far reports the distance and the range the pair has.
                serverPlayer.sendOverlayMessage(refusal == TransceiverLinks.Refusal.TOO_FAR
                        ? Component.translatable(refusal.key(),
                                metres(senderPos, senderDim, position, clickedDim), range)
                        : Component.translatable(refusal.key()));
                return InteractionResult.FAIL;
            }
            // This runs after the link is made, so the count already includes the new receiver,
            // for example 2 of 4, followed by the distance.
            serverPlayer.sendOverlayMessage(Component.translatable(
                    "ouka.resonance_linker.linked",
                    sender.receivers().size(), TransceiverLinks.MAX_RECEIVERS,
                    metres(senderPos, senderDim, position, clickedDim)));
            // Passing a null player plays the sound to everyone nearby, the clicker included.
            level.playSound(null, position, OukaSounds.RESONANCE_LINKER_LINK, SoundSource.PLAYERS, 0.9F, 1.0F);
            return InteractionResult.SUCCESS_SERVER;
        }

        // Bind a sender.
        if (clicked == null) {
            // This is reached with no stored sender or during secondary use, and only a
            // transceiver can be stored.
            serverPlayer.sendOverlayMessage(Component.translatable(TransceiverLinks.Refusal.NOT_TRANSCEIVER.key()));
            return InteractionResult.FAIL;
        }
        // This overwrites any earlier sender. The dimension is stored too, so a later link can be
        // made from another dimension.
        stack.set(OukaDataComponents.LINKER_TARGET, GlobalPos.of(level.dimension(), position));
        serverPlayer.sendOverlayMessage(Component.translatable(
                "ouka.resonance_linker.bound", position.getX(), position.getY(), position.getZ()));
        level.playSound(null, position, OukaSounds.RESONANCE_LINKER_BIND, SoundSource.PLAYERS, 0.8F, 1.0F);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a secondary-use click on a stack holding a position clears it; otherwise PASS
        // leaves normal use alone.
        if (player.isSecondaryUseActive() && stack.has(OukaDataComponents.LINKER_TARGET)) {
            if (player instanceof ServerPlayer serverPlayer) {
                stack.remove(OukaDataComponents.LINKER_TARGET);
                serverPlayer.sendOverlayMessage(Component.translatable("ouka.resonance_linker.cleared"));
                return InteractionResult.SUCCESS_SERVER;
            }
            // The client reports success without touching the stack; the server performs the
            // removal.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The stack glints while a sender is stored.
        return stack.has(OukaDataComponents.LINKER_TARGET) || super.isFoil(stack);
    }

    /** The clicked pair's distance as the transceivers measure it, to one decimal. */
    static String metres(BlockPos a, Identifier aDim, BlockPos b, Identifier bDim) {
        // Across dimensions this uses TransceiverLinks' Nether scaling. For example, Overworld
        // (800,64,0) and Nether (100,64,0) become 800 and 800 on x, giving 0.0. Locale.ROOT keeps
        // the decimal point a dot.
        return String.format(Locale.ROOT, "%.1f", Math.sqrt(TransceiverLinks.distanceSquared(a, aDim, b, bDim)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        GlobalPos bound = stack.get(OukaDataComponents.LINKER_TARGET);
        if (bound != null) {
            BlockPos p = bound.pos();
            // The dimension is shown as its full identifier string.
            lines.accept(Component.translatable("ouka.resonance_linker.tooltip.sender",
                    p.getX(), p.getY(), p.getZ(), bound.dimension().identifier().toString())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            lines.accept(Component.translatable("ouka.resonance_linker.tooltip.blank")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // copy() gives a styleable instance without changing the shared constant.
        lines.accept(HINT.copy().withStyle(ChatFormatting.GRAY));
        lines.accept(HINT_CLEAR.copy().withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, display, lines, flag);
    }
}
