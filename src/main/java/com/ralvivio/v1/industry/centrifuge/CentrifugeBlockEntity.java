package com.ralvivio.v1.industry.centrifuge;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaRecipes;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.base.SingleStackStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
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
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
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
 * A centrifuge: a powered rotor that spins up while it holds an item it can separate, and separates
 * one item into its outputs each time it completes a cycle.
 *
 * <p>Only the rotor's speed is synced to clients, and only when it starts, stops or moves by
 * {@link #SYNC_STEP}; the client turns the rotor's visual angle itself from that speed.
 */
public class CentrifugeBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, Overclock.Holder {
    /** Base energy drawn per tick while working. */
    public static final long DRAW = 4000L;

    /** Number of output slots. */
    public static final int OUTPUT_SLOTS = 4;

    /** The client renders degrees per tick at full speed; cosmetic. */
    public static final double DEGREES_PER_TICK_AT_FULL_SPEED = 54;

    /** The change in speed at which a block update goes out to clients. */
    public static final double SYNC_STEP = 0.02;

    private static final String TAG_INPUT = "input";
    private static final String TAG_OUTPUT = "output";
    private static final String TAG_SPEED = "speed";
    private static final String TAG_PROGRESS = "progress";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_SAMPLES = "samples";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();
    private final CentrifugeRotor rotor = new CentrifugeRotor();
    private ItemStack input = ItemStack.EMPTY;
    /** Output slots; changes mark the block entity changed. */
    private final SimpleContainer output = new SimpleContainer(OUTPUT_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            CentrifugeBlockEntity.this.setChanged();
        }
    };
    /**
     * Samples processed. It is the determinism key for {@link #sampleRandom}, so it must be exact.
     */
    private long samples;

    /** The speed the clients were last told about; -1 before the first sync. */
    private double shownSpeed = -1;
    /** The rotor's visual angle, turned on the client from the synced speed. */
    private double angle;
    /** The angle a tick ago, so a frame is between two states instead of jumping to one. */
    private double previousAngle;

    private final SingleStackStorage inputStorage = new SingleStackStorage() {
        @Override
        protected ItemStack getStack() {
            return input;
        }

        @Override
        protected void setStack(ItemStack stack) {
            input = stack;
        }

        @Override
        protected boolean canInsert(ItemVariant variant) {
            // Only the server has recipe access; on the client nothing is insertable.
            return level instanceof ServerLevel server && separates(server, variant.toStack());
        }

        @Override
        protected boolean canExtract(ItemVariant variant) {
            // Input can only be added by automation; nothing pulls it back out.
            return false;
        }

        @Override
        protected void onFinalCommit() {
            setChanged();
        }
    };
    /**
     * Outputs can be pulled by pipes but never pushed into.
     */
    private final Storage<ItemVariant> outputStorage = FilteringStorage.extractOnlyOf(
            ContainerStorage.of(output, null));
    /**
     * Inserts reach only the input slot and extracts only the outputs, so one storage serves every
     * side.
     */
    private final Storage<ItemVariant> ports = new CombinedStorage<>(List.of(inputStorage, outputStorage));

    public CentrifugeBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.CENTRIFUGE, pos, state);
    }

    public Direction facing() {
        return getBlockState().getValue(CentrifugeBlock.FACING);
    }

    /** @return the rotor's speed; on the client, the last synced speed */
    public double speed() {
        // The client only knows the speed the server last synced.
        return level != null && level.isClientSide() ? Math.max(0, shownSpeed) : rotor.speed();
    }

    /** @return the rotor's progress through the current cycle */
    public double progress() {
        return rotor.progress();
    }

    /** @return samples processed, ever; see {@link #samples} */
    public long samples() {
        return samples;
    }

    public ItemStack input() {
        return input;
    }

    public SimpleContainer output() {
        return output;
    }

    // -- The grid ------------------------------------------------------------------------------

    public long stored() {
        return core.stored();
    }

    public Storage<ItemVariant> ports() {
        return ports;
    }

    /**
     * @return the rotor's visual angle, interpolated between the last two ticks
     */
    public double renderAngle(float tickDelta) {
        return previousAngle + (angle - previousAngle) * tickDelta;
    }

    /** The centrifuging recipe for the stack, or empty. */
    static java.util.Optional<net.minecraft.world.item.crafting.RecipeHolder<CentrifugeRecipe>> recipeFor(
            ServerLevel level, ItemStack item) {
        if (item.isEmpty()) {
            return java.util.Optional.empty();
        }
        return level.recipeAccess().getRecipeFor(
                com.ralvivio.v1.common.registry.OukaRecipes.CENTRIFUGING,
                new net.minecraft.world.item.crafting.SingleRecipeInput(item), level);
    }

    /** @return whether the item has a recipe — see {@link #recipeFor} */
    public boolean separates(ServerLevel level, ItemStack stack) {
        return recipeFor(level, stack).isPresent();
    }

    /**
     * Whether every output of {@code recipe} fits into the output slots, tried on a copy so the slots
     * themselves are untouched.
     */
    boolean outputTakesAll(CentrifugeRecipe recipe) {
        // Trying on a copy keeps a partial fit from leaving some outputs in the real slots.
        SimpleContainer trial = new SimpleContainer(OUTPUT_SLOTS);
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            trial.setItem(i, output.getItem(i).copy());
        }
        for (CentrifugeRecipe.Output out : recipe.outputs()) {
            // A leftover from addItem means that output would not fit, so the cycle must not
            // complete.
            if (!trial.addItem(out.result().create()).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The random source for one processing of the {@code sample}'th sample — a pure function of the
     * block position and the sample count, so no RNG state needs to be stored.
     */
    public static RandomSource sampleRandom(BlockPos pos, long sample) {
        // Two odd multipliers mix position and count so neighbouring centrifuges and consecutive
        // samples get unrelated seeds.
        long seed = pos.asLong() * -7046029254386353131L + sample * -4658895280553007687L;
        return RandomSource.create(seed);
    }

    // -- GridParticipant -----------------------------------------------------------------------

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

    // -- Server --------------------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, CentrifugeBlockEntity centrifuge) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Offered before working, so energy received this tick can be spent in the loop below.
        GridService.offer(serverLevel, centrifuge);

        // One full work step per overclock step, each with its own recipe, space and energy checks.
        for (int n = centrifuge.overclock.steps(); n > 0; n--) {
            Optional<net.minecraft.world.item.crafting.RecipeHolder<CentrifugeRecipe>> spin =
                    recipeFor(serverLevel, centrifuge.input);
            boolean canSeparate = spin.isPresent() && centrifuge.outputTakesAll(spin.get().value());
            // When nothing can be separated the core idles and the rotor is told it is unpowered,
            // so it spins down.
            boolean spinning = canSeparate ? centrifuge.core.work() : idle(centrifuge.core);

            if (centrifuge.rotor.tick(spinning, canSeparate)) {
                // spin is present here because the rotor only completes a cycle when canSeparate
                // was true.
                centrifuge.separate(pos, spin.get().value());
            }
        }
        centrifuge.setChanged();
        centrifuge.pushOutput(serverLevel);

        // Sync on start, on stop, and whenever the speed has moved by a full step.
        double speed = centrifuge.rotor.speed();
        // Crossing zero always syncs so clients see the rotor start and stop, even within less
        // than a full step.
        boolean step = (speed > 0) != (centrifuge.shownSpeed > 0) || Math.abs(speed - centrifuge.shownSpeed) >= SYNC_STEP;
        if (step) {
            centrifuge.shownSpeed = speed;
            // Sending the update also fixes shownSpeed, so the next comparison is against what
            // clients hold.
            serverLevel.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private static boolean idle(MachineCore core) {
        // Runs the core's idle step and reports not spinning, so both branches of the ternary
        // yield a boolean.
        core.idle();
        return false;
    }

    // -- The overclock -------------------------------------------------------------------------

    @Override
    public com.ralvivio.v1.industry.machine.Overclock overclock() {
        return overclock;
    }

    /** The draw before overclocking — see {@link #DRAW}. */
    @Override
    public long baseDraw() {
        return DRAW;
    }

    @Override
    public void overclockChanged() {
        // The draw per tick follows the overclock; clients are updated so they spin the rotor at
        // the new speed.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // -- Client --------------------------------------------------------------------------------

    public static void clientTick(Level level, BlockPos pos, BlockState state, CentrifugeBlockEntity centrifuge) {
        // Saved before turning so renderAngle can interpolate across this tick.
        centrifuge.previousAngle = centrifuge.angle;
        // Turn by the synced speed, scaled by the overclock's speed factor.
        centrifuge.angle += Math.max(0, centrifuge.shownSpeed) * DEGREES_PER_TICK_AT_FULL_SPEED
                * centrifuge.overclock.speed();
        // Both angles shift together so interpolation across the wrap does not sweep backwards
        // through 360.
        if (centrifuge.angle >= 360) {
            centrifuge.angle -= 360;
            centrifuge.previousAngle -= 360;
        }
    }

    // -- Separation ----------------------------------------------------------------------------

    private void separate(BlockPos pos, CentrifugeRecipe recipe) {
        input.shrink(1);
        if (input.isEmpty()) {
            // An emptied stack is replaced by the shared EMPTY constant.
            input = ItemStack.EMPTY;
        }
        // The current count seeds the roll, then is incremented, so each sample has its own
        // reproducible outcome.
        for (ItemStack sample : recipe.roll(sampleRandom(pos, samples))) {
            // The slots were checked to take every output before separating, so the return is ignored.
            output.addItem(sample);
        }
        // Bumped after rolling, so a reload between cycles replays no roll and skips none.
        samples++;
    }

    private void pushOutput(ServerLevel level) {
        if (output.isEmpty()) {
            return;
        }
        Direction facing = facing();
        BlockPos targetPos = worldPosition.relative(facing);
        // A face in an unloaded chunk is skipped rather than loading it.
        if (!level.isLoaded(targetPos)) {
            return;
        }
        Storage<ItemVariant> target = ItemStorage.SIDED.find(level, targetPos, facing.getOpposite());
        if (target == null || !target.supportsInsertion()) {
            return;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            // Commits only when something moved; otherwise the transaction closes and aborts.
            if (StorageUtil.move(outputStorage, target, variant -> true, Long.MAX_VALUE, transaction) > 0) {
                transaction.commit();
            }
        }
    }

    /** The manual path. Returns how many the input took. */
    int insertByHand(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty() || !separates(level, stack)) {
            return 0;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            // The input storage may take only part of the stack; the caller removes just the count
            // returned.
            long taken = inputStorage.insert(ItemVariant.of(stack), stack.getCount(), transaction);
            transaction.commit();
            return (int) taken;
        }
    }

    /** Removes and returns everything in the output slots. */
    List<ItemStack> takeOutput() {
        List<ItemStack> taken = new java.util.ArrayList<>();
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            // removeItemNoUpdate skips the per-slot change notification; one setChanged follows if
            // anything was taken.
            ItemStack out = output.removeItemNoUpdate(i);
            if (!out.isEmpty()) {
                taken.add(out);
            }
        }
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    Component status() {
        Component held = input.isEmpty()
                ? Component.translatable("ouka.centrifuge.status.empty")
                : Component.translatable("ouka.centrifuge.status.input", input.getCount(), input.getHoverName());
        return Component.translatable("ouka.centrifuge.status",
                held, Math.round(rotor.speed() * 100), samples);
    }

    // -- NBT -----------------------------------------------------------------------------------

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel serverLevel) {
            List<ItemStack> scattered = new java.util.ArrayList<>();
            scattered.add(input);
            for (int i = 0; i < OUTPUT_SLOTS; i++) {
                scattered.add(output.getItem(i));
            }
            for (ItemStack stack : scattered) {
                if (!stack.isEmpty()) {
                    // Copies are dropped and the slots then cleared, so contents are not dropped
                    // twice.
                    Block.popResource(serverLevel, pos, stack.copy());
                }
            }
            input = ItemStack.EMPTY;
            output.clearContent();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store(TAG_INPUT, ItemStack.OPTIONAL_CODEC, input);
        NonNullList<ItemStack> items = NonNullList.withSize(OUTPUT_SLOTS, ItemStack.EMPTY);
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            items.set(i, this.output.getItem(i));
        }
        ContainerHelper.saveAllItems(output.child(TAG_OUTPUT), items);
        output.putDouble(TAG_SPEED, rotor.speed());
        output.putDouble(TAG_PROGRESS, rotor.progress());
        output.putLong(TAG_ENERGY, core.stored());
        output.putLong(TAG_SAMPLES, samples);
        this.overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.input = input.read(TAG_INPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        NonNullList<ItemStack> items = NonNullList.withSize(OUTPUT_SLOTS, ItemStack.EMPTY);
        input.child(TAG_OUTPUT).ifPresent(tag -> ContainerHelper.loadAllItems(tag, items));
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            output.setItem(i, items.get(i));
        }
        rotor.set(input.getDoubleOr(TAG_SPEED, 0), input.getDoubleOr(TAG_PROGRESS, 0));
        this.overclock.load(input);
        core.setDrawPerTick(this.overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0));
        // The count is kept non-negative because it seeds every roll.
        samples = Math.max(0, input.getLongOr(TAG_SAMPLES, 0));
        // Loaded speed counts as already shown, so the first server tick syncs only if it changes.
        shownSpeed = rotor.speed();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client tag carries only the boost, the speed and the overclock state; items,
        // progress and energy stay on the server.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        this.overclock.saveBoost(output);
        output.putDouble(TAG_SPEED, rotor.speed());
        this.overclock.save(output);
        return output.buildResult();
    }

    // -- GeoEntity -----------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

}
