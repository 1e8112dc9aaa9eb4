package com.ralvivio.v1.industry.hopper;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.HopperFilterComponent;
import com.ralvivio.v1.common.net.HopperFilterPayload;

import java.util.Comparator;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Server-side judgement for hopper-filter edits</b> - shared by the
 * packet handler and the menu.
 *
 * <p>An edit needs a living, building, non-spectating player within
 * eight blocks of a loaded hopper the player may interact with
 * ({@link ServerLevel#mayInteract}).</p>
 */
public final class HopperFilterConfig {
	// static helpers only
	private HopperFilterConfig() {}

	/** What a filter edit may do: set one ghost slot's mode, set its
	 *  tag, or empty it. */
	public enum Op {
		/**
		 * The id of each operation is its position in this list, so the order is part of the
		 * packet format.
		 */
		MODE,
		TAG,
		CLEAR;

		private static final Op[] VALUES = values();

		/** Out-of-range ids are {@code null}, read as "refused". */
		static Op byId(int id) {
			// Unlike HopperFilterMode.BY_ID, an unknown id does not fall back to a default; it is
			// refused.
			return id >= 0 && id < VALUES.length ? VALUES[id] : null;
		}
	}

	/**
	 * May {@code player} edit the filter at {@code pos} at all? Every
	 * refusal is logged.
	 */
	public static boolean mayEdit(ServerPlayer player, BlockPos pos) {
		String who = player.nameAndId().name();
		if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
			OukaMod.LOGGER.info("OUKA hopper filter from {} refused: spectating, dead or not allowed to build", who);
			return false;
		}
		// 64.0 is the squared distance, so the edit reach is 8 blocks, measured from the eyes to
		// the block centre.
		if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
			OukaMod.LOGGER.info("OUKA hopper filter from {} refused: more than {} blocks away", who, 8.0);
			return false;
		}
		ServerLevel level = player.level();
		// The loaded check comes first, so that checking a position never loads a chunk.
		if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
			OukaMod.LOGGER.info("OUKA hopper filter from {} refused: {} is not loaded, protected or outside the world border", who, pos);
			return false;
		}
		if (!(level.getBlockEntity(pos) instanceof HyperImpulseHopperBlockEntity)) {
			OukaMod.LOGGER.info("OUKA hopper filter from {} refused: {} is not a hyper-impulse hopper", who, pos);
			return false;
		}
		return true;
	}

	/**
	 * Applies a filter packet from {@code player}. Every failure is a
	 * logged refusal.
	 *
	 * @return true when applied
	 */
	public static boolean receive(ServerPlayer player, HopperFilterPayload payload) {
		String who = player.nameAndId().name();
		BlockPos pos = payload.pos();
		// mayEdit already checked the block entity; the second instanceof only binds it as a typed
		// variable.
		if (!mayEdit(player, pos) || !(player.level().getBlockEntity(pos) instanceof HyperImpulseHopperBlockEntity hopper)) {
			return false;
		}
		Op op = Op.byId(payload.op());
		if (op == null) {
			OukaMod.LOGGER.info("OUKA hopper filter from {} refused: operation {}", who, payload.op());
			return false;
		}
		int slot = payload.slot();
		// 5 is the number of ghost slots, the same as HopperFilterMenu.GHOST_END.
		if (slot < 0 || slot >= 5) {
			return refused(who, op, "slot " + slot + " is out of range");
		}
		HopperFilterComponent filter = hopper.filter();
		ItemVariant ghost = filter.ghost(slot);
		switch (op) {
			// Clearing is allowed even when the slot is already empty.
			case CLEAR -> hopper.setFilter(filter.without(slot));
			case MODE -> {
				HopperFilterMode mode = HopperFilterMode.byId(payload.value());
				if (mode == null) {
					return refused(who, op, "mode " + payload.value() + " is out of range");
				}
				if (ghost.isBlank()) {
					return refused(who, op, "slot " + slot + " holds no ghost item");
				}
				TagKey<Item> tag = null;
				if (mode == HopperFilterMode.TAG) {
					// first tag by name when several: deterministic
					Optional<TagKey<Item>> first = ghost.tags().min(Comparator.comparing(key -> key.location().toString()));
					if (first.isEmpty()) {
						return refused(who, op, "the ghost item in slot " + slot + " carries no tag");
					}
					tag = first.get();
				}
				hopper.setFilter(filter.withMode(slot, mode, tag));
			}
			case TAG -> {
				if (ghost.isBlank()) {
					return refused(who, op, "slot " + slot + " holds no ghost item");
				}
				Identifier id = Identifier.tryParse(payload.tag());
				if (id == null) {
					return refused(who, op, "tag '" + payload.tag() + "' is not a valid name");
				}
				// Creating the key does not prove the tag exists; the membership check below
				// refuses unknown tags too.
				TagKey<Item> tag = TagKey.create(Registries.ITEM, id);
				// only a tag the ghost item is in may be chosen
				if (!ghost.is(tag)) {
					return refused(who, op, "the ghost item in slot " + slot + " is not in #" + id);
				}
				hopper.setFilter(filter.withMode(slot, HopperFilterMode.TAG, tag));
			}
		}
		return true;
	}

	/**
	 * Always returns false, so every caller can write "return refused(...)".
	 */
	private static boolean refused(String who, Op op, String why) {
		OukaMod.LOGGER.info("OUKA hopper filter from {} refused: {} {}", who, op, why);
		return false;
	}
}
