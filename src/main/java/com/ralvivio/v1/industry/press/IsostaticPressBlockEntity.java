package com.ralvivio.v1.industry.press;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaRecipes;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.crusher.CrushingRecipe;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.base.SingleStackStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A cold isostatic press: runs its input through an eight-phase stroke, crushing one
 * item at the impact, drawing grid energy for every step and pushing results out of
 * its front face.
 */
public class IsostaticPressBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<BlockPos> {

    /** Base energy per step. */
    public static final long DRAW = 9000L;

    /** How quickly the load eases toward the running state per tick. */
    public static final float LOAD_EASE = 0.05f;

    private static final String TAG_INPUT = "input";
    private static final String TAG_OUTPUT = "output";
    private static final String TAG_PHASE = "phase";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_RUNNING = "running";
    /** The count of items crushed so far. */
    private static final String TAG_CRUSHED = "crushed";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Built with the base draw; overclockChanged and loadAdditional replace it with the
     * overclocked draw.
     */
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();

    /** The input stack waiting to be crushed. */
    private ItemStack input = ItemStack.EMPTY;
    /** Finished results waiting to be taken or pushed out. */
    private ItemStack output = ItemStack.EMPTY;

    /** Position on the stroke ring, {@code 0 .. IsostaticCycle.CYCLE - 1}. */
    private int phase;
    /** Whether the last server tick advanced at least one step. */
    private boolean running;
    /** Eased 0..1 toward running. */
    private float load;

    /** Items crushed so far. */
    private long crushed;

    private final SingleStackStorage inputStorage = new SingleStackStorage() {
        @Override
        protected ItemStack getStack() {
            return input;
        }

        @Override
        protected void setStack(ItemStack stack) {
            input = stack;
        }

        // Checks against the recipe lookup, so insertion is refused off the server where no
        // ServerLevel is present.
        @Override
        protected boolean canInsert(ItemVariant variant) {
            // Only stacks a crushing recipe accepts may go in.
            return level instanceof ServerLevel server && crushes(server, variant.toStack());
        }

        // Pipes may only insert here; results leave through the output storage.
        @Override
        protected boolean canExtract(ItemVariant variant) {
            return false;
        }

        @Override
        protected void onFinalCommit() {
            setChanged();
        }
    };

    private final SingleStackStorage outputStorage = new SingleStackStorage() {
        @Override
        protected ItemStack getStack() {
            return output;
        }

        @Override
        protected void setStack(ItemStack stack) {
            output = stack;
        }

        // Only crush fills the output, by writing the field directly.
        @Override
        protected boolean canInsert(ItemVariant variant) {
            return false;
        }

        @Override
        protected void onFinalCommit() {
            setChanged();
        }
    };

    /**
     * Input first, output second: combined insertion reaches only the input, combined extraction
     * only the output.
     */
    private final Storage<ItemVariant> ports = new CombinedStorage(List.of(inputStorage, outputStorage));

