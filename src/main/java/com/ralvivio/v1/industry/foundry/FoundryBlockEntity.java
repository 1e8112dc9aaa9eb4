/*
 * Turns items that have a blasting recipe into their smelted results using grid energy, and keeps
 * a client-side picture of the pour and the mould wheel. Items enter the charge slot by hand or
 * through the combined port storage. Each server tick, the entity offers itself to the grid, then
 * runs up to the overclock's step count of melt steps. Each step pays energy through the core's
 * work method and uses a floor adapter that splits charge items and emits results into the output
 * slot, which is then pushed to the block in front of the output cell. A block update carries the
 * wheel, the running flag and the overclock to clients, whose tick eases the pool, drives the
 * stream and plays sounds and particles timed from the last turn.
 */
package com.ralvivio.v1.industry.foundry;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The foundry: charge is melted into a pool, cast on a turning mould wheel,
 * and the ingots leave through the output port. Runs on grid power.
 */
public class FoundryBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder {

    /** Energy drawn per tick at base speed. */
    public static final long DRAW = 10_000L;
    /** Per-tick easing of {@link #load} toward the running state. */
    public static final float LOAD_EASE = 0.05F;
    /** Shown pool eases this fast per tick toward the real one. */
    public static final double POOL_EASE = 0.15;
    /** Ember particles per tick where the stream lands. */
    public static final int EMBERS_PER_TICK = 2;
    /** Ticks a mould takes to slide one notch. */
    public static final int SLIDE_TICKS = 6;

    /**
     * Keys for both the save and the update tag. TAG_MOLD gets the slot index appended (mold_0 to
     * mold_7). TAG_RUNNING is written only by getUpdateTag, so loading a saved world reads running
     * as false.
     */
    private static final String TAG_CHARGE = "charge";
    private static final String TAG_OUTPUT = "output";
    private static final String TAG_POOL = "pool";
    private static final String TAG_MOLD = "mold_";
    private static final String TAG_PROGRESS = "progress";
    private static final String TAG_CAST_TIMER = "cast_timer";
    private static final String TAG_TURNS = "turns";
    private static final String TAG_EJECTED = "ejected";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_MADE = "made";
    private static final String TAG_RUNNING = "running";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Holds stored energy and the per-tick draw. It starts at DRAW and is reset to
     * overclock.draw(DRAW) on load and whenever the overclock changes.
     */
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();

    /**
     * Backing stacks for the two port storages. setStack replaces the field, so other code must
     * read these fields fresh rather than keep the reference.
     */
    private ItemStack charge = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;
    private final FoundryMelt<ItemStack> melt = new FoundryMelt<>();

    /** Whether the melt did work last tick. */
    private boolean running;
    /** Smoothed {@link #running}, 0 idle to 1 running. */
    private float load;
    /**
     * Running total of items emitted into the output, clamped to non-negative on load.
     */
    private long made;
    /**
     * When set through suppressDrop, preRemoveSideEffects leaves the block's own item out of the
     * drops; contents still drop.
     */
    private boolean dropSuppressed;

    /** Client-side pour stream. */
    private final FoundryStream stream = new FoundryStream();
    /** Last turn count seen on the client, to spot a new turn. */
    private long seenTurns = -1L;
    /** Client ticks since the last turn, capped at 1000. */
    private int sinceTurn = 1000;
    /** The shown pool eases toward the real one here. */
    private double shownPool;
    /**
     * The previous tick's shownPool, kept so shownPool(partialTick) can interpolate between ticks.
     */
    private double shownPoolBefore;

    // --- the machine's ports, as one storage --------------------------------

