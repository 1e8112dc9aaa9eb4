/*
 * Runs the base block of a multi-part quarry. Each server tick it first retries a jammed pending
 * stack into its nine-slot output and lands any rolls still owed. It then advances progress once
 * per overclock step while the energy core can pay its draw. When a cycle completes, the spec's
 * rolls are picked from the vein table into the output, and it pushes up to 64 items to the
 * storage in front of the output part. Clients get only cycles, running and the overclock state,
 * and turn them into an eased load, a shaft stroke and a drill angle for rendering.
 */
package com.ralvivio.v1.industry.quarry;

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
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class QuarryBlockEntity extends BlockEntity
		implements GridParticipant, GeoBlockEntity, PartMachineEntity, Overclock.Holder {

	/** The v1 quarry's draw per tick. */
	public static final long DRAW = QuarrySpec.V1.drawPerTick();

	/**
	 * The output container size; loadAdditional fills exactly this many slots, padding with empty
	 * stacks.
	 */
	public static final int SLOTS = 9;

	/**
	 * Fraction of the remaining gap that load closes per tick: from 0 while running it reads 0.05,
	 * then 0.0975, approaching 1.
	 */
	private static final float LOAD_EASE = 0.05F;

	/**
	 * Save keys; TAG_RUNNING is written only by getUpdateTag, so after a world load running reads
	 * false until a tick sets it.
	 */
	private static final String TAG_OUTPUT = "output";
	private static final String TAG_PENDING = "pending";
	private static final String TAG_PROGRESS = "progress";
	private static final String TAG_CYCLES = "cycles";
	private static final String TAG_ENERGY = "energy";
	private static final String TAG_RUNNING = "running";
	private static final String TAG_ROLLS_LEFT = "rolls_left";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final QuarrySpec spec;
	private final MachineCore core;
	private final Overclock overclock = new Overclock();
	/**
	 * Forwards the container's change to the block entity, so edits made through outputPort or
	 * addItem mark the chunk for saving.
	 */
	private final SimpleContainer output = new SimpleContainer(SLOTS) {
		@Override
		public void setChanged() {
			super.setChanged();
			QuarryBlockEntity.this.setChanged();
		}
	};
	/**
	 * An extract-only view of the output: neighbours and pushOutput can take items out, but
	 * nothing can be inserted through it.
	 */
	private final Storage<ItemVariant> outputPort =
			FilteringStorage.extractOnlyOf(ContainerStorage.of(output, null));

	private int progress;
	private long cycles;
	private int rollsLeft;
	/**
	 * A mined stack the output could not take; while it is non-empty no rolls land and no progress
	 * is made.
	 */
	private ItemStack pending = ItemStack.EMPTY;
	private boolean running;
	private float load;
	private boolean dropSuppressed;

	/**
	 * -1 means no update has reached this client yet, so the first one only records the count.
	 */
	private long seenCycles = -1L;
	private double shownTick;
	private double shownTickBefore;
	private double drill;
	private double drillBefore;
	private float shownLoad;

	public QuarryBlockEntity(BlockPos pos, BlockState state) {
		this(OukaBlockEntities.QUARRY, QuarrySpec.V1, pos, state);
	}

	/** A quarry entity on the V2 spec. */
	public static QuarryBlockEntity v2(BlockPos pos, BlockState state) {
		return new QuarryBlockEntity(OukaBlockEntities.QUARRY_V2, QuarrySpec.V2, pos, state);
	}

	public QuarryBlockEntity(BlockEntityType<?> type, QuarrySpec spec,
			BlockPos pos, BlockState state) {
		super(type, pos, state);
		this.spec = spec;
		this.core = new MachineCore(spec.drawPerTick());
	}

	public QuarrySpec spec() {
		return spec;
	}

	public Storage<ItemVariant> outputPort() {
		return outputPort;
	}

	public SimpleContainer output() {
		return output;
	}

	public ItemStack pending() {
		return pending;
	}

	public long cycles() {
		return cycles;
	}

	public int progress() {
		return progress;
	}

	public boolean running() {
		return running;
	}

	public long stored() {
		return core.stored();
	}

	/** The eased running fraction; on the client, the one shown there. */
	public float load() {
		return level != null && level.isClientSide() ? shownLoad : load;
	}

	private Direction facing() {
		return getBlockState().getValue(QuarryBlock.FACING);
	}

	/**
	 * Land the rolls still owed this cycle, one pick each, while nothing is
	 * jammed. A stack is capped at its max stack size; whatever the output
	 * cannot take stays pending. The last roll completes the cycle.
	 */
	private void placeRolls(BlockPos pos, QuarryYield<ItemStackTemplate> table) {
		// Stops when the rolls run out, when a roll leaves a remainder, or when the table is
		// empty. For V2 (2 rolls) at cycles 5, roll 0 uses index 10 and roll 1 uses 11. The cycle
		// counter only moves after the last roll, so both rolls share it.
		while (rollsLeft > 0 && pending.isEmpty() && !table.empty()) {
			int roll = spec.rolls() - rollsLeft;
			QuarryYield.Pick<ItemStackTemplate> pick =
					table.pick(pos.asLong(), spec.rollIndex(cycles, roll));
			ItemStack mined = pick.item().create();
			// A pick asking for more than one stack holds is cut to a single full stack.
			mined.setCount(Math.min(pick.count(), mined.getMaxStackSize()));
			// The remainder becomes pending, which ends the loop on the next check.
			pending = store(mined);
			rollsLeft--;
			if (rollsLeft == 0) {
				cycles++;
			}
		}
	}

	@Override
	public BlockPos gridPos() {
		return worldPosition;
	}

	@Override
	public long demand() {
		return core.demand();
	}

	@Override
	public void receive(long joules) {
		core.receive(joules);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state,
			QuarryBlockEntity be) {
		if (!(level instanceof ServerLevel server)) {
			return;
		}

		GridService.offer(server, be);

		// Snapshots taken to decide at the end whether clients need an update.
		boolean was = be.running;
		long cyclesBefore = be.cycles;
		QuarryYield<ItemStackTemplate> table = QuarryVeins.table(server);

		// A jammed slot first: it waits for room, and nothing drills until it is clear.
		if (!be.pending.isEmpty()) {
			be.pending = be.store(be.pending);
		}
		// Rolls still owed from an earlier strike land once there is room.
		be.placeRolls(pos, table);

		// One step per overclock step; each needs the core to have its draw.
		boolean ran = false;
		// The loop runs once per overclock step. It idles the core and stops when the table is
		// barren, a stack is jammed or rolls are still owed. It stops without idling when the core
		// cannot pay this step's draw.
		for (int n = be.overclock.steps(); n > 0; n--) {
			if (table.empty() || !be.pending.isEmpty() || be.rollsLeft > 0) {
				be.core.idle();
				break;
			}
			if (!be.core.work()) {
				break;
			}
			ran = true;
			be.progress++;
			// With V1's 40 cycle ticks and one step per tick, the strike lands every 40 ticks. The
			// sound plays even if some rolls stay owed for later ticks.
			if (be.progress >= be.spec.cycleTicks()) {
				be.progress = 0;
				// The strike: all of this cycle's rolls are dealt here.
				be.rollsLeft = be.spec.rolls();
				be.placeRolls(pos, table);
				server.playSound(null, pos, OukaSounds.QUARRY_VEIN,
						SoundSource.BLOCKS, 0.8F,
						0.9F + 0.2F * server.getRandom().nextFloat());
			}
			be.setChanged();
		}
		// True only if at least one step drew power this tick.
		be.running = ran;
		be.load += ((be.running ? 1.0F : 0.0F) - be.load) * LOAD_EASE;

		be.pushOutput(server);
		// Clients are updated only when running flips or a cycle completes; loadAdditional uses
		// the changed cycle count to restart the shown stroke.
		if (be.running != was || be.cycles != cyclesBefore) {
			server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
		}
	}

	@Override
	public Overclock overclock() {
		return overclock;
	}

	@Override
	public long baseDraw() {
		return spec.drawPerTick();
	}

	@Override
	public void overclockChanged() {
		// Recomputes the core's draw from the overclock scaling the spec's base draw, and syncs
		// the new state to clients.
		core.setDrawPerTick(overclock.draw(spec.drawPerTick()));
		setChanged();
		if (level instanceof ServerLevel server) {
			server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
					Block.UPDATE_CLIENTS);
		}
	}

	private ItemStack store(ItemStack stack) {
		// addItem returns what did not fit, empty when everything was stored.
		ItemStack rest = output.addItem(stack);
		setChanged();
		return rest;
	}

	/**
	 * Push the output slots into the storage in front of the output part, on
	 * the facing side.
	 */
	private void pushOutput(ServerLevel server) {
		if (output.isEmpty()) {
			return;
		}
		Direction facing = facing();
		// The target is the cell of the spec's output part, one block further along facing. It is
		// queried on the opposite face, the one turned towards the quarry.
		BlockPos target = spec.layout().cell(worldPosition, facing, spec.outputPart())
				.relative(facing);
		// Skips unloaded targets rather than touching their chunk.
		if (!server.isLoaded(target)) {
			return;
		}
		Storage<ItemVariant> storage = ItemStorage.SIDED.find(server, target, facing.getOpposite());
		if (storage == null || !storage.supportsInsertion()) {
			return;
		}
		try (Transaction transaction = Transaction.openOuter()) {
			// Moves up to 64 items of any kind; the transaction commits only if something moved,
			// otherwise closing it discards the attempt.
			if (StorageUtil.move(outputPort, storage, variant -> true, 64L, transaction) > 0L) {
				transaction.commit();
			}
		}
	}

	public static void clientTick(Level level, BlockPos pos, BlockState state,
			QuarryBlockEntity be) {
		// Mirrors the server's easing on the client-side copy, driven by the synced running flag.
		be.shownLoad += ((be.running ? 1.0F : 0.0F) - be.shownLoad) * LOAD_EASE;

		be.shownTickBefore = be.shownTick;
		be.drillBefore = be.drill;
		if (be.running) {
			// Held at cycleTicks, where QuarryCycle.depth wraps to 0, so the shaft rests stowed
			// until the next cycle count resets shownTick.
			be.shownTick = Math.min(be.spec.cycleTicks(), be.shownTick + be.overclock.speed());
			// At 720 / cycleTicks degrees per tick, V1 turns 18 degrees per tick, two full turns
			// per cycle.
			be.drill += be.spec.degreesPerTick() * be.overclock.speed();
			if (be.drill >= 360.0) {
				// Both wrap together, by the same turn, so interpolation never
				// turns backwards at the seam.
				be.drill -= 360.0;
				be.drillBefore -= 360.0;
			}
			// Dust appears on about 35% of running client ticks.
			if (level.getRandom().nextFloat() < 0.35F) {
				dust(level, pos, state.getValue(QuarryBlock.FACING), be.spec.chute());
			}
		}
	}

	/** A small cloud at the chute. */
	static void dust(Level level, BlockPos pos, Direction facing, Vec3 chute) {
		double[] at = ModelSpace.toWorld(pos, facing, chute.x, chute.y, chute.z);
		// Jitters the puff up to 0.15 either way in X and Z and drifts it slowly upward.
		level.addParticle(ParticleTypes.POOF,
				at[0] + (level.getRandom().nextDouble() - 0.5) * 0.3, at[1],
				at[2] + (level.getRandom().nextDouble() - 0.5) * 0.3, 0.0, 0.02, 0.0);
	}

	/**
	 * The shaft's plunge this frame, 0 stowed to 1 seated, from the
	 * interpolated cycle tick, shaped by {@link QuarryCycle}.
	 */
	public double drillDepth(float partialTick) {
		// Lerps between last tick's and this tick's shown cycle tick before shaping it into a
		// depth.
		return QuarryCycle.depth(shownTickBefore + (shownTick - shownTickBefore) * partialTick,
				spec.cycleTicks(), spec.liftTicks());
	}

	public double drillAngle(float partialTick) {
		// Because clientTick wraps both values by 360 together, the lerp stays continuous across
		// the seam.
		return drillBefore + (drill - drillBefore) * partialTick;
	}

	/** Output and pending, out to the player; whatever will not fit is dropped at them. */
	boolean giveOutput(ServerLevel server, Player player) {
		// Empties the output first, then appends pending, so everything the quarry holds is handed
		// over.
		List<ItemStack> all = new ArrayList<>(output.removeAllItems());
		if (!pending.isEmpty()) {
			all.add(pending);
			pending = ItemStack.EMPTY;
		}
		boolean any = false;
		for (ItemStack stack : all) {
			if (stack.isEmpty()) {
				continue;
			}
			any = true;
			// Inventory.add shrinks the stack by what it took; whatever is left is dropped at the
			// player.
			player.getInventory().add(stack);
			if (!stack.isEmpty()) {
				player.spawnAtLocation(server, stack);
			}
		}
		if (any) {
			setChanged();
		}
		// False means there was nothing to give, and the entity is not marked changed.
		return any;
	}

	Component status(ServerLevel server) {
		// The first match wins: barren before blocked before mining; any other non-running state
		// reads as unpowered.
		String state;
		if (QuarryVeins.table(server).empty()) {
			state = "ouka.quarry.state.barren";
		} else if (!pending.isEmpty()) {
			state = "ouka.quarry.state.blocked";
		} else if (running) {
			state = "ouka.quarry.state.mining";
		} else {
			state = "ouka.quarry.state.unpowered";
		}
		// Total items across all output slots, not the number of filled slots.
		int held = 0;
		for (ItemStack stack : output.getItems()) {
			held += stack.getCount();
		}
		return Component.translatable("ouka.quarry.status",
				Component.translatable(state), cycles, held, EnergyFormat.joules(core.stored()));
	}

	@Override
	public void suppressDrop() {
		// Makes preRemoveSideEffects skip dropping the machine's own item; its contents still
		// drop.
		dropSuppressed = true;
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);
		if (level instanceof ServerLevel server) {
			// The machine itself unless suppressed, then everything it holds.
			List<ItemStack> drops = new ArrayList<>();
			if (!dropSuppressed) {
				drops.add(new ItemStack(getBlockState().getBlock().asItem()));
			}
			drops.addAll(output.removeAllItems());
			drops.add(pending);
			for (ItemStack stack : drops) {
				if (!stack.isEmpty()) {
					Block.popResource(server, pos, stack);
				}
			}
			// Cleared so the same pending stack cannot be handed out or dropped again.
			pending = ItemStack.EMPTY;
		}
	}

	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		List<ItemStack> items = new ArrayList<>();
		for (ItemStack stack : output.getItems()) {
			items.add(stack);
		}
		out.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf(), items);
		out.store(TAG_PENDING, ItemStack.OPTIONAL_CODEC, pending);
		out.putInt(TAG_PROGRESS, progress);
		// Owed rolls only: a resting quarry carries none and writes nothing.
		if (rollsLeft > 0) {
			out.putInt(TAG_ROLLS_LEFT, rollsLeft);
		}
		out.putLong(TAG_CYCLES, cycles);
		out.putLong(TAG_ENERGY, core.stored());
		overclock.save(out);
		// The spec is not saved: it comes with the block entity type.
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		// A missing list reads as empty. Slots past its end are emptied, and entries beyond SLOTS
		// are ignored.
		List<ItemStack> items = in.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
		for (int i = 0; i < SLOTS; i++) {
			output.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
		}
		pending = in.read(TAG_PENDING, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		// Clamped to the current spec: saved progress 30 reads back as 9 on V2's 10-tick cycle.
		// Rolls are clamped to 0 through the spec's roll count.
		progress = Math.clamp(in.getIntOr(TAG_PROGRESS, 0), 0, spec.cycleTicks() - 1);
		rollsLeft = Math.clamp(in.getIntOr(TAG_ROLLS_LEFT, 0), 0, spec.rolls());
		// Kept in a local so it can be compared with seenCycles before the field is overwritten.
		long cycles = Math.max(0L, in.getLongOr(TAG_CYCLES, 0L));
		overclock.load(in);
		// Must follow overclock.load, since the draw depends on the loaded overclock.
		core.setDrawPerTick(overclock.draw(spec.drawPerTick()));
		core.setStored(in.getLongOr(TAG_ENERGY, 0L));
		running = in.getBooleanOr(TAG_RUNNING, false);

		// On the client, a new cycle count restarts the shown stroke; the first
		// update only records the count.
		if (level != null && level.isClientSide() && cycles != seenCycles) {
			// A changed count after the first update restarts the stroke from the top.
			if (seenCycles >= 0L) {
				shownTick = 0;
				shownTickBefore = 0;
			}
			seenCycles = cycles;
		}
		this.cycles = cycles;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// The packet carries getUpdateTag's contents.
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Carries only the overclock state, cycles and running, which is what the client's tick
		// and render code read.
		TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		overclock.saveBoost(out);
		out.putLong(TAG_CYCLES, cycles);
		out.putBoolean(TAG_RUNNING, running);
		overclock.save(out);
		return out.buildResult();
	}

	// Geckolib
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