    public IsostaticPressBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.ISOSTATIC_PRESS, pos, state);
    }

    private static TagKey<Item> common(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }

    public Direction facing() {
        return getBlockState().getValue(IsostaticPressBlock.FACING);
    }

    /** Whether strokes are turning. */
    public boolean running() {
        return running;
    }

    /** Eased working intensity in [0, 1]. */
    public float load() {
        return load;
    }

    public int phase() {
        return phase;
    }

    /**
     * The stroke phase for display: the integer while idle, advanced by the partial
     * tick at the overclock's rate while running.
     */
    public double renderPhase(float partialTick) {
        if (!running) {
            return phase;
        }
        // Adds the fraction of this tick's steps done so far, e.g. phase 7 with partial 0.5 at 2
        // steps per tick gives 8.0, which then wraps to 0.
        double at = phase + partialTick * overclock.peek();
        int cycle = IsostaticCycle.CYCLE;
        // A single subtraction is enough only while partialTick times the rate stays below one
        // cycle.
        return at >= cycle ? at - cycle : at;
    }

    // === Overclock.Holder ===

    @Override
    public Overclock overclock() {
        return overclock;
    }

    @Override
    public long baseDraw() {
        return DRAW;
    }

    @Override
    public void overclockChanged() {
        // Draw must follow the overclock, or steps would be charged at the old rate.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        // Sync the new overclock to clients.
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The load scaled by the overclock speed, relative to 2.5 and clamped to [0, 1].
     */
    public double overclockRatio() {
        // A speed of 2.5 at full load reaches 1; anything faster still reads 1.
        return Math.clamp(load() * overclock.speed() / 2.5, 0.0, 1.0);
    }

    // === The charge ===

    public ItemStack input() {
        return input;
    }

    public ItemStack output() {
        return output;
    }

    /** Items crushed so far. */
    public long crushed() {
        return crushed;
    }

    /**
     * Ring of the game-time ticks of the most recent crushes, overwritten with
     * wraparound. Not persisted.
     */
    private final long[] crushTicks = new long[64];
    private int crushCursor;
    private int crushCount;

    /** One minute in ticks. */
    private static final long MINUTE = 1_200L;

    /** Crushes recorded within the last minute. */
    public int crushesPerMinute(long now) {
        int n = 0;
        // Before the ring fills, only the first crushCount slots hold real times; once full all
        // slots are read, in any order.
        for (int i = 0; i < Math.min(crushCount, crushTicks.length); i++) {
            if (now - crushTicks[i] < MINUTE) {
                n++;
            }
        }
        return n;
    }

    /** Records a crush's time in the ring. */
    private void recordCrush(long now) {
        crushTicks[crushCursor] = now;
        crushCursor = (crushCursor + 1) % crushTicks.length;
        // Saturates at the ring size so the count never exceeds the slots read.
        crushCount = Math.min(crushCount + 1, crushTicks.length);
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.isostatic_press");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return IsostaticPressMenu.server(containerId, inventory, this);
    }

    /** Menu-driven slot writes. */
    void setInputStack(ItemStack stack) {
        input = stack;
        setChanged();
    }

    void setOutputStack(ItemStack stack) {
        output = stack;
        setChanged();
    }

    /** Stored energy. */
    public long stored() {
        return core.stored();
    }

    /** Charge fraction as a whole number of per-mille for a container sync. */
    public int capacityPermille() {
        // Guards the division when capacity is zero; the product of stored and 1000 needs a long.
        return core.capacity() <= 0
                ? 0
                : (int) (core.stored() * 1000L / core.capacity());
    }

    // === Ports and pipes ===

    public Storage<ItemVariant> ports() {
        return ports;
    }

    // === Ingredients ===

    /** Cheap prefilter; the recipe lookup is the real gate. */
    public static boolean mightCrush(ItemStack stack) {
        if (stack.is(OukaItems.OUKA_ALLOY_INGOT)) {
            return true;
        }
        for (var family : CRUSHABLE_FAMILIES) {
            if (stack.is(family)) {
                return true;
            }
        }
        return false;
    }

    /** The families a press is meant to crush. A prefilter, not the gate. */
    private static final java.util.List<TagKey<Item>> CRUSHABLE_FAMILIES = java.util.List.of(
            common("ores"),
            common("raw_materials"),
            common("ingots"));

    /**
     * The empty check skips the recipe lookup for an empty slot.
     */
    static Optional<RecipeHolder<CrushingRecipe>> recipeFor(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        return level.recipeAccess()
                .getRecipeFor(OukaRecipes.CRUSHING, new SingleRecipeInput(stack), level);
    }

    /** Whether a crushing recipe accepts the stack. */
    public boolean crushes(ServerLevel level, ItemStack stack) {
        return recipeFor(level, stack).isPresent();
    }

    /** What crushing the present input makes. */
    ItemStack resultFor(ServerLevel level) {
        if (input.isEmpty()) {
            return ItemStack.EMPTY;
        }
        var in = new SingleRecipeInput(input);
        // The recipe builds a new result stack; a missing recipe yields EMPTY, which outputTakes
        // rejects.
        return recipeFor(level, input).map(h -> h.value().assemble(in)).orElse(ItemStack.EMPTY);
    }

    /** Whether a result fits the output: it is empty, or the result stacks onto it. */
    boolean outputTakes(ItemStack result) {
        // An empty result counts as not fitting, so a stroke never starts for an input no recipe
        // accepts.
        if (result.isEmpty()) {
            return false;
        }
        if (output.isEmpty()) {
            return true;
        }
        // A result merges only when item and components match and the sum fits the stack limit,
        // e.g. 60 plus 4 fits in 64, 60 plus 5 does not.
        return ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize();
    }

    // === Energy ===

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

    // === Ticking ===

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, IsostaticPressBlockEntity crusher) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // Places demand on the grid before this tick's steps consume stored energy.
        GridService.offer(server, crusher);
        boolean was = crusher.running;
        boolean ran = false;
        boolean stroke = false;
        // One phase per overclock step, stopping at the first step that cannot run.
        for (int n = crusher.overclock.steps(); n > 0; n--) {
            int before = crusher.phase;
            if (!crusher.step(server)) {
                break;
            }
            ran = true;
            // A new stroke started this tick.
            stroke |= crusher.phase == 1 && before == 0;
        }
        crusher.running = ran;
        // Exponential ease: each tick closes 5 percent of the gap to 1 or 0, e.g. from 0 it
        // reaches 0.05, then 0.0975.
        crusher.load += ((ran ? 1f : 0f) - crusher.load) * LOAD_EASE;
        crusher.pushOutput(server);
        // Syncs only on a running change or a stroke start; the client advances the phase itself
        // in between and is corrected at each stroke.
        if (crusher.running != was || stroke) {
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public static void clientTick(
            Level level, BlockPos pos, BlockState state, IsostaticPressBlockEntity crusher) {
        // Mirrors the server's phase advance between syncs.
        if (crusher.running) {
            // Advances the same number of steps the server would, assuming no step stalled.
            for (int n = crusher.overclock.steps(); n > 0; n--) {
                crusher.phase = IsostaticCycle.next(crusher.phase);
            }
        }
        crusher.load += ((crusher.running ? 1f : 0f) - crusher.load) * LOAD_EASE;
    }

    /**
     * One step of the stroke. Returns false when the step cannot run (no room for
     * the result, or no power), so the server loop ends there.
     */
    boolean step(ServerLevel server) {
        // The phase 0 check guards the start of a stroke: no energy is spent on a stroke whose
        // result cannot land.
        if (phase == 0) {
            // A new stroke starts only if its result will fit.
            if (!outputTakes(resultFor(server))) {
                core.idle();
                return false;
            }
        } else if (phase == IsostaticCycle.LIFT) {
            // Before the strike, hold if the result would no longer fit.
            ItemStack result = resultFor(server);
            // An input removed mid-stroke yields an empty result; the stroke still runs and crush
            // does nothing.
            if (!result.isEmpty() && !outputTakes(result)) {
                core.idle();
                return false;
            }
        }

        // Runs after the fit checks so a blocked stroke draws no energy; a failed draw leaves the
        // phase unchanged.
        if (!core.work()) {
            return false;
        }

        phase = IsostaticCycle.next(phase);
        // Effects follow the advance: phase 1 hisses, and reaching IMPACT crushes exactly once per
        // stroke.
        if (phase == 1) {
            exhaust(server);
        } else if (phase == IsostaticCycle.IMPACT) {
            crush(server);
        }
        setChanged();
        return true;
    }

    /** The hiss at the start of a stroke. */
    private void exhaust(ServerLevel server) {
        server.playSound(
                null,
                worldPosition,
                OukaSounds.CRUSHER_HISS,
                SoundSource.BLOCKS,
                0.55f,
                0.95f + server.getRandom().nextFloat() * 0.1f);
    }

    /**
     * The impact: one input item becomes its result in the output, if it fits.
     */
    private void crush(ServerLevel server) {
        ItemStack result = resultFor(server);
        // A final check, so a result that no longer fits leaves the input untouched.
        if (result.isEmpty() || !outputTakes(result)) {
            return;
        }
        input.shrink(1);
        if (input.isEmpty()) {
            // Replaces the shrunken stack with the shared EMPTY, so isEmpty checks and saves see a
            // plain empty slot.
            input = ItemStack.EMPTY;
        }
        if (output.isEmpty()) {
            // Stores a copy so the output never shares a stack with the recipe's result.
            output = result.copy();
        } else {
            output.grow(result.getCount());
        }
        crushed += 1L;
        recordCrush(server.getGameTime());

        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + IsostaticGeometry.ANVIL_TOP;
        double z = worldPosition.getZ() + 0.5;
        server.playSound(
                null, worldPosition, OukaSounds.CRUSHER_IMPACT, SoundSource.BLOCKS, 1.0f, 0.95f + server.getRandom().nextFloat() * 0.1f);
    }

    // === Output ===

    /**
     * Pushes the output into whatever item storage the front face leads to.
     */
    private void pushOutput(ServerLevel server) {
        if (output.isEmpty()) {
            return;
        }
        Direction front = facing();
        BlockPos target = worldPosition.relative(front);
        // Skips unloaded targets so the lookup never forces a chunk to load.
        if (!server.isLoaded(target)) {
            return;
        }
        Storage<ItemVariant> storage =
                ItemStorage.SIDED.find(server, target, front.getOpposite());
        if (storage == null || !storage.supportsInsertion()) {
            return;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            // Extracts through outputStorage so onFinalCommit marks the block changed; nothing is
            // committed when zero items moved.
            if (StorageUtil.move(
                            outputStorage, storage, variant -> true, output.getCount(), transaction)
                    > 0)
            transaction.commit();
        }
    }

    // === Manual input ===

    /** Called from the block's use action: the held stack goes into the input.
     *  Returns how many items were inserted. */
    int insertByHand(ServerLevel server, ItemStack held) {
        // Refuses empty and non-recipe stacks before opening a transaction.
        if (held.isEmpty() || !crushes(server, held)) {
            return 0;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = inputStorage.insert(ItemVariant.of(held), held.getCount(), transaction);
            // The count is returned but the held stack is left unchanged here; the caller must
            // shrink it.
            transaction.commit();
            return (int) inserted;
        }
    }

    /** Takes the whole output stack. */
    ItemStack takeOutput() {
        // Returns the stack itself rather than a copy; the slot becomes EMPTY.
        ItemStack out = output;
        output = ItemStack.EMPTY;
        if (!out.isEmpty()) {
            setChanged();
        }
        return out;
    }

    // === Status ===

    /**
     * The one-line readout: what is in the input, the machine's state, and the
     * stored energy.
     */
    Component status(ServerLevel server) {
        Component what = input.isEmpty()
                ? Component.translatable("ouka.crusher.status.empty")
                : Component.translatable("ouka.crusher.status.input", input.getCount(), input.getHoverName());
        String state;
        // Running takes precedence; after it, an empty input reads idle before the fit and energy
        // checks.
        if (running) {
            state = "ouka.crusher.state.running";
        } else if (input.isEmpty()) {
            state = "ouka.crusher.state.idle";
        } else if (!outputTakes(resultFor(server))) {
            state = "ouka.crusher.state.blocked";
        } else if (core.stored() < DRAW) {
            state = "ouka.crusher.state.unpowered";
        } else {
            state = "ouka.crusher.state.idle";
        }
        return Component.translatable(
                "ouka.crusher.status",
                what,
                Component.translatable(state),
                EnergyFormat.joules(core.stored()));
    }

    // === Persistence ===

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops both stacks and clears them, so the contents are not dropped a second time.
        if (level instanceof ServerLevel server) {
            if (!input.isEmpty()) {
                Block.popResource(server, pos, input);
            }
            if (!output.isEmpty()) {
                Block.popResource(server, pos, output);
            }
            input = ItemStack.EMPTY;
            output = ItemStack.EMPTY;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store(TAG_INPUT, ItemStack.OPTIONAL_CODEC, input);
        output.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC, this.output);
        output.putInt(TAG_PHASE, phase);
        output.putLong(TAG_ENERGY, core.stored());
        output.putLong(TAG_CRUSHED, crushed);
        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.input = input.read(TAG_INPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        output = input.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // floorMod keeps a stored phase in 0..CYCLE-1, e.g. 9 becomes 1 and -1 becomes 7.
        phase = Math.floorMod(input.getIntOr(TAG_PHASE, 0), IsostaticCycle.CYCLE);
        overclock.load(input);
        // Set after the overclock loads so the draw reflects the saved overclock.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        // A negative saved count is clamped to 0.
        crushed = Math.max(0L, input.getLongOr(TAG_CRUSHED, 0L));
        // The running key is written only by the update tag, so this reads true only from client
        // sync data.
        running = input.getBooleanOr(TAG_RUNNING, false);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        overclock.saveBoost(output);
        // Clients receive phase and running so they can step and animate without the inventory.
        output.putInt(TAG_PHASE, phase);
        output.putBoolean(TAG_RUNNING, running);
        overclock.save(output);
        return output.buildResult();
    }

    // === Animation ===

    public static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.isostatic_press.idle");
    public static final RawAnimation PRESSING =
            RawAnimation.begin().thenLoop("animation.isostatic_press.pressing");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller picks PRESSING or IDLE each frame from the synced running flag, blending
        // over 4 ticks.
        controllers.add(new AnimationController<>(
                "press", 4, test -> test.setAndContinue(running ? PRESSING : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
