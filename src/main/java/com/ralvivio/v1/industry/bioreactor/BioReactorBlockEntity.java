/*
 * Runs the reactor's culturing on the server and animates it on the client. Each server tick hands
 * the entity to GridService.offer, delivers a finished batch, and starts the first recipe whose
 * ingredients are all in the input slots. It then runs up to the overclock's step count, and each
 * step spends one tick's draw and that step's water. Water arrives through waterPort or
 * receiveWater into waterIn, and only the piped share carries over to the next tick. sync sends a
 * coarse progress step, tint and running flag through the update tag. loadAdditional reads these
 * into the shown fields that clientTick and the client-side getters use.
 */
package com.ralvivio.v1.industry.bioreactor;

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
import com.ralvivio.v1.industry.transfer.WaterIntake;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The base block of the reactor. Runs culturing recipes from its input
 *  slots, one {@link CultureBatch} at a time, drawing power and piped water
 *  for each step. */
public class BioReactorBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity,
        PartMachineEntity, Overclock.Holder {
    /**
     * Size of both containers; the slot loops, load padding and the plan rows from take are
     * indexed by it.
     */
    public static final int SLOTS = 4;
    /**
     * Base draw handed to MachineCore; overclockChanged and loadAdditional replace the per-tick
     * draw with overclock.draw(DRAW).
     */
    public static final long DRAW = 2_000;

    /**
     * Progress is rounded to this many steps before syncing, so a client update is sent only when
     * the rounded step, tint or running flag changes.
     */
    static final int STEPS = 64;

    private static final String TAG_INPUT = "input";
    private static final String TAG_OUTPUT = "output";
    private static final String TAG_ELAPSED = "elapsed";
    private static final String TAG_DURATION = "duration";
    private static final String TAG_RECIPE = "recipe";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_PIPED_WATER = "piped_water";
    /**
     * These three keys are written only by getUpdateTag, never by saveAdditional, so on load they
     * are absent and loadAdditional keeps the current shown values.
     */
    private static final String TAG_SENT_STEP = "shown_step";
    private static final String TAG_SENT_TINT = "shown_tint";
    private static final String TAG_SENT_RUNNING = "shown_running";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();
    private final CultureBatch batch = new CultureBatch();

    /**
     * Both containers pass setChanged on to the block entity, so edits through the ports, feeding
     * or delivery mark the entity for saving.
     */
    private final SimpleContainer input = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            BioReactorBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer output = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            BioReactorBlockEntity.this.setChanged();
        }
    };

    /**
     * Automation view: insertion reaches only the input slots and only ingredients, and extraction
     * reaches only the output slots.
     */
    private final Storage<ItemVariant> ports;
    /**
     * The intake uses demandWater as its demand, and its callback adds each accepted amount to
     * both waterIn and pipedWater, so piped water counts for this tick and can carry over.
     */
    private final WaterIntake waterPort = new WaterIntake(
            this::demandWater, mb -> { this.waterIn += mb; this.pipedWater += mb; });

    /**
     * Key of the running batch's recipe, or null with no batch; each path that empties the batch
     * also clears it.
     */
    private ResourceKey<Recipe<?>> recipe;
    /** Water available to this tick's steps. */
    private long waterIn;
    /** Water received through the pipe port, kept across ticks and saved. */
    private long pipedWater;
    /** Whether a step ran this tick. */
    private boolean running;
    /**
     * Set by suppressDrop; removal then drops only the slot contents and not the block item.
     */
    private boolean dropSuppressed;

    /**
     * Start at -1 so the first sync differs and sends an update.
     */
    private int sentStep = -1;
    private int sentTint = -1;
    private boolean sentRunning;

    /**
     * Client copies of the synced values, filled from the update tag in loadAdditional.
     */
    private int shownStep;
    private int shownTint = 0xFFFFFF;
    private boolean shownRunning;

    /**
     * The previous-tick values are kept so that stirAngle and needleAngle can interpolate between
     * ticks.
     */
    private double stir;
    private double stirBefore;

    private float needle = (float) BioReactorGeometry.NEEDLE_REST;
    private float needleBefore = (float) BioReactorGeometry.NEEDLE_REST;

    public BioReactorBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.BIOREACTOR, pos, state);
        Storage<ItemVariant> in = FilteringStorage.insertOnlyOf(
                new FilteringStorage<ItemVariant>(ContainerStorage.of(input, null)) {
                    @Override
                    protected boolean canInsert(ItemVariant variant) {
                        return isIngredient(variant.toStack());
                    }
                });
        Storage<ItemVariant> out = FilteringStorage.extractOnlyOf(ContainerStorage.of(output, null));
        ports = new CombinedStorage<>(List.of(in, out));
    }

    public Storage<ItemVariant> ports() { return ports; }

    public Storage<FluidVariant> waterPort() { return waterPort; }

    public SimpleContainer input() { return input; }

    public SimpleContainer output() { return output; }

    public CultureBatch batch() { return batch; }

    /**
     * The client reads the synced flag; the server reads the flag set by the last tick.
     */
    public boolean running() { return level != null && level.isClientSide() ? shownRunning : running; }

    public java.util.Optional<ResourceKey<Recipe<?>>> recipe() {
        return java.util.Optional.ofNullable(recipe);
    }

    /** Whether any culturing recipe uses this stack. */
    boolean isIngredient(ItemStack stack) {
        // On the client there is no recipe access, so this returns false and the insert filter
        // rejects everything there; every call scans all recipes.
        if (!(level instanceof ServerLevel server) || stack.isEmpty()) return false;
        for (RecipeHolder<?> holder : server.recipeAccess().getRecipes()) {
            if (holder.value() instanceof CulturingRecipe r && r.uses(stack)) return true;
        }
        return false;
    }

    private java.util.Optional<CulturingRecipe> current(ServerLevel server) {
        // The key is looked up again on every call, so a recipe that no longer resolves yields
        // empty and the tick abandons the batch.
        if (recipe == null) return java.util.Optional.empty();
        return server.recipeAccess().byKey(recipe)
                .map(RecipeHolder::value)
                .filter(CulturingRecipe.class::isInstance)
                .map(CulturingRecipe.class::cast);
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

    @Override
    public long demandWater() {
        // What the next tick still needs beyond the water already buffered, never negative.
        return Math.max(0, waterWanted() - waterIn);
    }

    /** Water needed for the steps the next tick may run. */
    long waterWanted() {
        // Sums waterAt for each step the next tick may run, starting at elapsed. For example, with
        // peek 3, duration 10 and elapsed 8: steps = min(3, 2) = 2, so the sum is waterAt(8) +
        // waterAt(9).
        if (!(level instanceof ServerLevel server) || !batch.running()) return 0;
        int steps = Math.min(overclock.peek(), batch.duration() - batch.elapsed());
        return current(server).map(r -> {
            long sum = 0;
            for (int i = 0; i < steps; i++) sum += r.waterAt(batch.elapsed() + i);
            return sum;
        }).orElse(0L);
    }

    @Override
    public void receiveWater(long millibuckets) {
        // Negative amounts are ignored. This water is not added to pipedWater, so any of it left
        // unspent is dropped at the end of the tick.
        waterIn += Math.max(0, millibuckets);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BioReactorBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        GridService.offer(server, be);

        boolean was = be.running;

        // A finished batch is delivered first, and startNext runs only once the batch reports
        // duration 0; a batch still waiting for output space therefore blocks new starts.
        if (be.batch.finished()) be.deliver(server);
        if (be.batch.duration() == 0) be.startNext(server);

        be.running = false;
        if (be.batch.running()) {
            Optional<CulturingRecipe> recipe = be.current(server);
            // The recipe no longer resolves, so the batch is abandoned without output.
            if (recipe.isEmpty()) {
                be.batch.empty();
                be.recipe = null;
            } else {
                // Each step needs one tick's draw already stored and waterAt(elapsed) in the
                // buffer; the first shortfall ends stepping for this tick.
                for (int n = be.overclock.steps(); n > 0 && be.batch.running(); n--) {
                    long water = recipe.get().waterAt(be.batch.elapsed());
                    boolean powered = be.core.stored() >= be.core.drawPerTick();
                    if (!powered || be.waterIn < water) break;
                    be.core.work();
                    be.waterIn -= water;
                    be.running = true;

                    // A true result is treated as completion: the sound plays, the batch is
                    // delivered at once and no further steps run.
                    if (be.batch.tick(true)) {
                        server.playSound(null, pos, OukaSounds.BIOREACTOR_DONE, SoundSource.BLOCKS, 0.8f, 1.0f);
                        be.deliver(server);
                        break;
                    }
                }
                // The core idles when the batch is running but no step could be paid for.
                if (!be.running) be.core.idle();
            }
            be.setChanged();
        } else {
            be.core.idle();
        }

        // The carried-over water is the piped amount capped by what is left. For example, with 60
        // piped and 40 received, spending 50 leaves 50, so pipedWater = min(60, 50) = 50; unspent
        // non-piped water is thus the first to go.
        be.pipedWater = Math.min(be.pipedWater, be.waterIn);
        be.waterIn = be.pipedWater;
        be.sync(server, pos, state, was);
    }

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
        // The per-step draw follows the overclock setting, and the block update resends the update
        // tag, which carries the overclock state to clients.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * If the output cannot take the result, the batch stays finished and serverTick retries
     * delivery on each tick.
     */
    private void deliver(ServerLevel server) {
        Optional<CulturingRecipe> recipe = current(server);
        if (recipe.isEmpty()) {
            batch.empty();
            this.recipe = null;
            return;
        }
        ItemStack made = recipe.get().result().create();
        if (!output.canAddItem(made)) return;
        output.addItem(made);
        batch.empty();
        this.recipe = null;
        setChanged();
    }

    /** Starts the first recipe, in id order, whose ingredients are all in
     *  the input slots. */
    private void startNext(ServerLevel server) {
        // getItem returns the live stacks, so shrinking them below changes the container directly;
        // that is why input.setChanged is called by hand.
        List<ItemStack> slots = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) slots.add(input.getItem(i));

        List<RecipeHolder<?>> all = new ArrayList<>(server.recipeAccess().getRecipes());
        // Sorting by id string makes the choice among matching recipes independent of the recipe
        // map's order.
        all.sort(Comparator.comparing(h -> h.id().identifier().toString()));
        for (RecipeHolder<?> holder : all) {
            if (!(holder.value() instanceof CulturingRecipe r)) continue;
            // A null plan means this recipe cannot be met; otherwise each row holds a count per
            // slot index, and every positive count is removed from that slot.
            int[][] plan = r.take(slots);
            if (plan == null) continue;

            for (int[] part : plan) {
                for (int i = 0; i < SLOTS; i++) {
                    if (part[i] > 0) input.getItem(i).shrink(part[i]);
                }
            }
            input.setChanged();
            recipe = holder.id();
            batch.start(r.time());
            return;
        }
    }

    private void sync(ServerLevel server, BlockPos pos, BlockState state, boolean was) {
        // For example, progress 0.37 gives round(23.68) = 24, so small progress changes send no
        // packet.
        int step = (int) Math.round(batch.progress() * STEPS);
        int tint = current(server).map(CulturingRecipe::tint).orElse(0xFFFFFF);
        if (step != sentStep || tint != sentTint || running != sentRunning) {
            sentStep = step;
            sentTint = tint;
            sentRunning = running;
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, BioReactorBlockEntity be) {
        be.stirBefore = be.stir;
        if (be.shownRunning) {
            be.stir += BioReactorGeometry.STIRRER_DEGREES_PER_TICK * be.overclock.speed();
            // Both values are wrapped together, so the interpolated angle never jumps back by 360
            // degrees.
            if (be.stir >= 360.0) {
                be.stir -= 360.0;
                be.stirBefore -= 360.0;
            }
        }

        be.needleBefore = be.needle;
        // The needle moves 20% of the remaining gap toward its target on each tick, easing instead
        // of snapping.
        be.needle += ((float) BioReactorGeometry.needleDegrees(be.progress()) - be.needle) * 0.2f;

        double activity = CultureBatch.activity(be.progress());
        // The bubble chance rises with activity: at activity 0.5 it is 0.15 + 0.3 = 45% per tick.
        if (be.shownRunning && level.getRandom().nextFloat() < 0.15f + 0.6f * activity) {
            bubble(level, pos, state.getValue(BioReactorBlock.FACING));
        }
    }

    static void bubble(Level level, BlockPos pos, Direction facing) {
        // Taking the square root of the uniform draw spreads bubbles evenly over the disc's area
        // instead of bunching them at the centre.
        double r = 8.68 * Math.sqrt(level.getRandom().nextDouble());
        double th = level.getRandom().nextDouble() * Math.PI * 2;
        double[] at = ModelSpace.toWorld(pos, facing, r * Math.cos(th), BioReactorGeometry.LIQUID_TOP, r * Math.sin(th));
        level.addParticle(net.minecraft.core.particles.ParticleTypes.BUBBLE_POP,
                at[0], at[1], at[2], 0, 0.02, 0);
    }

    public double progress() {
        // The client derives progress from the synced step, and the server reads the batch
        // directly.
        return level != null && level.isClientSide() ? shownStep / (double) STEPS : batch.progress();
    }

    public int tint() {
        return shownTint;
    }

    public boolean filled() {
        // On the client the vat counts as filled while shown progress is above zero or a step is
        // running; on the server it counts as filled while a batch is set.
        return level != null && level.isClientSide() ? shownStep > 0 || shownRunning : batch.duration() > 0;
    }

    public double stirAngle(float partialTick) {
        return stirBefore + (stir - stirBefore) * partialTick;
    }

    public float needleAngle(float partialTick) {
        return needleBefore + (needle - needleBefore) * partialTick;
    }

    /** Hand over the whole output buffer; {@code true} if anything landed. */
    public boolean giveOutput(ServerLevel server, Player player) {
        boolean any = false;
        // removeAllItems empties the whole buffer; whatever the player's inventory cannot take is
        // spawned at the player.
        for (ItemStack stack : output.removeAllItems()) {
            if (stack.isEmpty()) continue;
            any = true;
            player.getInventory().add(stack);
            if (!stack.isEmpty()) player.spawnAtLocation(server, stack);
        }
        if (any) setChanged();
        return any;
    }

    /** Feed what fits; the consumed count, for the empty-hand fallback. */
    public int feed(ItemStack stack) {
        if (!isIngredient(stack)) return 0;
        // A copy is added, then the held stack shrinks by what fit. For example, with 64 held and
        // 40 fitting, rest is 24 and fed is 40.
        ItemStack rest = input.addItem(stack.copy());
        int fed = stack.getCount() - rest.getCount();
        stack.shrink(fed);
        return fed;
    }

    public Component status(ServerLevel server) {
        // Checked in order: finished, stepped this tick, running but unpaid, and otherwise no
        // batch.
        String key = batch.finished() ? "waiting"
                : running ? "culturing" : batch.running() ? "starved" : "idle";
        int inputs = 0;
        int outputs = 0;
        for (int i = 0; i < SLOTS; i++) {
            inputs += input.getItem(i).getCount();
            outputs += output.getItem(i).getCount();
        }
        return Component.translatable("ouka.bioreactor.status",
                Component.translatable("ouka.bioreactor.state." + key),
                Math.round(batch.progress() * 100), inputs, outputs,
                EnergyFormat.joules(core.stored()));
    }

    @Override
    public void suppressDrop() {
        dropSuppressed = true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Only the server drops items: the block item unless suppressed, then all input and output
        // contents.
        if (!(level instanceof ServerLevel server)) return;
        List<ItemStack> drops = new ArrayList<>();
        if (!dropSuppressed) drops.add(new ItemStack(getBlockState().getBlock().asItem()));
        drops.addAll(input.removeAllItems());
        drops.addAll(output.removeAllItems());
        for (ItemStack stack : drops) {
            if (!stack.isEmpty()) Block.popResource(server, pos, stack);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store(TAG_INPUT, ItemStack.OPTIONAL_CODEC.listOf(), input.getItems());
        out.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf(), output.getItems());
        out.putInt(TAG_ELAPSED, batch.elapsed());
        out.putInt(TAG_DURATION, batch.duration());
        if (recipe != null) out.store(TAG_RECIPE, Recipe.KEY_CODEC, recipe);
        out.putLong(TAG_ENERGY, core.stored());
        overclock.save(out);
        // pipedWater is written only when positive; on load a missing key reads as 0.
        if (pipedWater > 0) out.putLong(TAG_PIPED_WATER, pipedWater);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        List<ItemStack> items = in.read(TAG_INPUT, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        List<ItemStack> made = in.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int i = 0; i < SLOTS; i++) {
            input.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
            output.setItem(i, i < made.size() ? made.get(i) : ItemStack.EMPTY);
        }
        // A batch without a saved recipe key is cleared, matching the rule that recipe and batch
        // are emptied together.
        batch.restore(in.getIntOr(TAG_ELAPSED, 0), in.getIntOr(TAG_DURATION, 0));
        recipe = in.read(TAG_RECIPE, Recipe.KEY_CODEC).orElse(null);
        if (recipe == null) batch.empty();
        overclock.load(in);
        // The draw is set from the loaded overclock, and waterIn is reseeded from the saved piped
        // water.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(in.getLongOr(TAG_ENERGY, 0));
        pipedWater = Math.max(0, in.getLongOr(TAG_PIPED_WATER, 0));
        waterIn = pipedWater;
        // The synced step is clamped to 0..STEPS, so progress() stays within 0..1.
        shownStep = Math.clamp(in.getIntOr(TAG_SENT_STEP, shownStep), 0, STEPS);
        shownTint = in.getIntOr(TAG_SENT_TINT, shownTint);
        shownRunning = in.getBooleanOr(TAG_SENT_RUNNING, shownRunning);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        overclock.saveBoost(out);
        // Before the first sync, step is sent as 0 and tint as white; running sends the live flag
        // rather than sentRunning.
        out.putInt(TAG_SENT_STEP, sentStep < 0 ? 0 : sentStep);
        out.putInt(TAG_SENT_TINT, sentTint < 0 ? 0xFFFFFF : sentTint);
        out.putBoolean(TAG_SENT_RUNNING, running);
        overclock.save(out);
        return out.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
