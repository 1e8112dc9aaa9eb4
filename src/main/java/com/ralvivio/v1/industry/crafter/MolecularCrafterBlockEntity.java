package com.ralvivio.v1.industry.crafter;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.common.SoundGap;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.transfer.ItemMover;
import com.ralvivio.v1.industry.transfer.StorageFace;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.InsertionOnlyStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Nine-cell crafting, one item per cell.
 * <p>
 * A 3×3 pattern grid of ghost items decides the recipe; ingredients enter an {@code input} bus
 * through a room-checked port, and crafts land in an {@code output} that is pushed out of the
 * front face.
 * </p>
 * <p>
 * <b>Anti－hoarding：</b> the pattern decides what the bus takes, and whatever sits in
 * {@code input} is moved to {@code output} once the pattern no longer names it.　Where a kind
 * occupies more slots than its quota, its smallest stack is moved to {@code output} as well.
 * Anything {@code output} cannot take stays where it is.
 * </p>
 */
public class MolecularCrafterBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity,
		Overclock.Holder, ExtendedMenuProvider<BlockPos> {
	/** Base draw per tick before overclocking.　One overclock step is one more craft a tick. */
	public static final long DRAW = 2_000L;

	public static final int PATTERN_CELLS = CrafterQuota.CELLS;
	public static final int INPUT_SLOTS = CrafterQuota.INPUT_SLOTS;
	public static final int OUTPUT_SLOTS = 9;
	/** Items pushed out of the front face per tick. */
	public static final long PUSH_PER_TICK = 64;
	/** Minimum ticks between craft sounds. */
	public static final int CRAFT_GAP = 10;

	public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.molecular_micro_crafter.idle");
	public static final RawAnimation WORKING =
			RawAnimation.begin().thenLoop("animation.molecular_micro_crafter.working");

	private static final String TAG_PATTERN = "pattern";
	private static final String TAG_INPUT = "input";
	private static final String TAG_OUTPUT = "output";
	private static final String TAG_CRAFTED = "crafted";
	private static final String TAG_ENERGY = "energy";
	private static final String TAG_STATE = "state";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final MachineCore core = new MachineCore(DRAW);
	private final Overclock overclock = new Overclock();

	/**
	 * Any pattern edit, through the menu or setItem, drops the cached plan through patternChanged.
	 */
	private final SimpleContainer pattern = new SimpleContainer(PATTERN_CELLS) {
		@Override
		public void setChanged() {
			super.setChanged();
			patternChanged();
		}
	};
	private final SimpleContainer input = new SimpleContainer(INPUT_SLOTS) {
		@Override
		public void setChanged() {
			super.setChanged();
			MolecularCrafterBlockEntity.this.setChanged();
		}
	};
	private final SimpleContainer output = new SimpleContainer(OUTPUT_SLOTS) {
		@Override
		public void setChanged() {
			super.setChanged();
			MolecularCrafterBlockEntity.this.setChanged();
		}
	};

	/** Insertion is room－checked against the pattern first. */
	private final class InputPort implements InsertionOnlyStorage<ItemVariant> {
		private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> slots =
				ContainerStorage.of(input, null);

		@Override
		public long insert(ItemVariant variant, long maxAmount, TransactionContext transaction) {
			StoragePreconditions.notBlankNotNegative(variant, maxAmount);
			// The quota is checked against the current input, so one insert can never push a kind
			// past its entitlement.
			long room = CrafterPattern.room(pattern, input, variant.toStack());
			if (room <= 0L) {
				return 0L;
			}
			// The insert is capped at room, so a partial acceptance is reported as less than
			// maxAmount rather than refused outright.
			return slots.insert(variant, Math.min(maxAmount, room), transaction);
		}
	}

	private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> inputPort = new InputPort();
	private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> outputPort =
			FilteringStorage.extractOnlyOf(ContainerStorage.of(output, null));
	/** Both sides stay reachable; insertion is room－checked through {@link #inputPort}. */
	private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> ports =
			new CombinedStorage<>(List.of(inputPort, outputPort));

	private final ItemMover.Memory memory = new ItemMover.Memory();
	private @Nullable StorageFace<ItemVariant> frontFace;

	/** The pattern's resolved recipe, its result and its leftovers; see {@link #plan(ServerLevel)}. */
	record Plan(RecipeHolder<CraftingRecipe> recipe, ItemStack result, List<ItemStack> leftovers) {
		List<ItemStack> products() {
			// The result comes first, then the leftovers, and all must fit into output before a
			// craft is allowed.
			List<ItemStack> products = new ArrayList<>(leftovers.size() + 1);
			products.add(result);
			products.addAll(leftovers);
			return products;
		}
	}

	private @Nullable Plan plan;

	/**
	 * The {@link CrafterRecipes#generation} {@link #plan} was resolved under; -1 forces a fresh
	 * lookup.　A mismatch means the answer may predate a datapack reload.
	 */
	private int recipeGeneration = -1;
	/** How many recipe lookups this machine has made. */
	private long recipeLookups;
	private long crafted;
	private long lastCraftSound = Long.MIN_VALUE;
	private CrafterState state = CrafterState.NO_PATTERN;
	private boolean dirty;

	public MolecularCrafterBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.MOLECULAR_MICRO_CRAFTER, pos, state);
	}

	public Direction facing() {
		return getBlockState().getValue(MolecularCrafterBlock.FACING);
	}

	public CrafterState state() {
		return state;
	}

	public Container pattern() {
		return pattern;
	}

	public SimpleContainer input() {
		return input;
	}

	public SimpleContainer output() {
		return output;
	}

	public net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> ports() {
		return ports;
	}

	public long crafted() {
		return crafted;
	}

	public long recipeLookups() {
		return recipeLookups;
	}

	public long stored() {
		return core.stored();
	}

	public long capacity() {
		return core.capacity();
	}

	// --- pattern ----------------------------------------------------------

	/** Sets one cell by ghost stack — a count of one, whatever was carried. */
	public void setPatternCell(int cell, ItemStack ghost) {
		if (cell < 0 || cell >= PATTERN_CELLS) {
			return;
		}
		// A cell always holds one item, because the quota arithmetic counts cells, not item
		// counts.
		pattern.setItem(cell, ghost.isEmpty() ? ItemStack.EMPTY : ghost.copyWithCount(1));
	}

	/** Drops the pattern; the port's quotas — and the overflow-ejection they drive — follow. */
	public void clearPattern() {
		pattern.clearContent();
		patternChanged();
	}

	private void patternChanged() {
		plan = null;
		// Setting -1 never equals a real generation, so the next plan call always looks the recipe
		// up again.
		recipeGeneration = -1;
		setChanged();
	}

	private boolean patternEmpty() {
		return pattern.isEmpty();
	}

	/** The 3×3 grid as a recipe input — blanks included, shape is the whole point. */
	CraftingInput patternInput() {
		List<ItemStack> items = new ArrayList<>(PATTERN_CELLS);
		for (int i = 0; i < PATTERN_CELLS; i++) {
			items.add(pattern.getItem(i).copy());
		}
		return CraftingInput.of(3, 3, items);
	}

	/** The pattern's plan, or null when it matches no recipe with a result. */
	@Nullable Plan plan(ServerLevel level) {
		// A datapack reload since the last lookup evicts the cached answer, so the pattern is
		// resolved again against the current recipes.
		int generation = CrafterRecipes.generation();
		// A null plan is cached too, so a pattern that matches no recipe is not looked up every
		// tick until it changes or a reload happens.
		if (recipeGeneration != generation) {
			plan = null;
			if (!patternEmpty()) {
				CraftingInput in = patternInput();
				RecipeHolder<CraftingRecipe> holder =
						level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, in, level).orElse(null);
				// The result is assembled once per lookup and copied per craft, so a
				// component-dependent result is frozen at lookup time.
				ItemStack result = holder == null ? ItemStack.EMPTY : holder.value().assemble(in);
				if (holder != null && !result.isEmpty()) {
					List<ItemStack> leftovers = new ArrayList<>();
					for (ItemStack remainder : holder.value().getRemainingItems(in)) {
						if (!remainder.isEmpty()) {
							leftovers.add(remainder.copy());
						}
					}
					plan = new Plan(holder, result, List.copyOf(leftovers));
				}
			}
			// The generation is recorded even for an empty pattern, so the empty case also stays
			// cached.
			recipeGeneration = generation;
			recipeLookups++;
		}
		return plan;
	}

	/** The pattern's recipe, or null when the pattern makes nothing. */
	public @Nullable RecipeHolder<CraftingRecipe> recipe(ServerLevel level) {
		Plan plan = plan(level);
		return plan == null ? null : plan.recipe();
	}

	public ItemStack resultPreview(ServerLevel level) {
		Plan plan = plan(level);
		return plan == null ? ItemStack.EMPTY : plan.result().copy();
	}

	// --- sync ---------------------------------------------------------------

	private void sync() {
		if (level instanceof ServerLevel server && !isRemoved()) {
			server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	// --- energy -------------------------------------------------------------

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

	// --- ticking --------------------------------------------------------------

	public static void serverTick(Level level, BlockPos pos, BlockState blockState,
			MolecularCrafterBlockEntity be) {
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		GridService.offer(server, be);
		// Pushing runs before crafting, so output freed this tick is available to the craft and
		// purge checks.
		be.pushOutput(server);
		be.work(server);
		if (be.dirty) {
			be.dirty = false;
			server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
		}
	}

	private void work(ServerLevel level) {
		int steps = overclock.steps();
		// The purge runs before the empty-pattern return, so clearing the pattern still drains the
		// input over the following ticks.
		purgeStale();
		if (patternEmpty()) {
			core.idle();
			setState(CrafterState.NO_PATTERN);
			return;
		}
		Plan plan = plan(level);
		if (plan == null) {
			core.idle();
			setState(CrafterState.NO_RECIPE);
			return;
		}
		List<ItemStack> products = plan.products();

		boolean worked = false;
		CrafterState blocked = CrafterState.WORKING;
		// There is one craft per overclock step.  Each step rechecks ingredients, room and power,
		// and the first failure decides the state only when nothing was crafted.
		for (int n = steps; n > 0; n--) {
			if (!CrafterPattern.hasIngredients(pattern, input)) {
				blocked = CrafterState.MISSING;
				break;
			}
			if (!fits(output, products)) {
				blocked = CrafterState.FULL;
				break;
			}
			// Power is drawn only after ingredients and room are confirmed, so a blocked craft
			// costs no energy.
			if (!core.work()) {
				blocked = CrafterState.UNPOWERED;
				break;
			}
			CrafterPattern.consume(pattern, input);
			for (ItemStack stack : products) {
				output.addItem(stack.copy());
			}
			crafted++;
			worked = true;
		}

		if (worked) {
			setState(CrafterState.WORKING);
			long now = level.getGameTime();
			if (SoundGap.due(lastCraftSound, now, CRAFT_GAP)) {
				lastCraftSound = now;
				level.playSound(null, worldPosition, OukaSounds.MICRO_CRAFTER_CRAFT, SoundSource.BLOCKS, 0.5F,
						0.95F + 0.1F * level.getRandom().nextFloat());
			}
		} else {
			// Nothing crafted this tick.
			core.idle();
			setState(blocked);
		}
	}

	/**
	 * Moves what the pattern no longer wants into {@code output}: the first slot holding a kind
	 * the pattern does not name, or else one over-quota slot.　Whatever {@code output} cannot
	 * take stays in place.
	 */
	private void purgeStale() {
		for (int i = 0; i < INPUT_SLOTS; i++) {
			ItemStack stack = input.getItem(i);
			if (stack.isEmpty() || CrafterPattern.cellsOf(pattern, stack) > 0) {
				continue;
			}
			ItemStack left = output.addItem(stack.copy());
			// The input slot changes only if output took something; a full output leaves it
			// untouched.
			if (left.getCount() != stack.getCount()) {
				input.setItem(i, left.isEmpty() ? ItemStack.EMPTY : left);
			}
			// At most one stale slot moves per tick, and over-quota eviction waits until no stale
			// slot is left.
			return; // one slot per tick
		}

		int over = overQuotaSlot();
		if (over >= 0) {
			ItemStack stack = input.getItem(over);
			ItemStack left = output.addItem(stack.copy());
			if (left.getCount() != stack.getCount()) {
				input.setItem(over, left.isEmpty() ? ItemStack.EMPTY : left);
			}
		}
	}

	/**
	 * A slot to evict, or -1: only while some kind still has room by quota but no slot can take
	 * it.　The smallest stack of the first kind occupying more slots than its quota goes.
	 */
	private int overQuotaSlot() {
		List<ItemStack> kinds = CrafterPattern.kinds(pattern);
		// Only scan for over-quota kinds while some kind is actually blocked.
		boolean blocked = false;
		for (ItemStack kind : kinds) {
			// A kind counts as blocked when its quota has room but no input slot can take it,
			// because other kinds fill the bus.
			blocked |= CrafterPattern.room(pattern, input, kind) > 0L && !input.canAddItem(kind);
		}
		if (!blocked) {
			return -1;
		}
		int used = CrafterPattern.usedCells(pattern);
		for (ItemStack kind : kinds) {
			int quota = CrafterQuota.slots(CrafterPattern.cellsOf(pattern, kind), used);
			int occupied = 0;
			int smallest = -1;
			for (int i = 0; i < INPUT_SLOTS; i++) {
				ItemStack stack = input.getItem(i);
				if (ItemStack.isSameItemSameComponents(stack, kind)) {
					occupied++;
					// Ties keep the lowest slot index, so evictions happen in a fixed order.
					if (smallest < 0 || stack.getCount() < input.getItem(smallest).getCount()) {
						smallest = i;
					}
				}
			}
			// The first kind in pattern order that holds too many slots is evicted, even if a
			// later kind is the one blocked.
			if (occupied > quota) {
				return smallest;
			}
		}
		return -1;
	}

	/**
	 * Whether every stack in {@code stacks} finds room in {@code into}, simulation only.　The
	 * simulation runs on copies, never the container — the check must not touch a live slot.
	 */
	static boolean fits(SimpleContainer into, List<ItemStack> stacks) {
		// The output size is mirrored so addItem on the trial merges and fills exactly as the real
		// output would.
		SimpleContainer trial = new SimpleContainer(into.getContainerSize());
		for (int i = 0; i < into.getContainerSize(); i++) {
			trial.setItem(i, into.getItem(i).copy());
		}
		for (ItemStack stack : stacks) {
			if (!trial.addItem(stack.copy()).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Front-face export, any order. */
	private void pushOutput(ServerLevel level) {
		if (output.isEmpty()) {
			return;
		}
		Direction facing = facing();
		BlockPos front = worldPosition.relative(facing);
		// The face lookup is cached and rebuilt only when the block's facing changes.
		if (frontFace == null || !frontFace.is(front, facing.getOpposite())) {
			frontFace = ItemMover.face(front, facing.getOpposite());
		}
		net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> into = frontFace.find(level, false);
		if (into == null || !into.supportsInsertion()) {
			return;
		}
		try (Transaction transaction = Transaction.openOuter()) {
			// The transaction commits only when something moved, so a failed push leaves both
			// sides as they were.
			if (ItemMover.move(outputPort, into, variant -> true, PUSH_PER_TICK, transaction, memory) > 0L) {
				transaction.commit();
			}
		}
	}

	private void setState(CrafterState next) {
		if (next != state) {
			state = next;
			dirty = true;
		}
	}

	// --- hand－feeding ----------------------------------------------------------

	/**
	 * Inserts the held stack through the input port's room check.　Returns how many items
	 * entered, 0 for items the pattern does not take.
	 */
	public int insertByHand(ItemStack held) {
		if (held.isEmpty()) {
			return 0;
		}
		try (Transaction transaction = Transaction.openOuter()) {
			long inserted = inputPort.insert(ItemVariant.of(held), held.getCount(), transaction);
			// The commit is unconditional, since insert already capped the amount; the caller
			// shrinks the held stack by the returned count.
			transaction.commit();
			// The narrowing cast is exact, because inserted never exceeds held.getCount().
			return (int) inserted;
		}
	}

	// --- overclock ---------------------------------------------------------------

	@Override
	public Overclock overclock() {
		return overclock;
	}

	@Override
	public long baseDraw() {
		return DRAW;
	}

	/** Applies the overclocked draw and syncs the change to clients. */
	@Override
	public void overclockChanged() {
		core.setDrawPerTick(overclock.draw(DRAW));
		setChanged();
		sync();
	}

	// --- menu and HUD --------------------------------------------------------------

	@Override
	public BlockPos getScreenOpeningData(ServerPlayer player) {
		return worldPosition;
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("container.ouka.molecular_micro_crafter");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return CrafterMenu.server(containerId, inventory, this);
	}

	/** Status line: state, product, crafts so far and stored energy. */
	public Component status(ServerLevel level) {
		ItemStack result = resultPreview(level);
		Component makes = result.isEmpty()
				? Component.translatable("ouka.molecular_micro_crafter.status.nothing") : result.getHoverName();
		return Component.translatable("ouka.molecular_micro_crafter.status", Component.translatable(state.key()),
				makes, crafted, EnergyFormat.joules(core.stored()));
	}

	// --- containers and save ---------------------------------------------------------

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState blockState) {
		super.preRemoveSideEffects(pos, blockState);
		if (level instanceof ServerLevel server) {
			// The pattern holds only ghost items, so it is never dropped.
			for (SimpleContainer container : new SimpleContainer[] { input, output }) {
				for (ItemStack stack : container.removeAllItems()) {
					if (!stack.isEmpty()) {
						Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), stack);
					}
				}
			}
		}
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);
		// The craft counter is kept out of item components, so a picked-up crafter does not carry
		// its tally.
		output.discard(TAG_CRAFTED);
	}

	private static void saveSlots(ValueOutput output, String key, Container container) {
		ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list(key, ItemStackWithSlot.CODEC);
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			if (!stack.isEmpty()) {
				list.add(new ItemStackWithSlot(i, stack));
			}
		}
	}

	private static void loadSlots(ValueInput input, String key, Container container) {
		NonNullList<ItemStack> items = NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
		for (ItemStackWithSlot entry : input.listOrEmpty(key, ItemStackWithSlot.CODEC)) {
			// Out-of-range slot entries are skipped, and every slot missing from the list is reset
			// to empty.
			if (entry.isValidInContainer(items.size())) {
				items.set(entry.slot(), entry.stack());
			}
		}
		for (int i = 0; i < items.size(); i++) {
			container.setItem(i, items.get(i));
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		saveSlots(output, TAG_PATTERN, pattern);
		saveSlots(output, TAG_INPUT, input);
		saveSlots(output, TAG_OUTPUT, this.output);
		output.putLong(TAG_CRAFTED, crafted);
		output.putLong(TAG_ENERGY, core.stored());
		overclock.save(output);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Containers and the counter are touched only when the tag carries machine data, so a tag
		// without it does not wipe the inventories.
		if (input.list(TAG_PATTERN, ItemStackWithSlot.CODEC).isPresent()
				|| input.list(TAG_INPUT, ItemStackWithSlot.CODEC).isPresent()
				|| input.list(TAG_OUTPUT, ItemStackWithSlot.CODEC).isPresent()
				|| input.getLong(TAG_ENERGY).isPresent()) {
			loadSlots(input, TAG_PATTERN, pattern);
			loadSlots(input, TAG_INPUT, this.input);
			loadSlots(input, TAG_OUTPUT, output);
			crafted = Math.max(0L, input.getLongOr(TAG_CRAFTED, 0L));
		}
		overclock.load(input);
		core.setDrawPerTick(overclock.draw(DRAW));
		core.setStored(input.getLongOr(TAG_ENERGY, 0L));
		// A save tag has no state key, so a loaded crafter shows NO_PATTERN until its first tick;
		// the update tag carries the real state.
		state = CrafterState.byId(input.getIntOr(TAG_STATE, CrafterState.NO_PATTERN.ordinal()));
		plan = null;
		// A load may follow a datapack change, so the plan is resolved again.
		recipeGeneration = -1;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		// Clients get only the state and overclock; slots and energy stay on the server.
		output.putInt(TAG_STATE, state.ordinal());
		overclock.save(output);
		overclock.saveBoost(output);
		return output.buildResult();
	}

	// --- GeckoLib wiring -------------------------------------------------------------

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>("press", 2,
				test -> test.setAndContinue(pressAnimation(state))));
	}

	/** The press runs only while the state is {@link CrafterState#WORKING}. */
	public static RawAnimation pressAnimation(CrafterState state) {
		return state == CrafterState.WORKING ? WORKING : IDLE;
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
