package com.ralvivio.v1.washitsu.seat;

import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerRotationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Sitting on {@link SeatBlock}s: finding, spawning and leaving the {@link SeatEntity} anchored to a
 * block. Each anchor keeps one occupied seat; a second candidate finds it taken and sits nowhere.
 */
public final class Seats {
	/** Translation key of the message shown when a seat is already taken. */
	public static final String OCCUPIED_KEY = "ouka.washitsu.seat.occupied";

	/** How far above the anchor's base a dismount spot may lie on the first, floor-level pass. */
	static final double LOW_FLOOR = 0.25;

	private Seats() {
	}

	public enum Result {
		/** The player is seated — newly, or already was. */
		SAT,
		/** Someone else already rides this seat. */
		OCCUPIED,
		/** Riding was refused; a seat spawned for the attempt is discarded again. */
		REFUSED,
	}

	/** The seat anchored at this block, if one has been spawned. */
	public static @Nullable SeatEntity at(Level level, BlockPos anchor) {
		// The search box is the anchor's one block; a seat counts only if its stored anchor
		// matches, so a seat drifting in from a neighbour is ignored.
		List<SeatEntity> seats = level.getEntities(
			OukaEntities.SEAT, new AABB(anchor), seat -> seat.anchor().equals(anchor) && !seat.isRemoved()
		);
		return seats.isEmpty() ? null : seats.getFirst();
	}

	public static boolean occupied(Level level, BlockPos anchor) {
		SeatEntity seat = at(level, anchor);
		return seat != null && seat.isVehicle();
	}

	/**
	 * The occupied seat at {@code anchor} with the lowest entity id, so every caller agrees on which
	 * seat keeps the anchor regardless of iteration order.
	 */
	public static @Nullable SeatEntity firstOccupied(Level level, BlockPos anchor) {
		// Removed seats are skipped so a seat discarded this tick does not still hold the anchor.
		return level.getEntities(
				OukaEntities.SEAT, new AABB(anchor), seat -> seat.anchor().equals(anchor) && !seat.isRemoved() && seat.isVehicle()
			).stream().min(Comparator.comparingInt(SeatEntity::getId)).orElse(null);
	}

	/**
	 * Takes the seat anchored at {@code anchor}, spawning it if it has none, and seats {@code player} into it.
	 */
	public static Result sit(ServerLevel level, BlockPos anchor, BlockState state, SeatBlock chair, ServerPlayer player) {
		BlockPos pos = anchor.immutable();
		SeatEntity seat = at(level, pos);
		// Only an occupied seat blocks; an empty one left over is reused rather than spawning a
		// second.
		if (seat != null && seat.isVehicle()) {
			if (seat.hasPassenger(player)) return Result.SAT;
			player.sendOverlayMessage(Component.translatable(OCCUPIED_KEY));
			return Result.OCCUPIED;
		}
		float yaw = chair.seatYaw(state);
		boolean spawned = seat == null;
		if (spawned) {
			seat = new SeatEntity(OukaEntities.SEAT, level);
			seat.place(pos, chair.seatHeight(state), yaw);
			level.addFreshEntity(seat);
		}
		// A seat spawned only for this attempt is discarded on refusal so no empty seat stays
		// behind; a reused one is left to its own tick.
		if (!player.startRiding(seat)) {
			if (spawned) seat.discard();
			return Result.REFUSED;
		}
		// A NaN yaw means free look, so the player keeps their own facing.
		if (!Float.isNaN(yaw)) face(player, yaw);
		level.playSound(null, pos, OukaSounds.ZABUTON_SIT, SoundSource.BLOCKS, 0.8f, 0.95f + level.getRandom().nextFloat() * 0.1f);
		level.gameEvent(player, GameEvent.BLOCK_ACTIVATE, pos);
		return Result.SAT;
	}

	/**
	 * Turns the player to {@code yaw} on the server and sends the rotation to their client.
	 */
	static void face(ServerPlayer player, float yaw) {
		player.setYRot(yaw);
		player.setYHeadRot(yaw);
		player.setYBodyRot(yaw);
		player.connection.send(new ClientboundPlayerRotationPacket(yaw, false, player.getXRot(), false));
	}

	/**
	 * Where a passenger leaving the seat at {@code anchor} is put: the cell {@code towards} first, then
	 * the anchor itself unless {@code yielding}, then vanilla's dismount offsets around the anchor.
	 * Spots no higher than {@link #LOW_FLOOR} above the anchor's base are preferred over higher ones.
	 */
	public static Vec3 dismountAt(Level level, BlockPos anchor, LivingEntity passenger, @Nullable Direction towards, boolean yielding) {
		// Vanilla's offsets are ordered from this direction, so with no preferred side the search
		// starts where the passenger looks.
		Direction seen = towards != null ? towards : passenger.getDirection();
		// Candidate cells, in order of preference.
		List<BlockPos> rings = new ArrayList<>();
		if (towards != null) rings.add(anchor.relative(towards));
		if (!yielding) rings.add(anchor);
		for (int[] step : DismountHelper.offsetsForDirection(seen)) {
			BlockPos ring = anchor.offset(step[0], 0, step[1]);
			// The anchor is never added here, so a yielding seat never puts its rider back onto
			// the taken anchor.
			if (!rings.contains(ring) && !ring.equals(anchor)) rings.add(ring);
		}
		// The first pass keeps the passenger near floor level; the second accepts any height.
		for (double ceiling : new double[] { anchor.getY() + LOW_FLOOR, Double.POSITIVE_INFINITY }) {
			for (BlockPos ring : rings) {
				// The cell above is tried too, so a rider can step onto a slab or a block one
				// higher.
				for (BlockPos at : new BlockPos[] { ring, ring.above() }) {
					Vec3 found = DismountHelper.findSafeDismountLocation(passenger.getType(), level, at, true);
					if (found != null && found.y <= ceiling && DismountHelper.canDismountTo(level, found, passenger, Pose.STANDING)) return found;
				}
			}
		}
		// Nothing safe found: stand on top of the anchor block.
		return Vec3.upFromBottomCenterOf(anchor, 1);
	}
}
