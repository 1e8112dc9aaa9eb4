package com.ralvivio.v1.industry.transceiver;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.TransceiverLinkComponent;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.transfer.FluidMover;
import com.ralvivio.v1.industry.transfer.ItemMover;
import com.ralvivio.v1.industry.transfer.StorageFace;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class MatterTransceiverBlockEntity extends BlockEntity implements GeoBlockEntity {
	/** Droplets in one bucket; fluid transfers are asked and reported in these units. */
	public static final long FLUID_PER_TICK = 81_000;
	/** Ticks the rings keep turning after the last transfer. */
	public static final int MOVING_HOLD_TICKS = 10;
	/** How often, in ticks, dead links are pruned. */
	public static final int REPAIR_EVERY = 20;
	/**
	 * How often, in ticks, peers in other dimensions get their chunks refreshed. Each transceiver
	 * runs on its own phase ({@code gameTime + pos.asLong()}); the ticket lives two periods so it
	 * never lapses between refreshes.
	 */
	public static final int KEEP_AWAKE_EVERY = 20;
	/**
	 * Twice the refresh period, so a ticket added on one refresh is still alive when the next one
	 * arrives.
	 */
	public static final long KEEP_AWAKE_LIFETIME = KEEP_AWAKE_EVERY * 2;
	public static final TicketType KEEP_AWAKE_TICKET = new TicketType(KEEP_AWAKE_LIFETIME,
			TicketType.FLAG_LOADING | TicketType.FLAG_SIMULATION | TicketType.FLAG_KEEP_DIMENSION_ACTIVE
					| TicketType.FLAG_CAN_EXPIRE_IF_UNLOADED);
	/** Chunk radius of the ticket around each woken peer. */
	public static final int KEEP_AWAKE_RADIUS = 2;

	static final long NEVER = Long.MIN_VALUE;

	public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.matter_transceiver.idle");
	public static final RawAnimation ACTIVE = RawAnimation.begin().thenLoop("animation.matter_transceiver.active");
	private static final String TAG_LINK = "link";
	private static final String TAG_SENDER = "sender";
	private static final String TAG_SENDER_DIMENSION = "sender_dimension";
	private static final String TAG_ITEM_CURSOR = "item_cursor";
	private static final String TAG_FLUID_CURSOR = "fluid_cursor";
	private static final String TAG_MOVING = "moving";
	private static final String TAG_STATES = "states";
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private TransceiverLinkComponent link;
	private @Nullable BlockPos sender;
	/** Null means the sender is in our own dimension. */
	private @Nullable Identifier senderDimension;
	private int itemCursor;
	private int fluidCursor;
	/** Item mover state carried from one tick to the next. */
	private final ItemMover.Memory memory = new ItemMover.Memory();

	private @Nullable StorageFace<ItemVariant> itemFace;
	private @Nullable StorageFace<FluidVariant> fluidFace;
	/** Game time of the last tick that sent anything, or {@link #NEVER}. */
	private long lastSent = NEVER;
	/** Game time this block last received from its sender, or {@link #NEVER}. */
	private long lastReceived = NEVER;
	/** Computed on the server and synced to clients. */
	private boolean moving;
	/** Parallel to {@link #receivers}; reset to READY when the count changes. */
	private ReceiverState[] states = new ReceiverState[0];

	/** Per receiver: whether the last item round left it full. */
	private boolean[] itemsFull = new boolean[0];

	private boolean[] fluidsFull = new boolean[0];
	private @Nullable BlockState attachedState;

	public MatterTransceiverBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.MATTER_TRANSCEIVER, pos, state);
		link = tier().defaultLink();
	}

	public TransceiverTier tier() {
		return getBlockState().getBlock() instanceof MatterTransceiverBlock block
				? block.tier()
				: TransceiverTier.NORMAL;
	}

	public Direction facing() {
		return getBlockState().getValue(MatterTransceiverBlock.FACING);
	}

	private BlockPos attachedPosCache = BlockPos.ZERO;
	public BlockPos attachedPos() {
		BlockState state = getBlockState();
		// Block states are shared instances, so comparing references is enough to notice that the
		// facing may have changed.
		if (state != attachedState) {
			attachedState = state;
			attachedPosCache = worldPosition.relative(state.getValue(MatterTransceiverBlock.FACING));
		}
		return attachedPosCache;
	}

	public TransceiverLinkComponent link() {
		return link;
	}

	public List<BlockPos> receivers() {
		return link.targets();
	}

	public @Nullable BlockPos sender() {
		return sender;
	}

	/**
	 * The dimension this block is in, or null before a level is set.
	 */
	public @Nullable Identifier dimensionId() {
		return level == null ? null : level.dimension().identifier();
	}

	/**
	 * The sender's dimension, or our own when none is stored.
	 */
	public @Nullable Identifier senderDimension() {
		return senderDimension != null ? senderDimension : dimensionId();
	}

	/**
	 * The dimension of receiver {@code index}, defaulting to our own.
	 */
	public @Nullable Identifier receiverDimension(int index) {
		return link.dimension(index, dimensionId());
	}

	public boolean receiverInSameDimension(int index) {
		return Objects.equals(receiverDimension(index), dimensionId());
	}

	/**
	 * The level for {@code dimension}: {@code any} itself when the dimension is null or its own,
	 * otherwise the server's level of that name, or null if the server has none.
	 */
	public static @Nullable ServerLevel levelOf(ServerLevel any, @Nullable Identifier dimension) {
		if (dimension == null || dimension.equals(any.dimension().identifier())) {
			return any;
		}
		ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimension);
		MinecraftServer server = any.getServer();
		return server.getLevel(key);
	}

	/**
	 * The loaded transceiver at {@code pos} in {@code dimension}, or null: an unknown dimension,
	 * an unloaded chunk, or no transceiver there.
	 */
	public static @Nullable MatterTransceiverBlockEntity peerAt(ServerLevel any, BlockPos pos, @Nullable Identifier dimension) {
		ServerLevel level = levelOf(any, dimension);
		return level != null && level.isLoaded(pos) && level.getBlockEntity(pos) instanceof MatterTransceiverBlockEntity transceiver
				? transceiver : null;
	}

	/**
	 * Whether this block's sender is the transceiver at {@code from} in {@code fromDimension}.
	 * A position alone is ambiguous across dimensions.
	 */
	public boolean linkedFrom(BlockPos from, @Nullable Identifier fromDimension) {
		return sender != null && sender.equals(from) && Objects.equals(senderDimension(), fromDimension);
	}

	/**
	 * Makes the link's dimensions explicit now that the level is known.
	 */
	@Override
	public void setLevel(Level level) {
		super.setLevel(level);
		// Stored links may leave dimensions implicit; pinning them to this level's dimension keeps
		// them correct if the block's own dimension later stops being the default.
		link = link.explicit(level.dimension().identifier());
	}

	/** Not necessarily a working one: any block with link targets counts. */
	public boolean isSender() {
		return !link.targets().isEmpty();
	}

	public boolean isReceiver() {
		return sender != null;
	}

	/**
	 * The link's configured rate, never faster than the tier allows.
	 */
	public int rate() {
		return Math.min(link.transferRate(), tier().maxRate());
	}

	public BeamMode beamMode() {
		return BeamMode.of(link);
	}

	public int colour() {
		return link.colour();
	}

	public boolean moving() {
		return moving;
	}

	public boolean beamVisible() {
		return isSender() && beamMode().visible(moving);
	}

	public ReceiverState state(int index) {
		return index >= 0 && index < states.length ? states[index] : ReceiverState.READY;
	}

	public int readyReceivers() {
		int n = 0;
		for (int i = 0; i < receivers().size(); i++) {
			n += state(i) == ReceiverState.READY ? 1 : 0;
		}
		return n;
	}

	/**
	 * The storage behind this block; {@link StorageFace}'s contract applies.
	 */
	public @Nullable Storage<ItemVariant> attachedItems(ServerLevel level, boolean remote) {
		BlockPos at = attachedPos();
		Direction side = facing().getOpposite();
		// The face is rebuilt only when the position or side differs, so repeated lookups reuse
		// it.
		if (itemFace == null || !itemFace.is(at, side)) {
			itemFace = ItemMover.face(at, side);
		}
		return itemFace.find(level, remote);
	}

	public @Nullable Storage<FluidVariant> attachedFluids(ServerLevel level, boolean remote) {
		BlockPos at = attachedPos();
		Direction side = facing().getOpposite();
		if (fluidFace == null || !fluidFace.is(at, side)) {
			fluidFace = FluidMover.face(at, side);
		}
		return fluidFace.find(level, remote);
	}

	/**
	 * What {@link #link} decided: a refusal, a link that already existed, or a new link.
	 *
	 * @param already the pair was linked all along
	 */
	public record LinkResult(TransceiverLinks.@Nullable Refusal refusal, boolean already) {
		public boolean linked() {
			return refusal == null && !already;
		}
	}

	/**
	 * Links a sender to a receiver, server-side; both block entities must be loaded. Both are
	 * first detached from their previous partners.
	 */
	public static LinkResult link(ServerLevel level, MatterTransceiverBlockEntity sender, MatterTransceiverBlockEntity receiver) {
		BlockPos s = sender.worldPosition;
		BlockPos r = receiver.worldPosition;
		Identifier sd = sender.dimensionId();
		Identifier rd = receiver.dimensionId();
		if (sd == null || rd == null) {
			return new LinkResult(TransceiverLinks.Refusal.NOT_TRANSCEIVER, false);
		}
		boolean sameDimension = sd.equals(rd);
		// An already listed receiver doesn't take a new slot.
		boolean listed = sender.link.indexOf(r, rd, sd) >= 0;
		boolean crossAllowed = !sameDimension
				&& TransceiverLinks.crossAllowed(sender.tier(), receiver.tier(), sd, rd);
		TransceiverLinks.Refusal refusal = TransceiverLinks.validate(s, r, sameDimension, crossAllowed,
				!sender.isRemoved(), !receiver.isRemoved(),
				sameDimension && sender.sharesContainerWith(receiver),
				sender.link.targets().size() - (listed ? 1 : 0),
				TransceiverTier.pairRange(sender.tier(), receiver.tier()));
		if (refusal != null) {
			return new LinkResult(refusal, false);
		}
		// Returning early here avoids detaching and reattaching a pair that is already linked both
		// ways, which would send needless updates.
		if (listed && receiver.linkedFrom(s, sd)) {
			return new LinkResult(null, true);
		}
		// The order matters: the sender first leaves its own sender, then the receiver lets go of
		// its receivers and its sender, and only then is the new pair written, so no block ends up
		// with two senders.
		sender.leaveSender(level);
		receiver.dropReceivers(level);
		receiver.leaveSender(level);
		sender.setLink(sender.link.withTarget(r, rd, sd));
		receiver.setSender(s, sd);
		return new LinkResult(null, false);
	}

	/**
	 * Whether both blocks, in the same level, sit on the same position or reach the same item or
	 * fluid container.
	 */
	public boolean sharesContainerWith(MatterTransceiverBlockEntity other) {
		if (level instanceof ServerLevel mine && mine == other.level) {
			return attachedPos().equals(other.attachedPos())
					|| StorageFace.sameContainer(attachedItems(mine, false), other.attachedItems(mine, false))
					|| StorageFace.sameContainer(attachedFluids(mine, false), other.attachedFluids(mine, false));
		}
		return false;
	}

	/**
	 * Drops every link at both ends; returns how many there were.
	 */
	public int unlinkAll(ServerLevel level) {
		int n = link.targets().size() + (sender != null ? 1 : 0);
		dropReceivers(level);
		leaveSender(level);
		return n;
	}

	/**
	 * Removes the link to {@code receiver} in {@code dimension}, matching by position and dimension
	 * together, and clears the receiver's end if it still points here.
	 */
	public boolean unlink(ServerLevel level, BlockPos receiver, @Nullable Identifier dimension) {
		Identifier own = dimensionId();
		int i = link.indexOf(receiver, dimension, own);
		if (i < 0) {
			return false;
		}
		MatterTransceiverBlockEntity other = peerAt(level, receiver, dimension);
		if (other != null && other.linkedFrom(worldPosition, own)) {
			other.setSender(null, null);
		}
		setLink(link.withoutTarget(i, own));
		return true;
	}

	/**
	 * Removes this block from its {@linkplain #sender sender}'s targets, if that one is loaded,
	 * and forgets the sender.
	 */
	void leaveSender(ServerLevel level) {
		BlockPos from = sender;
		if (from == null) {
			return;
		}
		MatterTransceiverBlockEntity other = peerAt(level, from, senderDimension());
		if (other != null) {
			other.setLink(other.link.withoutTarget(worldPosition, dimensionId(), other.dimensionId()));
		}
		setSender(null, null);
	}

	/**
	 * Releases every loaded receiver still linked from here and clears the target list.
	 */
	void dropReceivers(ServerLevel level) {
		if (link.targets().isEmpty()) {
			return;
		}
		Identifier own = dimensionId();
		for (int i = 0; i < link.targets().size(); i++) {
			MatterTransceiverBlockEntity other = peerAt(level, link.targets().get(i), link.dimension(i, own));
			if (other != null && other.linkedFrom(worldPosition, own)) {
				other.setSender(null, null);
			}
		}
		setLink(link.withoutTargets());
	}

	public void setLink(TransceiverLinkComponent link) {
		// Only a change of targets resets the full flags; a settings-only change keeps them.
		// States are reset when the count changes, so a same-size change of targets keeps the old
		// states until the next tick.
		boolean retargeted = !link.targets().equals(this.link.targets());
		// Every link goes through the tier clamp, so a stored rate can never exceed what the tier
		// allows.
		this.link = tier().clamp(link);
		if (states.length != this.link.targets().size()) {
			states = new ReceiverState[this.link.targets().size()];
			Arrays.fill(states, ReceiverState.READY);
		}
		if (retargeted) {
			itemsFull = new boolean[this.link.targets().size()];
			fluidsFull = new boolean[this.link.targets().size()];
		}
		changed();
	}

	void setSender(@Nullable BlockPos sender, @Nullable Identifier senderDimension) {
		// The position is made immutable because callers may pass a mutable position that changes
		// later.
		this.sender = sender == null ? null : sender.immutable();
		this.senderDimension = sender == null ? null : senderDimension;
		changed();
	}

	private void changed() {
		setChanged();
		sync();
	}

	private void sync() {
		if (level instanceof ServerLevel server && !isRemoved()) {
			server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, MatterTransceiverBlockEntity be) {
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		long now = server.getGameTime();
		// Position-derived phase spreads the periodic work across ticks.
		if (Math.floorMod(now + pos.asLong(), REPAIR_EVERY) == 0) {
			be.repair(server);
		}
		if (Math.floorMod(now + pos.asLong(), KEEP_AWAKE_EVERY) == 0) {
			be.keepPeersAwake(server);
		}
		if (be.isSender()) {
			be.transfer(server, now);
		}
		be.settle(now);
	}

	private static final Predicate<ItemVariant> ANY_ITEM = v -> true;
	private static final Predicate<FluidVariant> ANY_FLUID = v -> true;
	private final TransceiverRouting.Scratch itemScratch = new TransceiverRouting.Scratch();
	private final TransceiverRouting.Scratch fluidScratch = new TransceiverRouting.Scratch();

	private ReceiverState[] nextStates = new ReceiverState[0];
	private int[] priorityBuf = new int[0];
	/**
	 * Receivers resolved this tick, parallel to the targets.
	 */
	private MatterTransceiverBlockEntity[] receiverBuf = new MatterTransceiverBlockEntity[0];
	private Storage<ItemVariant>[] itemTargetBuf = newItemTargets(0);
	private Storage<FluidVariant>[] fluidTargetBuf = newFluidTargets(0);
	private boolean[] takesItemBuf = new boolean[0];
	private boolean[] takesFluidBuf = new boolean[0];

	/**
	 * Per-tick state read by the sender callbacks below, so no lambda is allocated each tick.
	 */
	private @Nullable Storage<ItemVariant> tickItems;

	private @Nullable Storage<FluidVariant> tickFluids;
	private @Nullable Transaction tickTransaction;
	private final TransceiverRouting.Sender itemSender = (i, max) -> ItemMover.move(tickItems, itemTargetBuf[i],
			ANY_ITEM, max, tickTransaction, memory);
	/** Fluid is asked and reported in whole {@link #FLUID_PER_TICK} units, rounding up. */
	private final TransceiverRouting.Sender fluidSender = (i, max) -> {
		// The router counts in units, so the unit budget is multiplied back into droplets before
		// asking the mover.
		long moved = FluidMover.move(tickFluids, fluidTargetBuf[i], ANY_FLUID, FLUID_PER_TICK * max,
				tickTransaction);
		// Droplets are rounded up to whole units so any partial bucket still counts as sent. For
		// example, 40,500 droplets becomes (40,500 + 80,999) / 81,000 = 1, and 81,001 becomes 2;
		// zero or a negative result reports 0.
		return moved <= 0 ? 0 : (moved + FLUID_PER_TICK - 1) / FLUID_PER_TICK;
	};
	private final BooleanSupplier itemsLeft = () -> ItemMover.hasAny(tickItems, ANY_ITEM);
	private final BooleanSupplier fluidsLeft = () -> FluidMover.hasAny(tickFluids, ANY_FLUID);

	private static Storage<ItemVariant>[] newItemTargets(int n) {
		@SuppressWarnings("unchecked")
		Storage<ItemVariant>[] a = new Storage[n];
		return a;
	}

	private static Storage<FluidVariant>[] newFluidTargets(int n) {
		@SuppressWarnings("unchecked")
		Storage<FluidVariant>[] a = new Storage[n];
		return a;
	}

	private void ensureBuffers(int n) {
		if (nextStates.length == n) {
			return;
		}
		nextStates = new ReceiverState[n];
		priorityBuf = new int[n];
		receiverBuf = new MatterTransceiverBlockEntity[n];
		itemTargetBuf = newItemTargets(n);
		fluidTargetBuf = newFluidTargets(n);
		takesItemBuf = new boolean[n];
		takesFluidBuf = new boolean[n];
	}

	private void transfer(ServerLevel level, long now) {
		List<BlockPos> targets = link.targets();
		int n = targets.size();
		if (itemsFull.length != n) {
			itemsFull = new boolean[n];
			fluidsFull = new boolean[n];
		}
		ensureBuffers(n);
		ReceiverState[] next = nextStates;
		int[] priorities = priorityBuf;
		MatterTransceiverBlockEntity[] receivers = receiverBuf;
		Storage<ItemVariant>[] itemTargets = itemTargetBuf;
		Storage<FluidVariant>[] fluidTargets = fluidTargetBuf;
		boolean[] takesItems = takesItemBuf;
		boolean[] takesFluids = takesFluidBuf;
		BlockPos own = attachedPos();
		Identifier ownDimension = dimensionId();
		Storage<ItemVariant> items = attachedItems(level, false);
		Storage<FluidVariant> fluids = attachedFluids(level, false);
		for (int i = 0; i < n; i++) {
			priorities[i] = link.priority(i);
			BlockPos r = targets.get(i);
			ServerLevel partner = levelOf(level, link.dimension(i, ownDimension));
			Storage<ItemVariant> itemsIn = null;
			Storage<FluidVariant> fluidsIn = null;
			receivers[i] = null;
			takesItems[i] = false;
			takesFluids[i] = false;
			// Receiver lookups are done with remote set to true, while the sender's own storage
			// uses false; the StorageFace contract decides what that changes.
			if (partner == null || !StorageFace.reachable(partner, r, true)) {
				next[i] = ReceiverState.UNLOADED;
				itemTargets[i] = null;
				fluidTargets[i] = null;
				continue;
			}
			// A block that exists but no longer names us as its sender is UNLINKED rather than
			// removed here; repair prunes such targets on its own schedule.
			if (!(partner.getBlockEntity(r) instanceof MatterTransceiverBlockEntity receiver)
					|| !receiver.linkedFrom(worldPosition, ownDimension)) {
				next[i] = ReceiverState.UNLINKED;
				itemTargets[i] = null;
				fluidTargets[i] = null;
				continue;
			}
			itemsIn = receiver.attachedItems(partner, true);
			fluidsIn = receiver.attachedFluids(partner, true);
			// A receiver on our own container would only move things in a circle.
			if ((partner == level && receiver.attachedPos().equals(own))
					|| StorageFace.sameContainer(items, itemsIn)
					|| StorageFace.sameContainer(fluids, fluidsIn)) {
				next[i] = ReceiverState.SOURCE;
				itemTargets[i] = null;
				fluidTargets[i] = null;
				continue;
			}
			receivers[i] = receiver;
			takesItems[i] = itemsIn != null && itemsIn.supportsInsertion();
			takesFluids[i] = fluidsIn != null && fluidsIn.supportsInsertion();
			// A receiver is READY if it takes either items or fluids; NO_STORAGE means neither can
			// be inserted.
			next[i] = !takesItems[i] && !takesFluids[i] ? ReceiverState.NO_STORAGE : ReceiverState.READY;
			itemTargets[i] = itemsIn;
			fluidTargets[i] = fluidsIn;
		}

		boolean moved = false;

		// A non-blank memory lets the item round run even when the source reports nothing, so the
		// mover can carry state across ticks; fluids have no memory and need content up front.
		if (items != null && items.supportsExtraction()
				&& (!memory.last().isBlank() || ItemMover.hasAny(items, ANY_ITEM))) {
			tickItems = items;
			try (Transaction transaction = Transaction.openOuter()) {
				tickTransaction = transaction;
				TransceiverRouting.distributeInto(itemScratch, rate(), priorities, takesItems, itemCursor,
						itemSender);
				// Only a round that moved something is committed; otherwise the transaction closes
				// and aborts, leaving both ends untouched.
				if (itemScratch.total() > 0) {
					transaction.commit();
				}
			} finally {
				// The transaction is closed after this block, so the callbacks must never see it
				// again; clearing the field here keeps a stale reference out of the next tick.
				tickTransaction = null;
			}
			// The cursor advances even when nothing was committed, so the next tick starts the
			// round-robin from where this one stopped.
			itemCursor = itemScratch.nextCursor();
			moved |= received(itemScratch.sentArray(), receivers, now);
			TransceiverRouting.settleFull(itemsFull, itemScratch.sentArray(), itemScratch.askedArray(),
					takesItems, itemsLeft);
		} else {
			Arrays.fill(itemsFull, false);
		}

		if (fluids != null && fluids.supportsExtraction() && FluidMover.hasAny(fluids, ANY_FLUID)) {
			tickFluids = fluids;
			try (Transaction transaction = Transaction.openOuter()) {
				tickTransaction = transaction;
				TransceiverRouting.distributeInto(fluidScratch, tier().fluidUnits(), priorities, takesFluids,
						fluidCursor, fluidSender);
				if (fluidScratch.total() > 0) {
					transaction.commit();
				}
			} finally {
				tickTransaction = null;
			}
			fluidCursor = fluidScratch.nextCursor();
			moved |= received(fluidScratch.sentArray(), receivers, now);
			TransceiverRouting.settleFull(fluidsFull, fluidScratch.sentArray(), fluidScratch.askedArray(),
					takesFluids, fluidsLeft);
		} else {
			Arrays.fill(fluidsFull, false);
		}
		// Clearing the per-tick storages keeps this block from holding references to other blocks'
		// storages between ticks.
		tickItems = null;
		tickFluids = null;
		// FULL is only laid over READY; UNLOADED, UNLINKED, SOURCE and NO_STORAGE keep their own
		// reason.
		for (int i = 0; i < n; i++) {
			if (next[i] == ReceiverState.READY && (itemsFull[i] || fluidsFull[i])) {
				next[i] = ReceiverState.FULL;
			}
		}

		if (moved) {
			lastSent = now;
		}
		// The new states are copied because the next array is reused every tick; clients are
		// synced only when a state actually changed.
		if (!Arrays.equals(states, next)) {
			states = Arrays.copyOf(next, n);
			sync();
		}
	}

	/**
	 * A receiver's clock is set only when this tick sent it something; slots without a receiver
	 * are skipped.
	 */
	private boolean received(long[] sent, MatterTransceiverBlockEntity[] receivers, long now) {
		boolean any = false;
		for (int i = 0; i < receivers.length; i++) {
			if (sent[i] > 0 && receivers[i] != null) {
				receivers[i].lastReceived = now;
				any = true;
			}
		}
		return any;
	}

	/**
	 * Updates {@link #moving} from both the send and the receive clock, syncing only on a change.
	 */
	private void settle(long now) {
		// Moving holds for MOVING_HOLD_TICKS after either clock's last activity; with the hold at
		// 10, a transfer at tick 100 keeps the block moving until tick 110 inclusive.
		boolean nowMoving = lastSent != NEVER && now - lastSent <= MOVING_HOLD_TICKS
				|| lastReceived != NEVER && now - lastReceived <= MOVING_HOLD_TICKS;
		if (nowMoving != moving) {
			moving = nowMoving;
			sync();
		}
	}

	/**
	 * Keeps the chunks of peers in other dimensions loaded.
	 */
	void keepPeersAwake(ServerLevel server) {
		Identifier own = dimensionId();
		TransceiverLinkComponent link = this.link;
		for (int i = 0; i < link.targets().size(); i++) {
			Identifier dimension = link.dimension(i, own);
			// Same-dimension peers are not woken; only links that cross dimensions get tickets.
			if (!Objects.equals(dimension, own)) {
				wake(server, dimension, link.targets().get(i));
			}
		}
		if (sender != null && !Objects.equals(senderDimension(), own)) {
			wake(server, senderDimension(), sender);
		}
	}

	private static void wake(ServerLevel server, @Nullable Identifier dimension, BlockPos pos) {
		ServerLevel where = levelOf(server, dimension);
		if (where != null) {
			where.getChunkSource().addTicketWithRadius(KEEP_AWAKE_TICKET, ChunkPos.containing(pos), KEEP_AWAKE_RADIUS);
		}
	}

	/**
	 * Drops targets that no longer link back and forgets a sender that no longer lists us. Only
	 * loaded positions are judged; {@link #setLink} runs only when something changed.
	 */
	void repair(ServerLevel level) {
		Identifier own = dimensionId();
		TransceiverLinkComponent kept = link.explicit(own);
		// Walking backwards keeps earlier indices valid while targets are removed.
		for (int i = kept.targets().size() - 1; i >= 0; i--) {
			BlockPos r = kept.targets().get(i);
			ServerLevel where = levelOf(level, kept.dimension(i, own));
			// Targets in unloaded chunks or unknown dimensions are kept, so a link survives while
			// its far end is not loaded.
			if (where != null && where.isLoaded(r)
					&& (!(where.getBlockEntity(r) instanceof MatterTransceiverBlockEntity other)
					|| !other.linkedFrom(worldPosition, own))) {
				kept = kept.withoutTarget(i, own);
			}
		}
		// An identity check: kept is a new object only when a target was removed or the explicit
		// form differs, so an unchanged link does not mark the block changed or sync it.
		if (kept != link) {
			setLink(kept);
		}
		BlockPos from = sender;
		if (from != null) {
			ServerLevel where = levelOf(level, senderDimension());
			// Same rule for the sender: it is forgotten only when its position is loaded and no
			// longer lists us.
			if (where != null && where.isLoaded(from)
					&& (!(where.getBlockEntity(from) instanceof MatterTransceiverBlockEntity other)
							|| other.link.indexOf(worldPosition, own, other.dimensionId()) < 0)) {
				setSender(null, null);
			}
		}
	}

	public Component status(ServerLevel level) {
		MutableComponent line;
		if (isSender()) {
			line = Component.translatable("ouka.transceiver.status.sender",
					receivers().size(), readyReceivers(), rate());
		} else if (sender != null) {
			Identifier senderDim = senderDimension();
			if (!Objects.equals(senderDim, dimensionId())) {
				line = Component.translatable("ouka.transceiver.status.receiver_other_dimension",
						sender.getX(), sender.getY(), sender.getZ(),
						senderDim == null ? "" : senderDim.toString());
			} else {
				double distance = Math.sqrt(TransceiverLinks.distanceSquared(worldPosition, sender));
				line = Component.translatable("ouka.transceiver.status.receiver",
						sender.getX(), sender.getY(), sender.getZ(), String.format(Locale.ROOT, "%.1f", distance),
						TransceiverTier.pairRange(tier(), senderTier(level)));
			}
		} else {
			line = Component.translatable("ouka.transceiver.status.unlinked");
		}
		if (level.isLoaded(attachedPos()) && attachedItems(level, false) == null
				&& attachedFluids(level, false) == null) {
			line.append(" · ").append(Component.translatable("ouka.transceiver.status.no_storage"));
		}
		return line;
	}

	/**
	 * The sender's tier, or our own while the sender can't be reached.
	 */
	private TransceiverTier senderTier(ServerLevel level) {
		MatterTransceiverBlockEntity other = sender == null ? null : peerAt(level, sender, senderDimension());
		return other != null ? other.tier() : tier();
	}

	/**
	 * Detaches both ends of every link before the block goes.
	 */
	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		// Both ends are detached before removal, so loaded peers never keep pointing at a block
		// that is gone.
		super.preRemoveSideEffects(pos, state);
		if (level instanceof ServerLevel server) {
			dropReceivers(server);
			leaveSender(server);
		}
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		// Only settings are carried over; the targets stay.
		TransceiverLinkComponent carried = components.get(OukaDataComponents.TRANSCEIVER_LINK);
		if (carried != null) {
			link = tier().clamp(link.withSettingsOf(carried));
		}
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// Settings are written to the item only when they differ from the tier defaults, and never
		// with targets, so a picked-up block carries no links.
		if (!link.defaultSettings(tier().defaultColour())) {
			components.set(OukaDataComponents.TRANSCEIVER_LINK, link.withoutTargets());
		}
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);
		// Link and cursor data are dropped here because the item component carries settings only.
		output.discard(TAG_LINK);
		output.discard(TAG_SENDER);
		output.discard(TAG_SENDER_DIMENSION);
		output.discard(TAG_ITEM_CURSOR);
		output.discard(TAG_FLUID_CURSOR);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store(TAG_LINK, TransceiverLinkComponent.CODEC, link);
		output.storeNullable(TAG_SENDER, BlockPos.CODEC, sender);
		output.storeNullable(TAG_SENDER_DIMENSION, Identifier.CODEC, senderDimension);
		output.putInt(TAG_ITEM_CURSOR, itemCursor);
		output.putInt(TAG_FLUID_CURSOR, fluidCursor);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		link = tier().clamp(input.read(TAG_LINK, TransceiverLinkComponent.CODEC).orElse(tier().defaultLink()));
		sender = input.read(TAG_SENDER, BlockPos.CODEC).orElse(null);
		senderDimension = input.read(TAG_SENDER_DIMENSION, Identifier.CODEC).orElse(null);
		itemCursor = Math.max(0, input.getIntOr(TAG_ITEM_CURSOR, 0));
		fluidCursor = Math.max(0, input.getIntOr(TAG_FLUID_CURSOR, 0));
		// Moving and states appear only in the update tag, so on a saved world they fall back to
		// false and READY and the server recomputes them.
		moving = input.getBooleanOr(TAG_MOVING, false);
		int[] ids = input.getIntArray(TAG_STATES).orElse(new int[0]);
		// The state array is always sized to the loaded targets, not to the stored ids; missing
		// entries become READY and extra ids are ignored, so a stale or short tag cannot index
		// past either array.
		states = new ReceiverState[link.targets().size()];
		for (int i = 0; i < states.length; i++) {
			states[i] = i < ids.length ? ReceiverState.byId(ids[i]) : ReceiverState.READY;
		}
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		output.store(TAG_LINK, TransceiverLinkComponent.CODEC, link);
		output.storeNullable(TAG_SENDER, BlockPos.CODEC, sender);
		output.storeNullable(TAG_SENDER_DIMENSION, Identifier.CODEC, senderDimension);
		output.putBoolean(TAG_MOVING, moving);
		int[] ids = new int[states.length];
		for (int i = 0; i < ids.length; i++) {
			// States travel by ordinal and are read back with ReceiverState.byId, so reordering
			// the enum changes what clients show; a null slot is sent as READY.
			ids[i] = (states[i] == null ? ReceiverState.READY : states[i]).ordinal();
		}
		output.putIntArray(TAG_STATES, ids);
		return output.buildResult();
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>("rings", 6,
				test -> test.setAndContinue(moving ? ACTIVE : IDLE)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
