package com.ralvivio.v1.industry.drone;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The drone port's block entity, living in the base cell of {@link DronePortBlock}: holds the bay,
 * charges from the grid while the drone is home, and launches the drone toward its route.
 */
public class DronePortBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, PartMachineEntity, DroneHarbor {
	/**
	 * Bay size in slots; loading reads back at most this many saved stacks.
	 */
	public static final int SLOTS = 9;

	/**
	 * Passed to the machine core as its draw; a launch needs the store full and empties it.
	 */
	public static final long DRAW = 2_000L;

	/** Ticks a loaded bay waits, with a route set, before the drone may leave. */
	public static final int GATHER_TICKS = 40;

	/** Ticks the drone has to be home before the crate shows in the clamps. */
	public static final int LOAD_TICKS = 10;

	/** The most stacks one flight carries. */
	public static final int CARGO_STACKS = 4;

	/**
	 * Keys in saved data; away and crate are only written in the update tag sent to clients.
	 */
	private static final String TAG_BAY = "bay";
	private static final String TAG_ENERGY = "energy";
	private static final String TAG_ROUTE = "route";
	private static final String TAG_GATHER = "gather";
	private static final String TAG_AWAY = "away";
	private static final String TAG_CRATE = "crate";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final MachineCore core = new MachineCore(DRAW);
	/**
	 * Bay changes also mark the block entity changed, so the bay's own edits get saved too.
	 */
	private final SimpleContainer bay = new SimpleContainer(SLOTS) {
		@Override
		public void setChanged() {
			super.setChanged();
			DronePortBlockEntity.this.setChanged();
		}
	};

	/** The bay as an item storage, shared by every face and every part. */
	private final Storage<ItemVariant> port = ContainerStorage.of(this.bay, null);

	/** Where the next flight goes, or null for no route. */
	private BlockPos route;

	/** Ticks the bay has held cargo with a route set; launches at {@link #GATHER_TICKS}. */
	private int gathering;

	/** Whether the drone is out; {@link #demand} drops to zero while it is. */
	private boolean away;

	/** What {@link #sync} last told clients about {@link #away}. */
	private boolean sentAway;

	/** Ticks continuously home, capped at {@link #LOAD_TICKS}. Not persisted. */
	private int homeTicks;

	/** Whether a crate hangs in the clamps, on the server. */
	private boolean crateAboard;

	/** What {@link #sync} last told clients about {@link #crateAboard}. */
	private boolean sentCrate;

	/** Set when the block's own item should not drop on removal. */
	private boolean dropSuppressed;

	/** Client-side copy of {@link #away}, read from the update tag. */
	private boolean shownAway;

	/** Client-side copy of {@link #crateAboard}, read from the update tag. */
	private boolean shownCrate;