    /** Charge port: stock in, one at a time into the melt. */
    private final SingleStackStorage chargeStorage = new SingleStackStorage() {
        @Override protected ItemStack getStack() { return charge; }
        @Override protected void setStack(ItemStack stack) { charge = stack; }

        @Override
        protected int getCapacity(ItemVariant variant) {
            // Caps a stack at 32 or the item's default max, whichever is smaller: 64 gives 32, 16
            // gives 16.
            return Math.min(32, variant.getItem().getDefaultMaxStackSize());
        }

        @Override
        protected boolean canInsert(ItemVariant variant) {
            // Only a server level can run the recipe lookup, so on the client every insert is
            // refused; on the server only items with a blasting recipe go in.
            return level instanceof ServerLevel server && accepts(server, variant.toStack());
        }

        // Charge never leaves through the port; it goes only by melting, takeCharge or breaking
        // the block.
        @Override
        protected boolean canExtract(ItemVariant variant) { return false; }

        // Runs once per committed outer transaction, so a multi-item insert marks the entity dirty
        // once.
        @Override
        protected void onFinalCommit() { setChanged(); }
    };

    /** Output port: cast ingots out. */
    private final SingleStackStorage outputStorage = new SingleStackStorage() {
        @Override protected ItemStack getStack() { return output; }
        @Override protected void setStack(ItemStack stack) { output = stack; }

        // Nothing can be inserted into the output; it fills only through the floor's emit.
        @Override
        protected boolean canInsert(ItemVariant variant) { return false; }

        @Override
        protected void onFinalCommit() { setChanged(); }
    };

    /** The machine's ports: charge in, ingots out. */
    private final Storage<ItemVariant> ports =
            new CombinedStorage<>(List.of(chargeStorage, outputStorage));

