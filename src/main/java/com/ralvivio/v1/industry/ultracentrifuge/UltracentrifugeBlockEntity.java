/*
 * Runs a powered centrifuge that turns one input stack into randomly rolled outputs in eight
 * slots. Each server tick offers the machine to the energy grid. Then, for every overclock step,
 * it looks up a centrifuging recipe, checks that all its outputs fit, draws power through the
 * machine core and advances the rotor; a finished batch consumes one input item and rolls the
 * outputs. Outputs are then pushed into storage below, and the rotor speed is sent to clients only
 * when it starts, stops or moves by the sync step. Clients turn that synced speed into a blade
 * angle for rendering.
 */
package com.ralvivio.v1.industry.ultracentrifuge;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaRecipes;
import com.ralvivio.v1.industry.centrifuge.CentrifugeRecipe;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.base.SingleStackStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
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

public class UltracentrifugeBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<BlockPos> {
    /**
     * Phase codes returned by phase() and carried to the menu as a data slot.
     */
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_SPINNING_UP = 1;
    public static final int PHASE_SEPARATING = 2;

    /** Energy drawn per tick while working. */
    public static final long DRAW = UltracentrifugeTuning.DRAW;

    /** Number of output slots. */
    public static final int OUTPUT_SLOTS = UltracentrifugeTuning.OUTPUT_SLOTS;

    /** Smallest speed change that is sent to clients. */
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
    private final UltracentrifugeRotor rotor = new UltracentrifugeRotor();

    /**
     * The single input stack, shared by the input item storage, the menu's input slot and the
     * per-step recipe lookup; it is reset to ItemStack.EMPTY once used up.
     */
    private ItemStack input = ItemStack.EMPTY;