	public DronePortBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.DRONE_PORT, pos, state);
	}

	public Storage<ItemVariant> port() {
		return this.port;
	}

	public SimpleContainer bay() {
		return this.bay;
	}

	public Optional<BlockPos> route() {
		return Optional.ofNullable(this.route);
	}

	/** Sets the flight destination, or clears it with null. Refuses the port's own position. */
	public boolean setRoute(BlockPos destination) {
		// A route to the port itself is refused and leaves the current route in place.
		if (destination != null && destination.equals(this.worldPosition)) {
			return false;
		}
		// Copied as immutable so a mutable position passed in cannot shift the route later.
		this.route = (destination == null) ? null : destination.immutable();
		// A new or cleared route starts the gather wait over.
		this.gathering = 0;
		this.setChanged();
		return true;
	}

	public boolean away() {
		// On the client this is the synced copy.
		return this.level != null && this.level.isClientSide() ? this.shownAway : this.away;
	}

	/** Whether there is a crate in the clamps; on the client, the synced copy. */
	public boolean crateAboard() {
		return this.level != null && this.level.isClientSide() ? this.shownCrate : this.crateAboard;
	}

	public double charge() {
		// Fraction from 0 to 1; for example 1,000 of 2,000 joules gives 0.5.
		return (double) this.core.stored() / this.core.capacity();
	}

	// -------- GridParticipant ------------------------------------------------------------------

	@Override
	public net.minecraft.core.BlockPos gridPos() {
		return this.worldPosition;
	}

	@Override
	public long demand() {
		// No draw while the drone is out.
		return this.away ? 0L : this.core.demand();
	}

	@Override
	public void receive(long joules) {
		this.core.receive(joules);
	}

	// -------- behaviour ------------------------------------------------------------------------

	public static void serverTick(Level level, BlockPos pos, BlockState state, DronePortBlockEntity be) {
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		// The ledger decides whether the drone is out; this field is refreshed from it every tick.
		be.away = DroneLedger.get(server).away(pos);
		GridService.offer(server, be);

		// Home time, capped at LOAD_TICKS.
		be.homeTicks = be.away ? 0 : Math.min(be.homeTicks + 1, LOAD_TICKS);

		// Launch once the bay has waited long enough, the store is full and the destination can take it.
		if (!be.away && be.route != null) {
			// An empty bay resets the count, so the wait is GATHER_TICKS unbroken ticks with
			// cargo: 40 ticks.
			be.gathering = be.bay.isEmpty() ? 0 : be.gathering + 1;
			// All three must hold in the same tick; the count keeps rising past 40 until they do.
			if (be.gathering >= GATHER_TICKS
				&& be.core.stored() >= be.core.capacity()
				&& be.destinationAwaits(server)) {
				be.dispatch(server);
			}
		} else {
			be.gathering = 0;
		}

		// The crate shows only once the drone has been home for LOAD_TICKS.
		be.crateAboard = !be.away && be.route != null && !be.bay.isEmpty() && be.homeTicks >= LOAD_TICKS;

		// Runs every tick but only sends a packet when away or crate changed.
		be.sync(server, pos, state);
	}

	/** An unloaded destination counts as waiting; a loaded one must be a {@link DroneHarbor}. */
	boolean destinationAwaits(ServerLevel server) {
		if (this.route == null) {
			return false;
		}
		// A destination that is not loaded or not ticking cannot be checked, so the drone flies
		// anyway.
		if (!server.isLoaded(this.route) || !server.shouldTickBlocksAt(this.route)) {
			return true;
		}
		return server.getBlockEntity(this.route) instanceof DroneHarbor;
	}

	void dispatch(ServerLevel server) {
		List<ItemStack> cargo = new ArrayList<>();
		// Takes the first non-empty slots in order, at most CARGO_STACKS of them; later stacks
		// wait for the next flight.
		for (int i = 0; i < SLOTS && cargo.size() < CARGO_STACKS; i++) {
			ItemStack stack = this.bay.getItem(i);
			if (!stack.isEmpty()) {
				cargo.add(stack.copy());
				this.bay.setItem(i, ItemStack.EMPTY);
			}
		}
		// Nothing to carry means no launch and the charge is kept.
		if (cargo.isEmpty()) {
			return;
		}
		// Each flight uses the whole store, so the next one has to charge from empty.
		this.core.setStored(0L);
		DroneLedger.get(server).launch(server, this.worldPosition,
			DronePortGeometry.deckYaw(this.getBlockState().getValue(DronePortBlock.FACING)), this.route, cargo);
		// Set now, not on the next tick's ledger read, so demand drops at once.
		this.away = true;
		this.gathering = 0;
		this.setChanged();
		DronePorts.touch(server, this.worldPosition, OukaSounds.DRONE_TAKEOFF, 1.0F);
	}

	// -------- DroneHarbor ----------------------------------------------------------------------

	@Override
	public void dock(int bay, List<ItemStack> undelivered) {
		// The port has a single bay, so the index is ignored.
		dock(undelivered);
	}

	/** Takes what the bay has room for and hands back the rest. */
	@Override
	public List<ItemStack> receive(List<ItemStack> cargo) {
		List<ItemStack> rest = new ArrayList<>();
		for (ItemStack stack : cargo) {
			ItemStack left = this.bay.addItem(stack.copy());
			if (!left.isEmpty()) {
				rest.add(left);
			}
		}
		// Marked changed unless every stack came back whole.
		if (!(rest.size() == cargo.size() && rest.equals(cargo))) {
			this.setChanged();
		}
		return rest;
	}

	public void dock(List<ItemStack> undelivered) {
		if (!(this.level instanceof ServerLevel server)) {
			return;
		}
		for (ItemStack stack : undelivered) {
			// What comes back and does not fit in the bay is dropped above the port, not lost.
			ItemStack rest = this.bay.addItem(stack.copy());
			if (!rest.isEmpty()) {
				Block.popResource(server, this.worldPosition.above(), rest);
			}
		}
		this.away = false;
		// Restart the home clock so the crate shows only after LOAD_TICKS.
		this.homeTicks = 0;
		this.setChanged();
		// Synced right away so clients see the landing without waiting a tick.
		this.sync(server, this.worldPosition, this.getBlockState());
	}

	/** Sends a block update when the away or crate state changed since it was last sent. */
	private void sync(ServerLevel server, BlockPos pos, BlockState state) {
		if (this.away != this.sentAway || this.crateAboard != this.sentCrate) {
			this.sentAway = this.away;
			this.sentCrate = this.crateAboard;
			server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
		}
	}

	// -------- interaction helpers (called by the block's useItemOn/useWithoutItem) -------------

	/** Puts the stack into the bay; returns what did not fit. */
	ItemStack load(ItemStack stack) {
		// Adds the stack passed in; the block passes a copy.
		ItemStack rest = this.bay.addItem(stack);
		this.setChanged();
		return rest;
	}

	/** Give the bay back, whole. Returns whether there was anything to give. */
	boolean giveBay(ServerLevel server, Player player) {
		boolean any = false;
		for (ItemStack stack : this.bay.removeAllItems()) {
			if (!stack.isEmpty()) {
				any = true;
				// Whatever the inventory cannot take stays in the stack and is dropped at the
				// player.
				player.getInventory().add(stack);
				if (!stack.isEmpty()) {
					player.spawnAtLocation(server, stack);
				}
			}
		}
		if (any) {
			this.setChanged();
		}
		return any;
	}

	/** The port as the player should read it — state, route, hold, and charge. */
	Component status(ServerLevel server) {
		// Checked in priority order: away, then no route, then no destination, then ready or
		// charging.
		String state = this.away ? "ouka.drone_port.state.away"
			: this.route == null ? "ouka.drone_port.state.no_route"
			: !this.destinationAwaits(server) ? "ouka.drone_port.state.no_destination"
			: this.core.stored() >= this.core.capacity() ? "ouka.drone_port.state.ready"
			: "ouka.drone_port.state.charging";

		int hold = 0;
		for (ItemStack stack : this.bay.getItems()) {
			hold += stack.getCount();
		}

		Component route = this.route == null
			? Component.translatable("ouka.drone_port.route.none")
			: Component.translatable("ouka.drone_port.route.to",
				this.route.getX(), this.route.getY(), this.route.getZ(),
				(int) Math.round(Math.sqrt(this.route.distSqr(this.worldPosition))));

		return Component.translatable("ouka.drone_port.status",
			Component.translatable(state),
			route, hold, (int) Math.round(this.charge() * 100.0), EnergyFormat.joules(this.core.stored()));
	}

	// -------- breaking ------------------------------------------------------------------------

	/** Skips the block's own item drop on removal. */
	@Override
	public void suppressDrop() {
		this.dropSuppressed = true;
	}

	/** Drops the block item (unless suppressed) and everything in the bay. */
	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);
		if (!(this.level instanceof ServerLevel server)) {
			return;
		}

		List<ItemStack> loot = new ArrayList<>();
		if (!this.dropSuppressed) {
			// The block item is dropped by hand here, unless suppressDrop was called first.
			loot.add(new ItemStack(this.getBlockState().getBlock().asItem()));
		}
		loot.addAll(this.bay.removeAllItems());

		for (ItemStack stack : loot) {
			if (!stack.isEmpty()) {
				Block.popResource(server, pos, stack);
			}
		}
	}

	// -------- persistence ---------------------------------------------------------------------

	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		List<ItemStack> items = new ArrayList<>();
		for (ItemStack stack : this.bay.getItems()) {
			items.add(stack);
		}
		out.store(TAG_BAY, ItemStack.OPTIONAL_CODEC.listOf(), items);
		out.putLong(TAG_ENERGY, this.core.stored());
		if (this.route != null) {
			out.store(TAG_ROUTE, BlockPos.CODEC, this.route);
		}
		out.putInt(TAG_GATHER, this.gathering);
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		List<ItemStack> items = in.read(TAG_BAY, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
		for (int i = 0; i < SLOTS; i++) {
			// Slots with no saved stack are cleared, so stale items are not kept.
			this.bay.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
		}
		// setStored, not receive(): reading back is restoring, not charging.
		this.core.setStored(in.getLongOr(TAG_ENERGY, 0L));
		this.route = in.read(TAG_ROUTE, BlockPos.CODEC).orElse(null);
		this.gathering = in.getIntOr(TAG_GATHER, 0);
		// Only present in update tags; a save from disk leaves these at false.
		this.shownAway = in.getBooleanOr(TAG_AWAY, false);
		this.shownCrate = in.getBooleanOr(TAG_CRATE, false);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		out.putBoolean(TAG_AWAY, this.away);
		out.putBoolean(TAG_CRATE, this.crateAboard);
		return out.buildResult();
	}

	// -------- animation -----------------------------------------------------------------------

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// No animation controllers.
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
