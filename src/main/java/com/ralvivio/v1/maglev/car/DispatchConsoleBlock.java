/*
 * Handles player clicks on a placed console block. A right-click with a consist card asks the
 * ledger to deploy a consist on the line whose stop coil lies within reach of the console. An
 * empty-hand click switches that line's consist in or out of service, and a sneaking empty-hand
 * click recalls it and hands back a card. Both click paths first resolve the line through lineFor,
 * which checks permissions and finds the nearest coil, then report the outcome as an overlay
 * message and play a click. Client-side calls return SUCCESS without doing any server work.
 */
package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.track.RyuseiHints;
import com.ralvivio.v1.maglev.track.TrackGraph;
import com.ralvivio.v1.maglev.track.TrackLine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The dispatch console: deploys consists from cards, toggles service and
 * recalls the consist on the line of the nearest stop coil.
 */
public class DispatchConsoleBlock extends Block {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	/**
	 * A 12 by 16 by 12 pixel box, inset two pixels on each horizontal side and spanning the full
	 * height.
	 */
	private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

	public DispatchConsoleBlock(final BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
		// The console faces back toward the placer, so a player looking east gets a console facing
		// west.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(final BlockState state, final Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(final BlockState state, final Mirror mirror) {
		// Mirroring is expressed as the rotation the mirror applies to the current facing, so it
		// reuses rotate.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		return SHAPE;
	}

