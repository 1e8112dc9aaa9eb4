package com.ralvivio.v1.washitsu.garden;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * The shared lit toggle for lamp blocks: an empty-handed click by a player
 * who may build switches {@link #LIT}.
 */
public final class LampSwitch {

	public static final BooleanProperty LIT = BlockStateProperties.LIT;

	private LampSwitch() {}

	/**
	 * Only an empty hand falls through to the toggle; with an item in hand the
	 * click is passed on.
	 */
	public static InteractionResult withItem(ItemStack stack) {
		// TRY_WITH_EMPTY_HAND lets the empty-hand handler run; anything held passes to the item.
		return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
	}

	public static InteractionResult toggle(BlockState state, Level level, BlockPos pos, Player player) {
		// Without permission the click passes rather than fails, leaving other handling free.
		if (!player.mayBuild()) return InteractionResult.PASS;

		// The server changes the state and plays the sound; the client only
		// reports success.
		if (level instanceof ServerLevel server) {
			boolean lit = !state.getValue(LIT);
			// UPDATE_ALL notifies neighbours and sends the new state to clients.
			server.setBlock(pos, state.setValue(LIT, lit), Block.UPDATE_ALL);

			if (lit) {
				server.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 0.6f, 1.2f);
			} else {
				server.playSound(null, pos, SoundEvents.CANDLE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 1.0f);
			}
			// Emits a block-change game event, attributed to the player.
			server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);

			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}
}