    /** Marks the block entity changed whenever the outputs change. */
    private final SimpleContainer output = new SimpleContainer(OUTPUT_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Passes slot changes on to the block entity so the outputs are saved; changes made
            // through the container alone would otherwise not mark the block entity changed.
            UltracentrifugeBlockEntity.this.setChanged();
        }
    };
    /**
     * Count of finished samples; it seeds each roll through sampleRandom and is saved, so rolls
     * continue in sequence after a reload.
     */
    private long samples;
    /** What the client last heard about the speed — the sync threshold's baseline. */
    private double shownSpeed = -1;
    /**
     * Client-side blade angles in degrees; clientTick copies angle into previousAngle before
     * advancing angle, and renderAngle blends between the two.
     */
    private double angle, previousAngle;

    /**
     * Item-transfer view of the input stack. Automation may insert only on the server and only
     * items with a centrifuging recipe, and may never extract; a committed transaction marks the
     * block entity changed.
     */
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
            return level instanceof ServerLevel server && separates(server, variant.toStack());
        }

        @Override
        protected boolean canExtract(ItemVariant variant) {
            return false;
        }

        @Override
        protected void onFinalCommit() {
            setChanged();
        }
    };
    /**
     * Extract-only view over all output slots; it is the bottom-face port and also the source that
     * pushOutput drains.
     */
    private final Storage<ItemVariant> outputStorage = FilteringStorage
            .extractOnlyOf(ContainerStorage.of(output, null));
    private final Storage<ItemVariant> inputPort = inputStorage;

    public UltracentrifugeBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.ULTRACENTRIFUGE, pos, state);
    }

    public double speed() {
        // Clients read the last synced speed, clamped at zero because shownSpeed starts at -1
        // before any sync; the server reads the rotor directly.
        return level != null && level.isClientSide() ? Math.max(0, shownSpeed) : rotor.speed();
    }

    public double progress() {
        return rotor.progress();
    }

    public int phase() {
        // Example: a loaded machine at speed 0.85 is separating, and at 0.5 it is spinning up; an
        // empty machine still coasting at 0.3 also reports spinning up and only turns idle below
        // 0.01.
        double sp = speed();
        if (!input.isEmpty() && sp >= UltracentrifugeTuning.SEPARATE_AT)
            return PHASE_SEPARATING;
        if (!input.isEmpty() || sp >= 0.01)
            return PHASE_SPINNING_UP;
        return PHASE_IDLE;
    }

    /** Fills the energy buffer. */
    public void precharge() {
        // Fills the buffer directly rather than through the grid's receive path.
        core.setStored(core.capacity());
        setChanged();
    }

    public void setInput(ItemStack stack) {
        // Takes the stack as given, with no recipe check, so callers decide what is valid.
        input = stack;
        setChanged();
    }


    public long samples() {
        return samples;
    }

    public ItemStack input() {
        return input;
    }

    /** Backs {@link UltracentrifugeMenu}'s output slots. */
    public SimpleContainer output() {
        return output;
    }

    public long stored() {
        return core.stored();
    }

    public Storage<ItemVariant> inputPort() {
        return inputPort;
    }

    public Storage<ItemVariant> outputPort() {
        return outputStorage;
    }

    /** Interpolated blade angle in degrees for the renderer. */
    public double renderAngle(float partialTick) {
        return previousAngle + (angle - previousAngle) * partialTick;
    }

    /**
     * An empty stack returns no recipe without querying the recipe manager.
     */
    static Optional<RecipeHolder<CentrifugeRecipe>> recipeFor(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty())
            return Optional.empty();
        return level.recipeAccess().getRecipeFor(OukaRecipes.CENTRIFUGING, new SingleRecipeInput(stack), level);
    }

    public boolean separates(ServerLevel level, ItemStack stack) {
        return recipeFor(level, stack).isPresent();
    }

    /** Whether every output of the recipe fits into the output slots at once. */
    boolean outputTakesAll(CentrifugeRecipe recipe) {
        // Dry run on copies of the current slots, so the real container is untouched. Every recipe
        // output is added at full count regardless of its chance, so a batch runs only when even
        // the case where every roll succeeds fits; addItem returns what did not fit, and any
        // leftover fails the check.
        SimpleContainer trial = new SimpleContainer(OUTPUT_SLOTS);
        for (int i = 0; i < OUTPUT_SLOTS; i++)
            trial.setItem(i, output.getItem(i).copy());
        for (CentrifugeRecipe.Output out : recipe.outputs())
            if (!trial.addItem(out.result().create()).isEmpty())
                return false;
        return true;
    }

    /** Deterministic random source for one sample at one position. */
    public static RandomSource sampleRandom(BlockPos pos, long sample) {
        // Seeds from the packed block position and the sample index, each scaled by a fixed
        // constant, so the same position and sample always give the same rolls.
        return RandomSource.create(pos.asLong() * -7046029254386353131L + sample * -4658895280553007687L);
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    /**
     * Grid hooks delegate to the machine core, which holds the energy buffer and reports how much
     * it wants.
     */
    @Override
    public long demand() {
        return core.demand();
    }

    @Override
    public void receive(long joules) {
        core.receive(joules);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, UltracentrifugeBlockEntity centrifuge) {
        // Only the server simulates; clients run clientTick instead.
        if (!(level instanceof ServerLevel server))
            return;
        // Offers the machine to the grid service each tick, before the rotor steps run.
        GridService.offer(server, centrifuge);

        /* Overclock runs several rotor steps per tick. */
        for (int n = centrifuge.overclock.steps(); n > 0; n--) {
            // The recipe and fit check are redone on each step, because an earlier step may have
            // used the last input item or filled the output slots.
            Optional<RecipeHolder<CentrifugeRecipe>> recipe = recipeFor(server, centrifuge.input);
            boolean loaded = recipe.isPresent()
                    && centrifuge.outputTakesAll(recipe.get().value());
            // Power is drawn only when there is a runnable load; otherwise the core idles and the
            // rotor gets no drive, so it coasts down under drag and friction.
            boolean powered = loaded ? centrifuge.core.work() : idle(centrifuge.core);
            // rotor.tick returns true only when hasSpace was true, and loaded implies a recipe, so
            // recipe.get() always has a value here.
            if (centrifuge.rotor.tick(powered, loaded))
                centrifuge.separate(pos, recipe.get().value());
        }
        // Marked changed every tick, since speed, progress and stored energy shift while running.
        centrifuge.setChanged();
        centrifuge.pushOutput(server);

        double speed = centrifuge.rotor.speed();
        // Worked numbers: with shownSpeed at 0.50, a rotor at 0.515 is not sent but one at 0.53
        // is. A drop from 0.01 to 0 is sent despite the tiny change because it crosses zero, so
        // clients see the rotor stop. A freshly placed machine starts with shownSpeed at -1, so
        // its first tick always sends an update.
        boolean startStop = (speed > 0) != (centrifuge.shownSpeed > 0);
        if (startStop || Math.abs(speed - centrifuge.shownSpeed) >= SYNC_STEP) {
            centrifuge.shownSpeed = speed;
            // Records the new baseline that later ticks compare against.
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private static boolean idle(MachineCore core) {
        // Idles the core and reports no power, so serverTick can choose between work() and idling
        // in one expression.
        core.idle();
        return false;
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
        // Recomputes the per-tick draw for the new overclock, then pushes a block update so
        // clients receive the overclock that clientTick uses for blade speed.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        if (level instanceof ServerLevel server)
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, UltracentrifugeBlockEntity centrifuge) {
        centrifuge.previousAngle = centrifuge.angle;
        // Example: a synced speed of 0.5 with an overclock speed of 1 advances the blade 27
        // degrees per tick.
        centrifuge.angle += Math.max(0, centrifuge.shownSpeed)
            * UltracentrifugeTuning.DEGREES_PER_TICK_AT_FULL_SPEED
            * centrifuge.overclock.speed();
        // Both angles are shifted together so the interpolation never sweeps backwards: a previous
        // angle of 350 and a current one of 364 become -10 and 4, and a half-tick blend gives -3,
        // the same as 357.
        if (centrifuge.angle >= 360) {
            centrifuge.angle -= 360;
            centrifuge.previousAngle -= 360;
        }
    }

    /** Consumes one input item and rolls each recipe output. */
    private void separate(BlockPos pos, CentrifugeRecipe recipe) {
        // The stack is shrunk in place; an emptied stack is swapped for the shared EMPTY constant.
        input.shrink(1);
        if (input.isEmpty())
            input = ItemStack.EMPTY;

        // Every output takes its own roll from one sample-seeded source, in recipe order, so
        // reordering the outputs changes which roll each one gets.
        RandomSource random = sampleRandom(pos, samples);
        for (CentrifugeRecipe.Output out : recipe.outputs()) {
            if (UltracentrifugeYield.comesOut(out.chance(), random.nextFloat()))
                output.addItem(out.result().create());
        }
        // Advanced after rolling, so the next sample draws from a new seed.
        samples++;
    }

    /**
     * Pushes into the storage on the top face of the block below. It does nothing while the
     * outputs are empty, the target is unloaded, or the target has no storage that accepts
     * insertion.
     */
    private void pushOutput(ServerLevel server) {
        if (output.isEmpty())
            return;
        BlockPos target = worldPosition.below();
        if (!server.isLoaded(target))
            return;
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(server, target, Direction.UP);
        if (storage == null || !storage.supportsInsertion())
            return;

        try (Transaction transaction = Transaction.openOuter()) {
            // Moves as much as fits from all output slots; the transaction commits only if
            // something moved, and otherwise closing it aborts.
            if (StorageUtil.move(outputStorage, storage, variant -> true, Long.MAX_VALUE, transaction) > 0)
                transaction.commit();
        }
    }

    /**
     * Returns how many of the held items went into the input, or 0 for an empty or non-separable
     * stack. The insert goes through inputStorage's own checks and capacity in one committed
     * transaction; the held stack itself is not changed here.
     */
    int insertByHand(ServerLevel server, ItemStack held) {
        if (held.isEmpty() || !separates(server, held))
            return 0;
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = inputStorage.insert(ItemVariant.of(held), held.getCount(), transaction);
            transaction.commit();
            return (int) inserted;
        }
    }

    /**
     * removeItemNoUpdate empties each slot without firing the container's setChanged hook, so the
     * block entity is marked changed once here, and only if anything was taken.
     */
    List<ItemStack> takeOutput() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            ItemStack stack = output.removeItemNoUpdate(i);
            if (!stack.isEmpty())
                out.add(stack);
        }
        if (!out.isEmpty())
            setChanged();
        return out;
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        // Sent along when the screen opens, as the menu's opening data.
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.ouka.ultracentrifuge");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return UltracentrifugeMenu.server(containerId, inventory, this);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel server))
            return;
        List<ItemStack> all = new ArrayList<>();
        all.add(input);
        for (int i = 0; i < OUTPUT_SLOTS; i++)
            all.add(output.getItem(i));
        for (ItemStack stack : all)
            if (!stack.isEmpty())
                Block.popResource(server, pos, stack.copy());
        input = ItemStack.EMPTY;
        output.clearContent();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The parameter shadows the output field, so the container is reached as this.output
        // below.
        output.store(TAG_INPUT, ItemStack.OPTIONAL_CODEC, input);

        // Output slots are saved as an item list under the TAG_OUTPUT child.
        NonNullList<ItemStack> items = NonNullList.withSize(OUTPUT_SLOTS, ItemStack.EMPTY);
        for (int i = 0; i < OUTPUT_SLOTS; i++)
            items.set(i, this.output.getItem(i));
        ContainerHelper.saveAllItems(output.child(TAG_OUTPUT), items);

        // Rotor state, stored energy and the sample count are saved, so a reload resumes mid-batch
        // with the same roll sequence.
        output.putDouble(TAG_SPEED, rotor.speed());
        output.putDouble(TAG_PROGRESS, rotor.progress());
        output.putLong(TAG_ENERGY, core.stored());
        output.putLong(TAG_SAMPLES, samples);
        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Here the parameter shadows the input field; a missing tag yields an empty input.
        this.input = input.read(TAG_INPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);

        NonNullList<ItemStack> items = NonNullList.withSize(OUTPUT_SLOTS, ItemStack.EMPTY);
        input.child(TAG_OUTPUT).ifPresent(child -> ContainerHelper.loadAllItems(child, items));
        for (int i = 0; i < OUTPUT_SLOTS; i++)
            output.setItem(i, items.get(i));

        // rotor.set clamps speed to 0..1 and progress to 0..BATCH, so out-of-range saved values
        // cannot leak in.
        rotor.set(input.getDoubleOr(TAG_SPEED, 0), input.getDoubleOr(TAG_PROGRESS, 0));
        overclock.load(input);
        // Must follow overclock.load, because the draw depends on the loaded overclock.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        // Negative saved counts are clamped to 0.
        samples = Math.max(0, input.getLongOr(TAG_SAMPLES, 0L));
        // Aligns the sync baseline with the loaded speed so the server does not resend at once; on
        // clients, this is also how a synced speed reaches shownSpeed.
        shownSpeed = rotor.speed();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client sync tag carries only the speed and overclock data, not the items, progress
        // or energy.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        overclock.saveBoost(output);
        output.putDouble(TAG_SPEED, rotor.speed());
        overclock.save(output);
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
