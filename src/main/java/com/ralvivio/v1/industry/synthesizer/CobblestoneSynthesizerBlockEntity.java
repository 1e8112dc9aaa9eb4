package com.ralvivio.v1.industry.synthesizer;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.gear.DismantleCapture;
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
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleVariantStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The cobblestone synthesizer: a lava tank and a water tank, a product buffer, and a powered work
 * loop that turns full tanks into the selected mode's products.
 *
 * <p>Products are pushed into the inventory in front of the machine. The tanks are carried into
 * the dropped item through the {@link DismantleCapture} component route and restored in
 * {@link #applyImplicitComponents}.
 */
public class CobblestoneSynthesizerBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<BlockPos> {

    /** Energy drawn per work tick. */
    public static final long DRAW = 3_000L;

    /** Size of the product buffer. */
    public static final int OUTPUT_SLOTS = 9;

    /** Most items pushed to the front neighbour per tick. */
    public static final long PUSH_PER_TICK = 64L;

    /** Minimum ticks between hiss sounds. */
    public static final int HISS_GAP = 40;

    /** Capacity of each tank: one bucket, in droplets. */
    public static final long TANK = 81_000L;

    /** Droplets per millibucket. */
    public static final long DROPLETS_PER_MB = 81L;

    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.cobblestone_synthesizer.idle");
    public static final RawAnimation WORKING = RawAnimation.begin().thenLoop("animation.cobblestone_synthesizer.working");

    private static final String TAG_OUTPUT = "output";
    private static final String TAG_LAVA = "lava";
    private static final String TAG_WATER = "water";
    private static final String TAG_MODE = "mode";
    private static final String TAG_PROGRESS = "progress";
    private static final String TAG_CYCLES = "cycles";
    private static final String TAG_MADE = "made";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_STATE = "state";

    /**
     * Lazy per-instance cache for the rendered model's animation state; client-side only in
     * effect, never saved.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Created with the base draw; loadAdditional and overclockChanged replace it with the
     * overclocked draw, so a newly placed machine runs at the base rate until one of them runs.
     */
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();

    /** The product buffer; changes mark the block entity dirty. */
    private final SimpleContainer output = new SimpleContainer(OUTPUT_SLOTS) {
        @Override
        public void setChanged() {
            // Both calls are needed: the container's own change hook, then the block entity's so
            // the chunk is saved with the new buffer contents.
            super.setChanged();
            CobblestoneSynthesizerBlockEntity.this.setChanged();
        }
    };

    /** Extract-only view of the product buffer. */
    private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> outputPort =
            FilteringStorage.extractOnlyOf(ContainerStorage.of(output, null));

    /**
     * Each tank accepts only its own fluid, so the combined port routes lava to one and water to
     * the other.
     */
    private final Tank lava = new Tank(Fluids.LAVA);
    private final Tank water = new Tank(Fluids.WATER);

    /** Both tanks behind one fluid port. */
    private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<FluidVariant> fluidPort =
            new CombinedStorage<>(List.of(lava, water));

    /** Resume state for the item mover; not persisted. */
    private final ItemMover.Memory memory = new ItemMover.Memory();

    /** Cached lookup of the storage in front of the machine. */
    private @Nullable StorageFace<ItemVariant> frontFace;

    private SynthesizerMode mode = SynthesizerMode.COBBLE;

    /** 0..{@link SynthesizerMode#period} - 1. */
    private int progress;

    /** Cycles completed; seeds the ore mode's bonus rolls (see {@link #products}). */
    private long cycles;

    /** Items made over the machine's life. */
    private long made;

    /** Game time of the last hiss, for {@link #HISS_GAP}. Not persisted. */
    private long lastHiss = Long.MIN_VALUE;

    /**
     * Saved by saveAdditional only through getUpdateTag, and read back with NO_FLUID as the
     * default, so a fresh world load shows NO_FLUID until the first tick sets the real state.
     */
    private SynthesizerState state = SynthesizerState.NO_FLUID;

    /** Something changed that has not been sent to the client yet; flushed once per tick. */
    private boolean dirty;

    public CobblestoneSynthesizerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.COBBLESTONE_SYNTHESIZER, pos, state);
    }

    /**
     * A single-fluid tank that only accepts its own fluid and cannot be drained from outside.
     */
    final class Tank extends SingleVariantStorage<FluidVariant> {
        private final Fluid fluid;

        Tank(Fluid fluid) {
            this.fluid = fluid;
        }

        @Override
        protected FluidVariant getBlankVariant() {
            return FluidVariant.blank();
        }

        @Override
        protected long getCapacity(FluidVariant variant) {
            return TANK;
        }

        @Override
        protected boolean canInsert(FluidVariant variant) {
            return variant.isOf(fluid);
        }

        @Override
        protected boolean canExtract(FluidVariant variant) {
            return false;
        }

        @Override
        protected void onFinalCommit() {
            // Runs only after the outer transaction commits, so simulated or aborted inserts
            // neither save nor resend the tank levels.
            CobblestoneSynthesizerBlockEntity.this.setChanged();
            CobblestoneSynthesizerBlockEntity.this.dirty = true;
        }

        /** Sets the amount directly, clamped to the capacity. */
        void load(long droplets) {
            // Saved or carried amounts above one bucket are cut to 81,000 droplets and negatives
            // to zero.
            this.amount = Math.clamp(droplets, 0L, TANK);
            // Variant and amount are kept consistent: an empty tank holds the blank variant, so a
            // later insert of either fluid is checked only against canInsert.
            this.variant = this.amount > 0L ? FluidVariant.of(this.fluid) : FluidVariant.blank();
        }
    }

    public Direction facing() {
        return getBlockState().getValue(CobblestoneSynthesizerBlock.FACING);
    }

    public SynthesizerMode mode() {
        return mode;
    }

    public SynthesizerState state() {
        return state;
    }

    public SimpleContainer output() {
        return output;
    }

    public net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> outputPort() {
        return outputPort;
    }

    public net.fabricmc.fabric.api.transfer.v1.storage.Storage<FluidVariant> fluidPort() {
        return fluidPort;
    }

    public long lava() {
        return lava.amount;
    }

    public long water() {
        return water.amount;
    }

    public int progress() {
        return progress;
    }

    public long cycles() {
        return cycles;
    }

    public long made() {
        return made;
    }

    public long stored() {
        return core.stored();
    }

    public long capacity() {
        return core.capacity();
    }

    /** Switches the mode and restarts the progress count. */
    public void setMode(SynthesizerMode next) {
        if (next == null || next == mode) {
            return;
        }
        mode = next;
        // Mode switching also avoids a stale value of progress at or above the new mode's period.
        progress = 0; // the previous mode's progress must not count toward the new one
        setChanged();
        dirty = true;
        sync();
    }

    private void sync() {
        if (level instanceof ServerLevel server && !isRemoved()) {
            // UPDATE_CLIENTS sends the change to clients without a neighbour block update.
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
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

    public static void serverTick(Level level, BlockPos pos, BlockState state, CobblestoneSynthesizerBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // Order per tick: offer demand to the grid, push the buffer out first so space is freed,
        // then work, then send at most one client update.
        GridService.offer(server, be);
        be.pushOutput(server);
        be.work(server);
        // Cleared before sending, so changes made during the send are picked up next tick.
        if (be.dirty) {
            be.dirty = false;
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Both tanks are full — the condition for working. */
    boolean hasFluids() {
        // Work needs both tanks completely full; a tank at 80,999 droplets stops the machine.
        return lava.amount >= TANK && water.amount >= TANK;
    }

    /**
     * The message for a refused fill: the tank is full, or how many millibuckets still fit.
     * A null or non-lava fluid reports on the water tank.
     */
    public Component refusal(@Nullable Fluid fluid) {
        Tank tank = (fluid != null && fluid.isSame(Fluids.LAVA)) ? lava : water;
        // Reports whole millibuckets, rounding down: 40,500 droplets of room gives 500 mB.
        long room = TANK - tank.amount;
        return room <= 0L
                ? Component.translatable("ouka.cobblestone_synthesizer.tank_full")
                : Component.translatable(
                        "ouka.cobblestone_synthesizer.tank_partial", room / DROPLETS_PER_MB);
    }

    /**
     * Runs one work step per overclock step. Each step first checks that the next cycle's products
     * fit, then draws power, then advances progress; a completed period produces.
     */
    private void work(ServerLevel level) {
        if (!hasFluids()) {
            // Progress is kept; it resumes once the tanks are full again.
            core.idle();
            // Lack of fluid is checked before space or power, so it is the state shown when
            // several conditions fail.
            setState(SynthesizerState.NO_FLUID);
            return;
        }
        boolean worked = false;
        for (int step = overclock.steps(); step > 0; step--) {
            // Checked per step because several steps in one tick can fill the buffer.
            List<ItemStack> next = products(cycles);
            // A cycle is refused unless all its products fit at once, so a partial ore-sand result
            // is never produced.
            if (!fits(output, next)) {
                core.idle();
                setState(SynthesizerState.FULL);
                return;
            }
            // A failed draw leaves progress unchanged; steps already taken this tick are kept.
            if (!core.work()) {
                setState(SynthesizerState.UNPOWERED);
                return;
            }
            worked = true;
            progress++;
            if (progress >= mode.period()) {
                progress = 0;
                produce(level, next);
            }
        }
        if (worked) {
            setState(SynthesizerState.WORKING);
        } else {
            // Reached only when overclock.steps() is zero or less, since any taken step either
            // works or returns.
            core.idle();
        }
    }

    private void produce(ServerLevel level, List<ItemStack> products) {
        for (ItemStack product : products) {
            // addItem merges into existing stacks where it can.
            output.addItem(product.copy());
        }
        // Advanced after the products are stored, so the next bonus roll uses the next cycle
        // number.
        cycles++;
        for (ItemStack product : products) {
            made += product.getCount();
        }
        setChanged();

        // At most one hiss per HISS_GAP ticks.
        long now = level.getGameTime();
        // With HISS_GAP 40, cycles finishing at ticks 100 and 120 give one hiss; one at 140 or
        // later gives another.
        if (SoundGap.due(lastHiss, now, HISS_GAP)) {
            lastHiss = now;
            // Pitch is spread evenly over 0.9 to 1.1.
            level.playSound(null, worldPosition, OukaSounds.SYNTHESIZER_HISS, SoundSource.BLOCKS,
                    0.5F, 0.9F + 0.2F * level.getRandom().nextFloat());
        }
    }

    /**
     * The products of cycle {@code cycle}. The ore mode's dust bonus depends only on the position
     * and the cycle number, so no random state needs to be saved.
     */
    List<ItemStack> products(long cycle) {
        List<ItemStack> out = new ArrayList<>(3);
        switch (mode) {
            case COBBLE -> out.add(new ItemStack(Items.COBBLESTONE));
            case GRAVEL -> out.add(new ItemStack(Items.GRAVEL));
            case SAND -> out.add(new ItemStack(Items.SAND));
            case CLAY -> out.add(new ItemStack(Items.CLAY));
            case ORE_SAND -> {
                // Sand every cycle, plus a separate roll for each dust.
                out.add(new ItemStack(Items.SAND));
                // The roll uses the block position and cycle number, so the same machine always
                // gives the same dusts for a given cycle, and so fits checks exactly what produce
                // will add.
                SynthesizerYield.Bonus bonus = SynthesizerYield.bonus(worldPosition.asLong(), cycle);
                if (bonus.iron()) {
                    out.add(new ItemStack(OukaItems.IRON_DUST));
                }
                if (bonus.gold()) {
                    out.add(new ItemStack(OukaItems.GOLD_DUST));
                }
            }
        }
        return out;
    }

    /** Whether all the given stacks would fit into {@code into} together, tried on a copy. */
    static boolean fits(SimpleContainer into, List<ItemStack> stacks) {
        // The check works on copies so the real buffer and the given stacks are never changed.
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

    /** Pushes products into the storage in front of the machine. */
    private void pushOutput(ServerLevel level) {
        if (output.isEmpty()) {
            return;
        }
        Direction facing = facing();
        BlockPos front = worldPosition.relative(facing);
        // Lookup is rebuilt only when the front position or side differs, for example after the
        // block turns.
        if (frontFace == null || !frontFace.is(front, facing.getOpposite())) {
            frontFace = ItemMover.face(front, facing.getOpposite());
        }
        var into = frontFace.find(level, false);
        if (into == null || !into.supportsInsertion()) {
            return; // nothing in front that accepts items
        }
        // The transaction is closed without commit if nothing moved, which aborts any partial
        // changes.
        try (Transaction transaction = Transaction.openOuter()) {
            // Everything qualifies: the buffer only ever holds this machine's products.
            if (ItemMover.move(outputPort, into, variant -> true, PUSH_PER_TICK, transaction, memory) > 0L) {
                transaction.commit();
            }
        }
    }

    private void setState(SynthesizerState next) {
        if (next != state) {
            state = next;
            dirty = true;
        }
    }

    /** Steam rising from the top of the machine while it works. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, CobblestoneSynthesizerBlockEntity be) {
        // Particles appear on about 35% of working ticks.
        if (be.state != SynthesizerState.WORKING || level.getRandom().nextFloat() > 0.35f) {
            return;
        }
        double spread = 0.2;
        level.addParticle(OukaParticles.STEAM,
                pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * spread,
                pos.getY() + 1.02,
                pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * spread,
                0.0, 0.06, 0.0);
    }

    @Override
    public Overclock overclock() {
        return overclock;
    }

    @Override
    public long baseDraw() {
        return DRAW;
    }

    /** Recomputes the draw after the overclock changes. */
    @Override
    public void overclockChanged() {
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        sync();
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.cobblestone_synthesizer");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return SynthesizerMenu.server(containerId, playerInventory, this);
    }

    /** One status line: state, mode, items made, tank levels in mB and stored energy. */
    public Component status() {
        return Component.translatable("ouka.cobblestone_synthesizer.status",
                Component.translatable(state.key()),
                Component.translatable(mode.key()),
                made,
                lava.amount / DROPLETS_PER_MB,
                water.amount / DROPLETS_PER_MB,
                EnergyFormat.joules(core.stored()));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState blockState) {
        super.preRemoveSideEffects(pos, blockState);
        // The buffer is dropped; the tanks are not spilled but carried through the item components.
        if (level instanceof ServerLevel server) {
            // removeAllItems empties the buffer, so the stacks are dropped only once.
            for (ItemStack stack : output.removeAllItems()) {
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), stack);
                }
            }
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Tank contents go onto the item only while a dismantle is being captured.
        if (DismantleCapture.active()) {
            // Empty tanks write no component, so a dismantled empty machine drops an item with no
            // fluid line.
            if (lava.amount > 0L) {
                components.set(OukaDataComponents.STORED_LAVA, lava.amount);
            }
            if (water.amount > 0L) {
                components.set(OukaDataComponents.STORED_WATER, water.amount);
            }
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // A missing component leaves the tank unchanged rather than emptying it.
        Long carriedLava = components.get(OukaDataComponents.STORED_LAVA);
        if (carriedLava != null) {
            lava.load(carriedLava);
        }
        Long carriedWater = components.get(OukaDataComponents.STORED_WATER);
        if (carriedWater != null) {
            water.load(carriedWater);
        }
    }

    /** Counters and progress are not kept in the item's copy of the block data. */
    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Only the block data copy loses these; tank, mode, energy and buffer are still carried.
        output.discard(TAG_CYCLES);
        output.discard(TAG_MADE);
        output.discard(TAG_PROGRESS);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Stored as a list of all nine slots, empty ones included, so slot positions survive a
        // reload.
        output.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf(), new ArrayList<>(this.output.getItems()));
        output.putLong(TAG_LAVA, lava.amount);
        output.putLong(TAG_WATER, water.amount);
        output.putInt(TAG_MODE, mode.ordinal());
        output.putInt(TAG_PROGRESS, progress);
        output.putLong(TAG_CYCLES, cycles);
        output.putLong(TAG_MADE, made);
        output.putLong(TAG_ENERGY, core.stored());
        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(stacks -> {
            for (int slot = 0; slot < OUTPUT_SLOTS; slot++) {
                // Slots past the end of a shorter saved list are cleared; extra saved entries
                // beyond nine are ignored.
                output.setItem(slot, slot < stacks.size() ? stacks.get(slot) : ItemStack.EMPTY);
            }
        });
        lava.load(input.getLongOr(TAG_LAVA, 0L));
        water.load(input.getLongOr(TAG_WATER, 0L));
        // Mode is read before progress because the clamp uses this mode's period.
        mode = SynthesizerMode.byIdOrCobble(input.getIntOr(TAG_MODE, 0));
        // Keep saved progress inside the current mode's period.
        progress = Math.clamp(input.getIntOr(TAG_PROGRESS, 0), 0, mode.period() - 1);
        cycles = Math.max(0L, input.getLongOr(TAG_CYCLES, 0L));
        made = Math.max(0L, input.getLongOr(TAG_MADE, 0L));
        overclock.load(input);
        // Draw is set from the loaded overclock before stored energy is restored.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        state = SynthesizerState.byId(input.getIntOr(TAG_STATE, SynthesizerState.NO_FLUID.ordinal()));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Client sync carries only what the screen and animation need: no buffer, counters or
        // energy.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        overclock.saveBoost(output);
        output.putInt(TAG_MODE, mode.ordinal());
        output.putInt(TAG_STATE, state.ordinal());
        output.putLong(TAG_LAVA, lava.amount);
        output.putLong(TAG_WATER, water.amount);
        overclock.save(output);
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller checks the synced state every frame and switches animations with a
        // transition of 4 ticks.
        controllers.add(new AnimationController<>("rollers", 4, test -> test.setAndContinue(rollerAnimation(state))));
    }

    /** The animation for a state: working or idle. */
    public static RawAnimation rollerAnimation(SynthesizerState state) {
        return state == SynthesizerState.WORKING ? WORKING : IDLE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
