package com.ralvivio.v1.washitsu.seat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * One rideable seating point, anchored to a {@link SeatBlock}. It removes itself once its block is
 * gone or nobody rides it.
 *
 * <p>An anchor keeps at most one occupied seat: a surplus seat finds the anchor already taken and
 * yields rather than keeping a second occupant.
 */
public class SeatEntity extends Entity {
	private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(SeatEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Boolean> FACED = SynchedEntityData.defineId(SeatEntity.class, EntityDataSerializers.BOOLEAN);
	private static final String TAG_ANCHOR = "anchor";
	private static final String TAG_HEIGHT = "height";
	private static final String TAG_FACED = "faced";
	/** How far, in degrees, a passenger of a faced seat may turn away from the seat's yaw. */
	public static final float HEAD_LIMIT_DEGREES = 105.0f;

	private BlockPos anchor = BlockPos.ZERO;
	/** Set once this seat has given its anchor up to another seat; the dismount then avoids the anchor. */
	private boolean yielding;

	public SeatEntity(EntityType<? extends SeatEntity> type, Level world) {
		super(type, world);
		this.noPhysics = true;
		this.setNoGravity(true);
	}

	/** Position the seat over its block before it joins the level. */
	public void place(BlockPos anchor, double height, float yaw) {
		// Anchor is stored immutable so a caller's mutable position changed later cannot move the
		// seat; the NaN yaw check must agree with SeatBlock.seatYaw's meaning of free look.
		this.anchor = anchor.immutable();
		this.entityData.set(HEIGHT, (float) height);
		this.entityData.set(FACED, !Float.isNaN(yaw));
		float bodyYaw = Float.isNaN(yaw) ? 0.0f : yaw;
		// The seat is centred on the block horizontally and sits at the block's base; the rider's
		// height comes from the attachment point, not from this position.
		this.snapTo(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5, bodyYaw, 0.0f);
	}

	public BlockPos anchor() {
		return this.anchor;
	}

	public float height() {
		return this.entityData.get(HEIGHT);
	}

	public boolean faced() {
		return this.entityData.get(FACED);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// 0.25 matches the fallback used when a save lacks a height, so fresh and reloaded seats
		// agree.
		builder.define(HEIGHT, 0.25f);
		builder.define(FACED, false);
	}

	@Override
	protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
		return new Vec3(0.0, this.height(), 0.0);
	}

	@Override
	public void tick() {
		super.tick();
		// Anchor checks and removal run on the server only; clients just follow the synced entity.
		if (!(this.level() instanceof ServerLevel server)) return;
		BlockState anchored = server.getBlockState(this.anchor);
		if (!(anchored.getBlock() instanceof SeatBlock)) {
			// The chair is gone; the seat under it has nothing left to hold.
			this.ejectPassengers();
			this.discard();
		} else if (!this.isVehicle()) {
			// A seat nobody rides has no reason to stay.
			this.discard();
		} else {
			// Another seat already occupies this anchor: this one gives way.
			SeatEntity occupant = Seats.firstOccupied(server, this.anchor);
			// firstOccupied picks the lowest id, so of two occupied seats on one anchor only the
			// higher-id one yields; the occupant itself never does.
			if (occupant != null && occupant != this) this.yieldSeat();
		}
	}

	/** Tells the riders the seat is taken, puts them off and removes this seat. */
	private void yieldSeat() {
		for (Entity passenger : this.getPassengers()) {
			if (passenger instanceof ServerPlayer player) {
				player.sendOverlayMessage(Component.translatable(Seats.OCCUPIED_KEY));
			}
		}
		// Must be set before ejectPassengers, because ejecting asks for the dismount location,
		// which reads this flag to leave the anchor cell out.
		this.yielding = true;
		this.ejectPassengers();
		this.discard();
	}

	@Override
	protected void addPassenger(Entity passenger) {
		super.addPassenger(passenger);
		this.seated();
	}

	@Override
	protected void removePassenger(Entity passenger) {
		super.removePassenger(passenger);
		// The block hears of vacancy only once the last rider has left.
		if (!this.isVehicle()) this.seated();
	}

	@Override
	public void onRemoval(RemovalReason reason) {
		super.onRemoval(reason);
		// Unloading with its chunk is not anyone standing up.
		if (reason != RemovalReason.UNLOADED_TO_CHUNK) this.seated();
	}

	private void seated() {
		// An unloaded anchor is not read, so removal during chunk unload or across unloaded ground
		// never loads a chunk.
		if (!(this.level() instanceof ServerLevel server) || !server.isLoaded(this.anchor)) return;
		BlockState state = server.getBlockState(this.anchor);
		if (state.getBlock() instanceof SeatBlock seating) {
			// Occupancy is recomputed from the level rather than passed in, so another seat still
			// holding the anchor keeps it reported as occupied.
			seating.seated(server, this.anchor, Seats.firstOccupied(server, this.anchor) != null);
		}
	}

	@Override
	public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
		BlockState state = this.level().getBlockState(this.anchor);
		Direction towards = state.getBlock() instanceof SeatBlock seating ? seating.dismountTowards(state) : null;
		return Seats.dismountAt(this.level(), this.anchor, passenger, towards, this.yielding);
	}

	/**
	 * On a faced seat, holds the passenger's body to the seat's yaw and keeps their head within
	 * {@link #HEAD_LIMIT_DEGREES} of it.
	 */
	@Override
	public void onPassengerTurned(Entity passenger) {
		if (!this.faced()) return;
		passenger.setYBodyRot(this.getYRot());
		// The offset is wrapped into -180..180 before clamping, so a yaw of 350 against a seat at
		// 0 counts as -10, not 350.
		float relative = Mth.wrapDegrees(passenger.getYRot() - this.getYRot());
		float clamped = Mth.clamp(relative, -HEAD_LIMIT_DEGREES, HEAD_LIMIT_DEGREES);
		// The previous-tick yaw gets the same correction, so interpolation does not sweep back
		// across the limit. For example, a relative offset of 120 is clamped to 105 and both yaws
		// shift by -15.
		passenger.yRotO += clamped - relative;
		passenger.setYRot(passenger.getYRot() + clamped - relative);
		passenger.setYHeadRot(passenger.getYRot());
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	public boolean ignoreExplosion(Explosion explosion) {
		return true;
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// A save without an anchor falls back to the block the seat stands in.
		this.anchor = input.read(TAG_ANCHOR, BlockPos.CODEC).orElse(this.blockPosition()).immutable();
		this.entityData.set(HEIGHT, input.getFloatOr(TAG_HEIGHT, 0.25f));
		this.entityData.set(FACED, input.getBooleanOr(TAG_FACED, false));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.store(TAG_ANCHOR, BlockPos.CODEC, this.anchor);
		output.putFloat(TAG_HEIGHT, this.height());
		output.putBoolean(TAG_FACED, this.faced());
	}
}