	/** A right-click with a consist card in hand deploys a consist. */
	@Override
	protected InteractionResult useItemOn(
			final ItemStack stack,
			final BlockState state,
			final Level level,
			final BlockPos pos,
			final Player player,
			final InteractionHand hand,
			final BlockHitResult hit) {
		if (!stack.is(OukaItems.RYUSEI_CONSIST_CARD)) {
			// An empty hand returns TRY_WITH_EMPTY_HAND so that useWithoutItem handles the click;
			// any other item passes.
			return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
		}
		if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer operator)) {
			return InteractionResult.SUCCESS;
		}

		final TrackLine line = lineFor(serverLevel, pos, operator);
		if (line == null) {
			// lineFor has already told the operator why, so this returns without a click sound.
			return InteractionResult.SUCCESS_SERVER;
		}

		ConsistCard card = stack.get(OukaDataComponents.RYUSEI_CONSIST);
		if (card == null) {
			// A card stack without the consist component deploys the four-car default.
			card = ConsistCard.FOUR;
		}

		/* The station is the stop coil nearest the console, if any. */
		final BlockPos coil = LineFacts.coilNear(serverLevel, pos, RyuseiLimits.CONSOLE_REACH);
		// The station is -1 when no coil is in reach or the coil is not on this line; that value
		// is passed to the ledger unchanged.
		final int station = coil == null ? -1 : LineFacts.stationOf(line, coil);

		final ConsistLedger ledger = ConsistLedger.get(serverLevel);
		final ConsistLedger.Deploy result = ledger.deploy(serverLevel, line, station, card.cars(), card.kinds());
		switch (result) {
			case OK -> {
				// The card is consumed only on OK; every other result leaves the stack untouched.
				stack.shrink(1);
				// The new consist is looked up by line id so the operator and current game time
				// can be recorded on it.
				final Consist placed = ledger.onLine(LineFacts.id(line));
				if (placed != null) {
					placed.recordOperator(operator.getUUID(), serverLevel.getGameTime());
				}
				say(operator, Component.translatable("ouka.ryusei.console.deployed"));
			}
			case LINE_BUSY -> say(operator, Component.translatable("ouka.ryusei.console.line_busy"));
			case TOO_SHORT -> say(operator, RyuseiHints.fitReason(card.cars()));
			case BLOCKED -> say(operator, Component.translatable("ouka.ryusei.console.blocked"));
			// Any other deploy result is reported as a missing coil.
			default -> say(operator, Component.translatable("ouka.ryusei.console.no_coil"));
		}
		// The click plays for every result that gets this far, failures included.
		click(serverLevel, pos);
		return InteractionResult.SUCCESS_SERVER;
	}

	/** Empty hand toggles service on the line's consist; sneaking recalls it. */
	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
		if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer operator)) {
			return InteractionResult.SUCCESS;
		}

		final TrackLine line = lineFor(serverLevel, pos, operator);
		if (line == null) {
			return InteractionResult.SUCCESS_SERVER;
		}

		final ConsistLedger ledger = ConsistLedger.get(serverLevel);
		final Consist consist = ledger.onLine(LineFacts.id(line));
		if (consist != null) {
			// The operator is recorded before the branch, so recall and service attempts are
			// logged even when they are refused.
			consist.recordOperator(operator.getUUID(), serverLevel.getGameTime());
		}

		if (consist == null) {
			say(operator, Component.translatable("ouka.ryusei.console.no_train"));
		} else if (operator.isSecondaryUseActive()) {
			recall(serverLevel, pos, operator, ledger, line, consist);
		} else if (LineFacts.coils(line).length < 2) {
			say(operator, Component.translatable("ouka.ryusei.console.one_station"));
		} else {
			// Flips the consist's current service flag; the ledger applies the new value.
			final boolean on = !consist.service;
			ledger.setService(consist, on);
			say(operator, on
					? Component.translatable("ouka.ryusei.console.service_on")
					: Component.translatable("ouka.ryusei.console.service_off"));
		}
		click(serverLevel, pos);
		return InteractionResult.SUCCESS_SERVER;
	}

	/** Shift-click: the operator recalls the active consist and gets the card. */
	private void recall(
			final ServerLevel level,
			final BlockPos pos,
			final ServerPlayer operator,
			final ConsistLedger ledger,
			final TrackLine line,
			final Consist consist) {
		final BlockPos coil = LineFacts.coilNear(level, pos, RyuseiLimits.CONSOLE_REACH);
		final int station = coil == null ? -1 : LineFacts.stationOf(line, coil);

		// Cars and kinds are read before the ledger recall so the returned card reflects the
		// consist as it stood when the recall was requested.
		final int cars = consist.cars;
		final int kinds = consist.kinds;
		switch (ledger.recall(level, consist, station)) {
			case OK -> {
				final ItemStack card = ConsistCardItem.of(OukaItems.RYUSEI_CONSIST_CARD, cars, kinds);
				// Inventory.add returns false when the stack does not fully fit; whatever is left
				// in the card is dropped at the operator's position.
				if (!operator.getInventory().add(card) && !card.isEmpty()) {
					level.addFreshEntity(new ItemEntity(level, operator.getX(), operator.getY(), operator.getZ(), card));
				}
				say(operator, Component.translatable("ouka.ryusei.console.recalled"));
			}
			case RIDERS -> say(operator, Component.translatable("ouka.ryusei.console.recall_riders"));
			// Any other recall result is reported as the train being away.
			default -> say(operator, Component.translatable("ouka.ryusei.console.recall_away"));
		}
	}

	/** The line behind the console, with the operator's permissions checked. */
	private @Nullable TrackLine lineFor(final ServerLevel level, final BlockPos pos, final ServerPlayer operator) {
		// A player who may not build, or may not interact at this position, is refused before any
		// coil search.
		if (!operator.mayBuild() || !level.mayInteract(operator, pos)) {
			say(operator, Component.translatable("ouka.ryusei.console.not_allowed"));
			return null;
		}
		final BlockPos coil = LineFacts.coilNear(level, pos, RyuseiLimits.CONSOLE_REACH);
		// The line is the one owning the nearest coil within CONSOLE_REACH; with no coil in reach,
		// or a coil that belongs to no line, the result is null.
		final TrackLine line = coil == null ? null : TrackGraph.get(level).lineOfCoil(coil);
		if (line == null) {
			say(operator, Component.translatable("ouka.ryusei.console.no_coil"));
		}
		return line;
	}

	private static void say(final ServerPlayer player, final Component line) {
		// Sent to the action bar rather than to chat.
		player.sendOverlayMessage(line);
	}

	private static void click(final ServerLevel level, final BlockPos pos) {
		// A null player means every nearby player hears the click, including the operator.
		level.playSound(null, pos, OukaSounds.RYUSEI_CONSOLE_CLICK, SoundSource.BLOCKS, 0.8F, 1.0F);
	}
}
