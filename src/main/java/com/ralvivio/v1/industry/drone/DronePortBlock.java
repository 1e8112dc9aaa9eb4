/*
 * A 3x3x1 multi-part machine block that supplies its layout, part property, base block entity and
 * placement messages to PartMachineBlock through overrides. Every cell sends clicks to the
 * DronePortBlockEntity found at basePos. An empty hand empties the bay, a held stack loads into
 * it, and when neither changes anything the port's status is shown. Reversing the structure also
 * tells DroneLedger the new deck yaw, and only the base cell gets a server ticker.
 */
package com.ralvivio.v1.industry.drone;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The drone port: a multi-part {@link PartMachineBlock} whose parts all lead to the single
 * {@link DronePortBlockEntity} in the base cell.
 */
public class DronePortBlock extends PartMachineBlock {
	/** The port's 3x3x1 part layout. */
	public static final PartLayout LAYOUT = PartLayout.centred(3, 3, 1);

	/**
	 * One value per layout part, from 0 to parts() - 1. LAYOUT is declared above, so it is already
	 * initialised when this range is built.
	 */
	public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

	private static final PlaceMessages PLACE = new PlaceMessages(
		"ouka.drone_port.place.height", "ouka.drone_port.place.space", "ouka.drone_port.place.occupied");

	public DronePortBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<DronePortBlock> codec() {
		return simpleCodec(DronePortBlock::new);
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
		return new DronePortBlockEntity(pos, state);
	}

	@Override
	protected PlaceMessages placeMessages() {
		return PLACE;
	}

	@Override
	public Optional<Component> reverse(ServerLevel level, BlockPos pos, BlockState state) {
		// The base cell is found from the state before the reverse, while it still describes the
		// old structure.
		BlockPos base = basePos(pos, state);
		// Read the facing before the structure is turned, and turn it around: that is the new deck heading.
		Direction turned = state.getValue(FACING).getOpposite();
		Optional<Component> problem = super.reverse(level, pos, state);
		// A non-empty result means the reverse was refused, so the ledger keeps its old heading.
		if (problem.isEmpty()) {
			DroneLedger.get(level).reorient(level, base, DronePortGeometry.deckYaw(turned));
		}
		return problem;
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
			Level level, BlockState state, BlockEntityType<T> type) {
		// Non-base cells get no ticker, so serverTick runs once per port.
		if (!isBase(state)) {
			return null;
		}
		// createTickerHelper returns a ticker only when the type matches DRONE_PORT.
		return level.isClientSide()
			? null
			: createTickerHelper(type, OukaBlockEntities.DRONE_PORT,
				(tickLevel, pos, st, be) -> DronePortBlockEntity.serverTick(tickLevel, pos, st, be));
	}

	/** Empty hand takes the bay's contents; with nothing to take, shows the port's status. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (!(level instanceof ServerLevel server)) {
			// The client just reports success; all bay changes happen on the server.
			return InteractionResult.SUCCESS;
		}
		// Part cells reach the shared entity through the base position. If no port entity is
		// there, the click passes.
		if (!(level.getBlockEntity(basePos(pos, state)) instanceof DronePortBlockEntity port)) {
			return InteractionResult.PASS;
		}
		// giveBay returns false only when the bay held nothing, and then the status is shown
		// instead.
		if (!port.giveBay(server, player)) {
			player.sendOverlayMessage(port.status(server));
		}
		return InteractionResult.SUCCESS_SERVER;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// A route card is not cargo; let the card handle the click itself.
		if (stack.getItem() instanceof DroneRouteCardItem) {
			return InteractionResult.PASS;
		}
		// An empty hand falls through to useWithoutItem, which gives the bay back.
		if (stack.isEmpty()) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (!(level instanceof ServerLevel server)) {
			return InteractionResult.SUCCESS;
		}
		if (!(level.getBlockEntity(basePos(pos, state)) instanceof DronePortBlockEntity port)) {
			return InteractionResult.PASS;
		}
		// A copy is loaded, so the player's stack stays unchanged until the result is known. If
		// the count is unchanged, nothing fit and the status is shown. For example, holding 64
		// with room for 10 leaves 54 in the hand.
		ItemStack rest = port.load(stack.copy());
		if (rest.getCount() == stack.getCount()) {
			player.sendOverlayMessage(port.status(server));
		} else {
			player.setItemInHand(hand, rest);
		}
		return InteractionResult.SUCCESS_SERVER;
	}
}
