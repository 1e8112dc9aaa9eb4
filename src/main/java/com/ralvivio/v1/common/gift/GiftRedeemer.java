/*
 * Handles one redemption in a fixed order. The typed code is checked, the server-wide GiftLedger
 * is consulted, the pool is loaded and rolled into chest lines, and a spot is found in front of
 * the player. Only then is the player recorded and a double chest placed and filled. Each early
 * exit returns an Outcome that GiftCommand turns into a message. The pool is reloaded from
 * resources on every redemption that gets past the ledger.
 */
package com.ralvivio.v1.common.gift;

import com.ralvivio.v1.OukaMod;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Redeems the apology gift code and places the gift chest in front of the player.
 */
public final class GiftRedeemer {

	/** What a redemption came to. */
	public enum Outcome {
		ARRIVED,
		INVALID,
		ALREADY_OPENED,
		NO_SPACE,
		UNAVAILABLE
	}

	/**
	 * Slots per chest half; the two halves together hold 2 × 27 = 54 stacks.
	 */
	private static final int HALF = 27;

	private GiftRedeemer() {
	}

	public static Outcome redeem(ServerPlayer player, String typed) {
		if (!GiftTuning.codeMatches(typed)) {
			return Outcome.INVALID;
		}
		MinecraftServer server = player.level().getServer();
		GiftLedger ledger = GiftLedger.get(server);
		if (ledger.hasOpened(player.getUUID())) {
			return Outcome.ALREADY_OPENED;
		}

		// Roll before marking the ledger, so a failure does not cost the player their gift.
		List<GiftRoll.Line> contents;
		try {
			// Any runtime failure while loading, checking or rolling the pool is logged and
			// reported as UNAVAILABLE rather than surfacing as a command error.
			GiftPool pool = GiftPoolLoader.load(server);
			contents = GiftRoll.roll(player.getUUID(), "OUKA-5567", pool, GiftPoolLoader::isPresent);
		} catch (RuntimeException e) {
			OukaMod.LOGGER.error("OUKA gift: the apology gift cannot be opened", e);
			return Outcome.UNAVAILABLE;
		}

		ServerLevel level = player.level();
		Optional<GiftPlacement.Spot> spot = GiftPlacement.find(level, player);
		if (spot.isEmpty()) {
			// Nothing is recorded, so the player may try again somewhere else.
			return Outcome.NO_SPACE;
		}
		ledger.markOpened(player.getUUID());
		place(level, spot.get(), contents);
		return Outcome.ARRIVED;
	}

	private static void place(ServerLevel level, GiftPlacement.Spot spot, List<GiftRoll.Line> contents) {
		// Both halves share the spot's facing and take the LEFT and RIGHT types, at the positions
		// GiftPlacement laid out, so the pair joins as one double chest.
		level.setBlock(spot.left(), halfState(spot.facing(), ChestType.LEFT), Block.UPDATE_ALL);
		level.setBlock(spot.right(), halfState(spot.facing(), ChestType.RIGHT), Block.UPDATE_ALL);

		// The casts hold because chest blocks were just set at both positions.
		ChestBlockEntity left = (ChestBlockEntity) level.getBlockEntity(spot.left());
		ChestBlockEntity right = (ChestBlockEntity) level.getBlockEntity(spot.right());
		// Both halves get the same custom name.
		DataComponentMap named = DataComponentMap.builder()
				.set(DataComponents.CUSTOM_NAME, Component.translatable("ouka.gift.chest_name"))
				.build();
		left.applyComponents(named, DataComponentPatch.EMPTY);
		right.applyComponents(named, DataComponentPatch.EMPTY);

		Registry<Enchantment> enchantments =
				level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		// Slots 0..26 go to the left half and 27..53 go to the right half at slot − 27, so slot 30
		// lands in right-half slot 3. The contents must hold at least 54 lines.
		for (int slot = 0; slot < 54; slot++) {
			ItemStack stack = stack(contents.get(slot), enchantments);
			if (slot < HALF) {
				left.setItem(slot, stack);
			} else {
				right.setItem(slot - HALF, stack);
			}
		}
		// setChanged marks both block entities so their new inventories are saved.
		left.setChanged();
		right.setChanged();

		BlockPos at = spot.left();
		// A null player means the sound is sent to everyone nearby, the redeemer included.
		level.playSound(null, at, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.6f, 1.0f);
	}

	private static BlockState halfState(Direction facing, ChestType type) {
		return Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, facing)
				.setValue(ChestBlock.TYPE, type);
	}

	/**
	 * Each line becomes a stack of its count with every listed enchantment applied at its level;
	 * getOrThrow fails if an enchantment id is not registered.
	 */
	private static ItemStack stack(GiftRoll.Line line, Registry<Enchantment> enchantments) {
		Item item = GiftPoolLoader.itemOf(line.id());
		ItemStack stack = new ItemStack(item, line.count());
		for (Map.Entry<String, Integer> enchantment : line.enchantments().entrySet()) {
			stack.enchant(enchantments.getOrThrow(ResourceKey.create(Registries.ENCHANTMENT,
					Identifier.parse(enchantment.getKey()))), enchantment.getValue());
		}
		return stack;
	}
}
