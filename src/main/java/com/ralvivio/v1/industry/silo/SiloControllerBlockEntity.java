package com.ralvivio.v1.industry.silo;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The placed controller of a subspace silo. Every {@value #CHECK_INTERVAL} ticks, staggered by position, it checks
 * its walls and forms or unforms the silo.
 */
public class SiloControllerBlockEntity extends BlockEntity implements GeoBlockEntity {
	/**
	 * Each controller checks once every CHECK_INTERVAL ticks. Adding the position hash to the game
	 * time spreads the controllers across different ticks, so they do not all check on the same
	 * one.
	 */
	public static final int CHECK_INTERVAL = 20;

	private static final String TAG_SILO = "silo";
	private static final String TAG_FORMED = "formed";
	private static final String TAG_MOVED_UNTIL = "moved_until";

	/**
	 * The idle and busy loops.
	 */
	public static final RawAnimation IDLE = RawAnimation.begin()
			.thenLoop("animation.subspace_silo_interior.idle");
	public static final RawAnimation BUSY = RawAnimation.begin()
			.thenLoop("animation.subspace_silo_interior.busy");

	/**
	 * Ticks a move keeps the busy loop running.
	 */
	public static final int BUSY_TICKS = 40;

	/**
	 * Ticks between syncs of a pending move to clients.
	 */
	private static final int SYNC_INTERVAL = 5;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/**
	 * The last move stamp this controller saw; a newer one starts a fresh busy window.
	 */
	private long lastMoveSeen;

	/**
	 * A move arrived since the last sync.
	 */
	private boolean syncPending;

	/**
	 * The game time the busy loop runs until.
	 */
	private long movedUntil;

	/**
	 * The silo this controller runs; {@link SubspaceSiloComponent#NONE} while nothing has ever formed here.
	 */
	private UUID silo = SubspaceSiloComponent.NONE;

	/**
	 * Whether the walls last matched the pattern.
	 */
	private boolean formed;

	/**
	 * Set when the controller's block should be removed without dropping its item.
	 */
	private boolean dropSuppressed;

	public SiloControllerBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.SUBSPACE_SILO_CONTROLLER, pos, state);
	}

	public UUID silo() {
		return silo;
	}

	public boolean formed() {
		return formed;
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, SiloControllerBlockEntity controller) {
		if (!(level instanceof ServerLevel server)) return;

		controller.watchMoves(server);

		// floorMod keeps the result in 0..CHECK_INTERVAL-1 even when the hash makes the sum
		// negative.
		if (Math.floorMod(server.getGameTime() + pos.hashCode(), CHECK_INTERVAL) != 0) return;

		controller.check(server);
	}

	/**
	 * Starts the busy window when the silo reports a newer move, and syncs it to clients on the sync interval.
	 */
	private void watchMoves(ServerLevel server) {
		// Moves are only watched for a formed controller that has a silo id.
		if (!formed || SubspaceSiloComponent.NONE.equals(silo)) return;

		long moved = SiloStorages.movedAt(silo);

		// Only a stamp newer than the last one seen restarts the busy window. Seeing the same
		// stamp again does nothing.
		if (moved > lastMoveSeen) {
			lastMoveSeen = moved;
			movedUntil = server.getGameTime() + BUSY_TICKS;
			syncPending = true;
		}

		// Syncs are batched to the game ticks that are multiples of SYNC_INTERVAL. Many moves in a
		// row therefore send at most one update per interval.
		if (syncPending && server.getGameTime() % SYNC_INTERVAL == 0) {
			syncPending = false;
			sync(server);
		}
	}

	/**
	 * True while the busy loop runs.
	 */
	public boolean moving() {
		// The client reads movedUntil from the update tag, so the busy loop shows there too. It
		// stops once the game time passes movedUntil.
		return level != null && level.getGameTime() < movedUntil;
	}

	/**
	 * Checks an already formed silo in place, or searches for a new structure and forms it.
	 */
	public void check(ServerLevel level) {
		SiloLedger ledger = SiloLedger.get(level);
		SiloLedger.Silo mine = ledger.byController(worldPosition);

		if (mine != null) {
			// An unloaded box says nothing about the walls.
			if (!SiloParts.boxLoaded(level, mine.bottomCentre())) return;

			if (SiloPattern.matches(mine.bottomCentre(), worldPosition, SiloParts.probe(level, ledger, mine), true)) {
				setFormedState(level, true);
				SiloData.get(level.getServer(), mine.id()).setFormed(true);
			} else {
				SiloParts.unform(level, mine, true);
			}

			return;
		}

		// A controller that has no silo in the ledger is never formed, whatever flag it had saved.
		setFormedState(level, false);

		BlockPos found = SiloPattern.find(worldPosition, SiloParts.probe(level, ledger, null));

		if (found == null || !SiloParts.boxLoaded(level, found)) return;

		// An id carried in from an item or a save is reused. A new random id is made only for a
		// controller that has never had one.
		if (SubspaceSiloComponent.NONE.equals(silo)) {
			silo = UUID.randomUUID();
			setChanged();
		}

		// The controller shows as formed only if the ledger accepts the silo. If add returns
		// false, no sound plays and the controller stays unformed.
		if (ledger.add(new SiloLedger.Silo(silo, found, worldPosition))) {
			setFormedState(level, true);
			SiloData.get(level.getServer(), silo).setFormed(true);
			level.playSound(null, found.above(3), OukaSounds.VAULT_FORM, SoundSource.BLOCKS, 1.0F, 1.0F);
		}
	}

	/**
	 * Called when the silo is unformed elsewhere.
	 */
	void markUnformed(ServerLevel level) {
		setFormedState(level, false);
	}

	private void setFormedState(ServerLevel level, boolean formed) {
		// Setting the same state again sends no update to clients.
		if (this.formed == formed) return;

		this.formed = formed;
		sync(level);
	}

	private void sync(ServerLevel level) {
		setChanged();
		level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	/**
	 * Stops the controller from dropping its item when removed.
	 */
	public void suppressDrop() {
		dropSuppressed = true;
	}

	/**
	 * The controller as an item, carrying the silo's id.
	 */
	public ItemStack toItem() {
		ItemStack stack = new ItemStack(OukaItems.SUBSPACE_SILO_CONTROLLER);
		stack.applyComponents(collectComponents());

		return stack;
	}

	/**
	 * Unforms the silo this controller runs and drops the controller item unless suppressed.
	 */
	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);

		if (!(level instanceof ServerLevel server)) return;

		// The ledger is looked up by the removed position. The silo is unformed before the item
		// drops, so the dropped item carries the id of a silo that is no longer formed.
		SiloLedger.Silo mine = SiloLedger.get(server).byController(pos);

		if (mine != null) SiloParts.unform(server, mine, true);
		if (!dropSuppressed) Block.popResource(server, pos, toItem());
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);

		SubspaceSiloComponent carried = components.get(OukaDataComponents.SUBSPACE_SILO);

		// An item without a silo leaves the current id in place.
		if (carried != null && carried.hasSilo()) silo = carried.silo();
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);

		// A controller with no silo id adds no component to its item.
		if (!SubspaceSiloComponent.NONE.equals(silo)) components.set(
				OukaDataComponents.SUBSPACE_SILO,
				new SubspaceSiloComponent(silo));
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);

		// The silo id and formed flag are not written to the saved tag when they travel as item
		// components, so they are not stored twice.
		output.discard(TAG_SILO);
		output.discard(TAG_FORMED);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);

		// NONE is never written. On load, a missing tag reads back as NONE.
		if (!SubspaceSiloComponent.NONE.equals(silo)) output.store(TAG_SILO, UUIDUtil.CODEC, silo);

		output.putBoolean(TAG_FORMED, formed);
		output.putLong(TAG_MOVED_UNTIL, movedUntil);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);

		silo = input.read(TAG_SILO, UUIDUtil.CODEC).orElse(SubspaceSiloComponent.NONE);
		formed = input.getBooleanOr(TAG_FORMED, false);
		movedUntil = input.getLongOr(TAG_MOVED_UNTIL, 0L);
	}

	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		// The update tag is the same data as the save, so clients receive the silo, the formed
		// flag and movedUntil.
		saveAdditional(output);

		return output.buildResult();
	}

	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<SiloControllerBlockEntity>("lattice", 0,
				test -> test.setAndContinue(moving() ? BUSY : IDLE)));
	}

	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

}