    public FoundryBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.FOUNDRY, pos, state);
    }

    public Direction facing() {
        return getBlockState().getValue(FoundryBlock.FACING);
    }

    // --- views --------------------------------------------------------------

    public FoundryMelt<ItemStack> melt() { return melt; }
    public boolean running() { return running; }
    public float load() { return load; }
    public long made() { return made; }
    public long stored() { return core.stored(); }
    public ItemStack charge() { return charge; }
    public ItemStack output() { return output; }
    public Storage<ItemVariant> ports() { return ports; }
    public FoundryStream stream() { return stream; }
    public int sinceTurn() { return sinceTurn; }

    /** The pool, eased toward the true fill — for color and rise, never quantity. */
    public double shownPool(float partialTick) {
        // Linear blend between the last two eased values; before 2.0, now 3.0 and partialTick 0.5
        // give 2.5.
        return shownPoolBefore + (shownPool - shownPoolBefore) * partialTick;
    }

    // --- recipe gate ----------------------------------------------------------

    /** The blasting recipe for a stack, if any. */
    static Optional<RecipeHolder<BlastingRecipe>> blasting(
            ServerLevel level, ItemStack stack) {
        // An empty stack skips the recipe lookup and never matches.
        if (stack.isEmpty()) return Optional.empty();
        return level.recipeAccess().getRecipeFor(
                RecipeType.BLASTING, new SingleRecipeInput(stack), level);
    }

    /** The melt gate: only what has a blasting recipe goes in. */
    public boolean accepts(ServerLevel level, ItemStack stack) {
        return blasting(level, stack).isPresent();
    }

    /** Could one more make-unit of this go to the output port without destroying anything? */
    boolean outputTakes(ItemStack ingot) {
        // An empty output takes anything. Otherwise the item and components must match and the
        // counts must fit: 63 plus 1 in a 64-stack passes, 64 plus 1 fails.
        if (output.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(output, ingot)
                && output.getCount() + ingot.getCount() <= output.getMaxStackSize();
    }

    // --- the melt's seams ------------------------------------------------------

    private FoundryMelt.Floor<ItemStack> floor(ServerLevel server) {
        // A fresh adapter is built on each melt step, tying the melt to this entity's charge and
        // output slots for the given server level.
        return new FoundryMelt.Floor<>() {
            @Override
            public int nextCookTime() {
                // Reports the recipe's cooking time, raised to at least 1, so a recipe never
                // yields zero; 0 is returned only when the charge has no recipe or is empty.
                return blasting(server, charge)
                        .map(h -> Math.max(1, h.value().cookingTime()))
                        .orElse(0);
            }

            @Override
            public ItemStack melt() {
                // One item leaves the charge; its smelting result is returned.
                ItemStack one = charge.split(1);
                // split(1) shrinks the charge in place, so the saved state has changed.
                setChanged();
                // The recipe is looked up for the single split item, so the result comes from that
                // item even if the charge is now empty.
                return blasting(server, one)
                        .map(h -> h.value().assemble(new SingleRecipeInput(one)))
                        .orElse(ItemStack.EMPTY);
            }

            @Override
            public boolean outputTakes(ItemStack ingot) {
                // Empty means the recipe produced nothing: nothing to worry about.
                return ingot.isEmpty() || FoundryBlockEntity.this.outputTakes(ingot);
            }

            @Override
            public void emit(ItemStack ingot) {
                // Empty results are dropped silently. Otherwise the stack is copied into an empty
                // slot or added to a matching one, relying on outputTakes having passed first.
                if (ingot.isEmpty()) return;
                if (output.isEmpty()) output = ingot.copy();
                else output.grow(ingot.getCount());
                made += ingot.getCount();
            }
        };
    }

    // --- machine role ----------------------------------------------------------

    @Override public BlockPos gridPos() { return worldPosition; }
    /**
     * Grid demand and received energy go straight to the core.
     */
    @Override public long demand() { return core.demand(); }
    @Override public void receive(long joules) { core.receive(joules); }

    // --- the tick ---------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            FoundryBlockEntity be) {
        // The tick runs only on the server; clients use clientTick.
        if (!(level instanceof ServerLevel server)) return;
        GridService.offer(server, be);

        // Saves the previous running flag so a change can trigger a client update below.
        boolean was = be.running;
        boolean worked = false;
        boolean melted = false;
        boolean turned = false;
        boolean wanted = false;
        // Overclock runs several melt steps per tick; stop at the first that does no work.
        for (int n = be.overclock.steps(); n > 0; n--) {
            // Each step pays energy through core::work; its flags are OR-ed across steps so one
            // tick reports whether any step wanted work, melted or turned.
            FoundryMelt.Step step = be.melt.step(be.core::work, be.floor(server));
            wanted |= step.wanted();
            melted |= step.melted();
            turned |= step.turned();
            if (!step.worked()) break;
            worked = true;
        }
        // If no step wanted work, the core is told it is idle.
        if (!wanted) be.core.idle();
        be.running = worked;
        // Eases load 5% toward the target each tick: from 0 while running it goes 0.05, then
        // 0.0975.
        be.load += ((be.running ? 1F : 0F) - be.load) * LOAD_EASE;

        // Melts and turns change saved state.
        if (melted || turned) be.setChanged();

        // Runs every tick, even on idle ticks, so the output keeps draining.
        be.pushOutput(server);

        // Sends a client update only when the running flag flips or the wheel or pool changed,
        // keeping traffic down on steady ticks.
        if (be.running != was || melted || turned) {
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    // --- the overclock hook ----------------------------------------------------

    @Override public Overclock overclock() { return overclock; }
    @Override public long baseDraw() { return DRAW; }

    @Override
    public void overclockChanged() {
        // Recomputes the draw from the new overclock, then saves and syncs so the client sees the
        // change.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    Block.UPDATE_CLIENTS);
        }
    }

    // --- the client tick ---------------------------------------------------------

    public static void clientTick(Level level, BlockPos pos, BlockState state,
            FoundryBlockEntity be) {
        // sinceTurn is capped at 1000 so it cannot overflow while the wheel is idle.
        be.sinceTurn = Math.min(1000, be.sinceTurn + 1);
        // Equality means this fires once, four ticks after a turn. After a first sighting
        // sinceTurn starts at 1000, so joining a world replays no sound.
        if (be.sinceTurn == 4) be.settled(level);

        be.shownPoolBefore = be.shownPool;
        // Eases the shown pool 15% toward the real size: a real pool of 4 from 0 gives 0.6, then
        // 1.11.
        be.shownPool += (be.melt.poolSize() - be.shownPool) * POOL_EASE;

        be.stream.tick(be.pouring());
        // The client eases load the same way as the server, using the synced running flag.
        be.load += ((be.running ? 1F : 0F) - be.load) * LOAD_EASE;

        // Embers where the stream reaches the mould.
        if (be.stream.arrived()) be.embers(level);
        be.steam(level);
    }

    /**
     * Whether the pour stream shows: while running, with metal in the pool or
     * shortly after a turn that left mould 0 filled.
     */
    boolean pouring() {
        if (!running) return false;
        // The stream also shows for up to SLIDE_TICKS + 3 (9) ticks after a turn that left mould 0
        // filled, covering the pour into the mould that just arrived.
        return melt.poolSize() > 0 || (melt.mold(0) != null && sinceTurn < SLIDE_TICKS + 3);
    }

    /** Sounds played once a turn has settled. */
    private void settled(Level level) {
        RandomSource random = level.getRandom();
        if (melt.mold(0) != null) {
            // Pour sound at the melt surface of mould 0, with pitch 0.9 to 1.1.
            double[] at = pourWorld(FoundryGeometry.MOULD_FULL);
            level.playLocalSound(at[0], at[1], at[2], OukaSounds.FOUNDRY_POUR,
                    SoundSource.BLOCKS, 0.8F, 0.9F + random.nextFloat() * 0.2F, false);
        }
        if (melt.ejected() != null) {
            // The ejected ingot drops out of its mould.
            double[] c = FoundryGeometry.mouldCentre(4.0);
            double[] at = FoundryLayout.toWorld(worldPosition, facing(), c[0],
                    FoundryGeometry.MOULD_TOP, c[1]);
            level.playLocalSound(at[0], at[1], at[2], OukaSounds.FOUNDRY_INGOT,
                    SoundSource.BLOCKS, 0.7F, 0.9F + random.nextFloat() * 0.25F, false);
        }
    }

    /** The level point where the pour enters the mould. */
    public double[] pourWorld(double yPx) {
        // Mould 0 sits at POUR_DEG. Its foundry-space X/Z and the given pixel height are turned
        // into level coordinates by FoundryLayout.toWorld using the block's facing.
        double[] c = FoundryGeometry.mouldCentre(0);
        return FoundryLayout.toWorld(worldPosition, facing(), c[0], yPx, c[1]);
    }

    /** Sparks rising where the stream lands. */
    private void embers(Level level) {
        RandomSource random = level.getRandom();
        double[] at = pourWorld(FoundryGeometry.MOULD_FULL);
        for (int i = 0; i < EMBERS_PER_TICK; i++) {
            // Random horizontal direction at 0.02 to 0.07 per tick, with an upward speed of 0.04
            // to 0.12.
            double angle = random.nextDouble() * Math.PI * 2.0;
            double speed = 0.02 + random.nextDouble() * 0.05;
            level.addParticle(OukaParticles.WELD_SPARK,
                    at[0], at[1], at[2],
                    Math.cos(angle) * speed, 0.04 + random.nextDouble() * 0.08, Math.sin(angle) * speed);
        }
    }

    /** Steam off the freshly cast mould shortly after a turn. */
    private void steam(Level level) {
        // Steam only after at least one turn, within 10 ticks of it, and on about half of those
        // ticks.
        if (melt.turns() <= 0L || sinceTurn > 10 || level.getRandom().nextInt(2) != 0) return;
        // Finds mould 2's eased wheel position this tick and skips it while empty or once its heat
        // drops below 0.3.
        double shown = FoundryWheel.shownPosition(2, melt.turns(), sinceTurn, 0F);
        if (melt.mold(2) == null || FoundryWheel.heat(shown) < 0.3) return;
        double[] c = FoundryGeometry.mouldCentre(shown);
        // Puffs start half a pixel above the mould top, jittered up to 0.06 blocks each way
        // horizontally.
        double[] at = FoundryLayout.toWorld(worldPosition, facing(), c[0],
                FoundryGeometry.MOULD_TOP + 0.5, c[1]);
        RandomSource random = level.getRandom();
        level.addParticle(ParticleTypes.CLOUD,
                at[0] + (random.nextDouble() - 0.5) * 0.12, at[1],
                at[2] + (random.nextDouble() - 0.5) * 0.12,
                0.0, 0.03 + random.nextDouble() * 0.02, 0.0);
    }

    // --- automation: the output port pushes straight out ---------------------------

    private void pushOutput(ServerLevel server) {
        if (output.isEmpty()) return;
        Direction facing = facing();
        // The target is the block one step in front of the output cell, along the facing.
        BlockPos target = FoundryLayout.cell(worldPosition, facing, FoundryLayout.OUTPUT)
                .relative(facing);
        // Skips unloaded targets so pushing never forces a chunk load.
        if (!server.isLoaded(target)) return;
        Storage<ItemVariant> storage =
                ItemStorage.SIDED.find(server, target, facing.getOpposite());
        if (storage == null || !storage.supportsInsertion()) return;
        try (Transaction transaction = Transaction.openOuter()) {
            // Tries to move the whole output stack and commits only if something moved; otherwise
            // closing the transaction rolls it back.
            if (StorageUtil.move(outputStorage, storage, v -> true, output.getCount(),
                    transaction) > 0L) {
                transaction.commit();
            }
        }
    }

    // --- hand access (the block's use and break) ------------------------------------

    /** Hand-feeding a held stack, valid items only; returns how many went in. */
    int insertByHand(ServerLevel server, ItemStack held) {
        // Rejects empty or recipe-less stacks before opening a transaction.
        if (held.isEmpty() || !accepts(server, held)) return 0;
        try (Transaction transaction = Transaction.openOuter()) {
            // The insert is bounded by the slot's capacity. The count that went in is returned,
            // and the held stack itself is not changed here.
            long inserted = chargeStorage.insert(ItemVariant.of(held), held.getCount(), transaction);
            transaction.commit();
            return (int) inserted;
        }
    }

    /** Hand-taking the output. */
    ItemStack takeOutput() {
        // Hands over the stored stack itself and empties the slot, marking the entity dirty only
        // if something was taken.
        ItemStack out = output;
        output = ItemStack.EMPTY;
        if (!out.isEmpty()) setChanged();
        return out;
    }

    /** Hand-taking the charge. */
    List<ItemStack> takeCharge() {
        if (charge.isEmpty()) return List.of();
        ItemStack out = charge;
        charge = ItemStack.EMPTY;
        setChanged();
        return List.of(out);
    }

    /** Charge, state and stored energy. */
    Component status(ServerLevel server) {
        // Names the charge and its count, or reports an empty charge.
        Component what = charge.isEmpty()
                ? Component.translatable("ouka.foundry.status.empty")
                : Component.translatable("ouka.foundry.status.charge", charge.getCount(),
                charge.getHoverName());
        // A cast ingot the output can't take blocks the machine.
        ItemStack next = melt.mold(3);
        String state;
        // Checks run in order: running, then blocked, then empty (idle), then unpowered when
        // stored energy is below the base DRAW, and idle otherwise.
        if (running) {
            state = "ouka.foundry.state.running";
        } else if (next != null && !outputTakes(next)) {
            state = "ouka.foundry.state.blocked";
        } else if (charge.isEmpty() && melt.poolSize() == 0 && !melt.holding()) {
            state = "ouka.foundry.state.idle";
        } else if (core.stored() < DRAW) {
            state = "ouka.foundry.state.unpowered";
        } else {
            state = "ouka.foundry.state.idle";
        }
        return Component.translatable("ouka.foundry.status", what, Component.translatable(state),
                EnergyFormat.joules(core.stored()));
    }

    void suppressDrop() { dropSuppressed = true; }

    ItemStack toItem() {
        return new ItemStack(getBlockState().getBlock().asItem());
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops happen only on the server.
        if (!(level instanceof ServerLevel server)) return;
        List<ItemStack> drops = new ArrayList<>();
        if (!dropSuppressed) drops.add(toItem());
        drops.add(charge);
        drops.add(output);
        // Everything in the pool and every filled mould of the eight drops as items.
        for (ItemStack molten : melt.pool()) drops.add(molten);
        for (int k = 0; k < 8; k++) {
            if (melt.mold(k) != null) drops.add(melt.mold(k));
        }
        for (ItemStack stack : drops) {
            // Empty charge or output stacks are skipped.
            if (!stack.isEmpty()) Block.popResource(server, pos, stack);
        }
        // Clearing the slots and the melt keeps the contents from dropping a second time. The turn
        // count is passed back unchanged.
        charge = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
        melt.restore(List.of(), new ItemStack[0], 0, 0, melt.turns(), null);
    }

    // --- save --------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store(TAG_CHARGE, ItemStack.OPTIONAL_CODEC, charge);
        output.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC, this.output);
        // Pool, moulds, turns and the ejected ingot are written by saveMelt, which getUpdateTag
        // also uses.
        saveMelt(output);
        output.putInt(TAG_PROGRESS, melt.progress());
        output.putInt(TAG_CAST_TIMER, melt.castTimer());
        output.putLong(TAG_ENERGY, core.stored());
        output.putLong(TAG_MADE, made);
        overclock.save(output);
    }

    private void saveMelt(ValueOutput output) {
        // Copies the pool into a list so the list codec can encode it.
        List<ItemStack> pool = new ArrayList<>();
        for (ItemStack molten : melt.pool()) pool.add(molten);
        output.store(TAG_POOL, ItemStack.OPTIONAL_CODEC.listOf(), pool);
        for (int k = 0; k < 8; k++) {
            ItemStack in = melt.mold(k);
            // Only filled moulds are written; a missing key reads back as an empty mould (null).
            if (in != null) output.store(TAG_MOLD + k, ItemStack.OPTIONAL_CODEC, in);
        }
        output.putLong(TAG_TURNS, melt.turns());
        if (melt.ejected() != null) {
            // Written only when an ejected ingot exists; otherwise the key is absent and loads as
            // null.
            output.store(TAG_EJECTED, ItemStack.OPTIONAL_CODEC, melt.ejected());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys read as empty stacks. This is also the case for update tags, which carry no
        // charge or output.
        charge = input.read(TAG_CHARGE, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        output = input.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);

        // Empty entries are dropped and at most 8 pool stacks are kept.
        List<ItemStack> pool = input.read(TAG_POOL, ItemStack.OPTIONAL_CODEC.listOf())
                .orElse(List.of()).stream().filter(s -> !s.isEmpty())
                .limit(8L).toList();
        ItemStack[] molds = new ItemStack[8];
        for (int k = 0; k < 8; k++) {
            // Missing or empty mould entries become null, the melt's marker for an empty mould.
            molds[k] = input.read(TAG_MOLD + k, ItemStack.OPTIONAL_CODEC)
                    .filter(s -> !s.isEmpty()).orElse(null);
        }
        // A negative turn count from a corrupt save reads as 0.
        long turns = Math.max(0L, input.getLongOr(TAG_TURNS, 0L));
        ItemStack ejected = input.read(TAG_EJECTED, ItemStack.OPTIONAL_CODEC)
                .filter(s -> !s.isEmpty()).orElse(null);
        melt.restore(pool, molds, input.getIntOr(TAG_PROGRESS, 0),
                input.getIntOr(TAG_CAST_TIMER, 0), turns, ejected);

        // The overclock must load before the draw is computed from it.
        overclock.load(input);
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        // Clamps a negative count to 0.
        made = Math.max(0L, input.getLongOr(TAG_MADE, 0L));
        // Absent in saves, so it reads false there; only update tags carry it.
        running = input.getBooleanOr(TAG_RUNNING, false);

        // On the client a changed turn count restarts sinceTurn; the first
        // sighting counts as long settled.
        if (level != null && level.isClientSide() && turns != seenTurns) {
            // The first sighting (seenTurns still -1) sets sinceTurn to 1000 so no turn effects
            // play; any later change restarts the count at 0.
            sinceTurn = seenTurns < 0L ? 1000 : 0;
            seenTurns = turns;
        }
    }

    // --- sync -----------------------------------------------------------------------

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client gets the wheel, the running flag and the overclock; the boost goes first.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        overclock.saveBoost(output);
        // The update tag has no charge, output, energy or progress, so on the client those fields
        // read as their defaults.
        saveMelt(output);
        output.putBoolean(TAG_RUNNING, running);
        overclock.save(output);
        return output.buildResult();
    }

    // --- animation ---------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
