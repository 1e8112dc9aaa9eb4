package com.ralvivio.v1.industry.assembly;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.AssemblySelectionComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The four-station assembly line. A {@link MachineCore} banks grid energy to
 * drive the line; parts are drawn from the intake, or from the buffer, and the
 * finished results collect in the output. The animation follows the line's
 * phase rather than deciding it.
 */
public class AssemblyLineBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<AssemblyMenu.OpenData> {
    /** Base energy draw of the machine core. */
    public static final long DRAW = 5_000;
    /** Input slots; a slot takes one kind of part, up to a stack each. */
    public static final int INTAKE_SLOTS = 4;
    /** Slots of the buffer, which holds only items some assembly uses. */
    public static final int BUFFER_SLOTS = 18;
    /** How fast the running lamp fades, per tick. */
    public static final float LOAD_EASE = 0.05f;
    /** Sparks given off per client step while the welding arm is at work. */
    public static final int SPARKS_PER_TICK = 3;
    private static final String TAG_INTAKE = "intake";
    private static final String TAG_BUFFER = "buffer";
    private static final String TAG_OUTPUT = "output";
    /** The whole line's beat, and what it is carrying at each point in it. */
    private static final String TAG_PHASE = "phase";
    private static final String TAG_STATION = "station_";
    private static final String TAG_CARRIED = "carried";
    private static final String TAG_EJECTED = "ejected";
    private static final String TAG_STARTED = "started";
    /** The line's previous and present press state. */
    private static final String TAG_PRESSED_BEFORE = "pressed_before";
    private static final String TAG_PRESSED_NOW = "pressed_now";
    private static final String TAG_ENERGY = "energy";
    /** Assemblies completed. */
    private static final String TAG_MADE = "made";
    private static final String TAG_RUNNING = "running";
    private static final String TAG_TRAY = "tray";
    private static final String TAG_SELECTED = "selected";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Id of the assembly recipe the line is building; empty means unset. */
    private String selected = "";
    /**
     * These are scratch arrays for the intake completeness check, reused rather than allocated.
     */
    private final int[] scratchLeft = new int[INTAKE_SLOTS];
    private final int[][] scratchPlan = new int[INTAKE_SLOTS][INTAKE_SLOTS];

    private final MachineCore core = new MachineCore(DRAW);
    /**
     * This supplier is created once. Each line step calls it to draw a tick of work from the core.
     */
    private final BooleanSupplier work = core::work;
    private final Overclock overclock = new Overclock();
    private final NonNullList<ItemStack> intake = NonNullList.withSize(INTAKE_SLOTS, ItemStack.EMPTY);
    /** Finished results waiting to be taken or pushed on. */
    private ItemStack output = ItemStack.EMPTY;
    /**
     * The line holds the jobs between stations. Its phase drives both logic and animation.
     */
    private final AssemblyLine<AssemblyJob> line = new AssemblyLine<>();
    private boolean running;
    private float load;
    /** Assemblies completed over the line's life. */
    private long made;
    /** When set, removing the block does not drop the line's own item; its contents still drop. */
    private boolean dropSuppressed;

    /** A single copy of the first intake part, mirrored to the client. */
    private ItemStack tray = ItemStack.EMPTY;
    private final SimpleContainer buffer = new SimpleContainer(BUFFER_SLOTS) {
        // The buffer refuses any item no assembly uses. On the client it refuses everything.
        @Override public boolean canPlaceItem(int slot, ItemStack stack) { return bufferAccepts(stack); }
        @Override public void setChanged() {
            super.setChanged();
            AssemblyLineBlockEntity.this.setChanged();
        }
    };
    /**
     * These are the same kind of scratch arrays, sized for the buffer's slots.
     */
    private final int[] bufferLeft = new int[BUFFER_SLOTS];
    private final int[][] bufferPlan = new int[INTAKE_SLOTS][BUFFER_SLOTS];

    private final class IntakeSlot extends SingleStackStorage {
        private final int index;
        IntakeSlot(int index) { this.index = index; }

        @Override protected ItemStack getStack() { return intake.get(index); }
        @Override protected void setStack(ItemStack stack) { intake.set(index, stack); }

        @Override protected boolean canInsert(ItemVariant variant) {
            // Acceptance needs the server's recipes, so on the client every insert is refused.
            // Parts must also pass the current selection.
            if (!(level instanceof ServerLevel server) || !accepts(server, variant.toStack())) return false;
            // A slot that already holds parts takes only more of the same variant, never a second
            // kind.
            if (!getStack().isEmpty()) return variant.matches(getStack());
            // A variant may occupy one slot only; reject once any other slot holds it.
            for (int i = 0; i < INTAKE_SLOTS; i++) {
                if (i != index && variant.matches(intake.get(i))) return false;
            }
            return true;
        }

        /**
         * Intake parts cannot be pulled out through the ports. Only the output can be extracted.
         */
        @Override protected boolean canExtract(ItemVariant variant) { return false; }
        @Override protected void onFinalCommit() { AssemblyLineBlockEntity.this.setChanged(); }
    }

    /** Extract-only view of the output. */
    private final SingleStackStorage outputStorage = new SingleStackStorage() {
        @Override protected ItemStack getStack() { return output; }
        @Override protected void setStack(ItemStack stack) { output = stack; }
        // Results are never inserted from outside; only emit fills the output.
        @Override protected boolean canInsert(ItemVariant variant) { return false; }
        @Override protected void onFinalCommit() { AssemblyLineBlockEntity.this.setChanged(); }
    };
    private final List<IntakeSlot> intakeSlots = List.of(
            new IntakeSlot(0), new IntakeSlot(1), new IntakeSlot(2), new IntakeSlot(3));
    private final Storage<ItemVariant> ports;

    public AssemblyLineBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.ASSEMBLY_LINE, pos, state);
        // The combined ports list the four intake slots first and the output last.
        List<Storage<ItemVariant>> parts = new ArrayList<>(intakeSlots);
        parts.add(outputStorage);
        ports = new CombinedStorage<>(parts);
    }

    /** The direction this line faces, from the block state. */
    public Direction facing() {
        return getBlockState().getValue(AssemblyLineBlock.FACING);
    }

    public AssemblyLine<AssemblyJob> line() { return line; }

    public boolean running() { return running; }
    /** 0..1, eased — the running lamp's brightness. */
    public float load() { return load; }

    public long made() { return made; }

    public long stored() { return core.stored(); }

    /** Live list, not a copy. */
    public List<ItemStack> intake() { return intake; }
    public Container buffer() { return buffer; }

    /** The buffer takes only items some assembly recipe uses. */
    boolean bufferAccepts(ItemStack stack) {
        return level instanceof ServerLevel server && AssemblyRecipes.usesAny(server, stack);
    }

    /** Whether the intake or the buffer holds a full set of parts for {@code recipe}. */
    private boolean complete(RecipeHolder<AssemblyRecipe> recipe) {
        // The intake is tried before the buffer. The scratch arrays are reused on every call, so
        // this check allocates nothing per tick.
        return recipe.value().plan(intake, scratchLeft, scratchPlan)
                || recipe.value().plan(buffer.getItems(), bufferLeft, bufferPlan);
    }

    /** The live output stack. */
    public ItemStack output() { return output; }

    /** The part shown in the tray, for the renderer to read. */
    public ItemStack tray() { return tray; }

    /**
     * The line's phase for rendering. While running it is advanced by
     * {@code partialTick} at the overclocked rate and wrapped to the cycle.
     */
    public double renderPhase(float partialTick) {
        if (!running) return line.phase();
        double at = line.phase() + partialTick * overclock.peek();
        // The cycle is 58 phases long, so the interpolated phase wraps back past 58. For example,
        // phase 57 with partialTick 0.5 and a rate of 2 gives 58.0, which is shown as 0.0.
        return at >= 58.0 ? at - 58.0 : at;
    }

    @Override public Overclock overclock() { return overclock; }
    @Override public long baseDraw() { return DRAW; }
    @Override public void overclockChanged() {
        // The draw changes with the tier.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public Storage<ItemVariant> ports() { return ports; }

    public String selected() { return selected; }

    /** The assembly named by {@link #selected}, or null if none or if the recipe no longer exists. */
    @Nullable RecipeHolder<AssemblyRecipe> current(ServerLevel level) {
        // With an empty selection, no recipe lookup is made.
        return selected.isEmpty() ? null : AssemblyRecipes.byId(level, selected);
    }

    /** The selection mode the status and the start check both turn on. */
    public AssemblySelection.Mode mode(ServerLevel level) {
        return AssemblySelection.mode(!selected.isEmpty(), current(level) != null);
    }

    private boolean canStart(ServerLevel level) {
        RecipeHolder<AssemblyRecipe> recipe = current(level);
        AssemblySelection.Mode mode = AssemblySelection.mode(!selected.isEmpty(), recipe != null);
        return AssemblySelection.starts(mode, recipe != null && complete(recipe));
    }

    /** Derived rather than stored, so it can never disagree with what the line is doing. */
    public AssemblyStatus state(ServerLevel level) {
        RecipeHolder<AssemblyRecipe> recipe = current(level);
        AssemblySelection.Mode mode = AssemblySelection.mode(!selected.isEmpty(), recipe != null);
        boolean complete = recipe != null && complete(recipe);
        AssemblyJob last = line.station(3);
        // The line counts as blocked only at phase 0, when the job at the last station has no room
        // in the output.
        boolean blocked = line.phase() == 0 && last != null && !outputTakes(last);
        boolean intakeEmpty = true;
        for (int i = 0; i < INTAKE_SLOTS; i++) {
            if (!intake.get(i).isEmpty()) { intakeEmpty = false; break; }
        }
        // There is enough energy to report when the core holds at least one base draw, 5000.
        return AssemblySelection.status(running, blocked, mode, line.empty(), complete, intakeEmpty, core.stored() >= DRAW);
    }

    /**
     * Switches the line to another assembly, or unsets it with {@code ""}.
     * Returns the intake parts the new assembly has no use for, after removing
     * them from the intake.
     */
    public List<ItemStack> select(ServerLevel level, String id) {
        // An unknown id still becomes the selection; next is then null. Because next is null,
        // every intake part is handed back.
        RecipeHolder<AssemblyRecipe> next = id.isEmpty() ? null : AssemblyRecipes.byId(level, id);
        selected = id;
        List<ItemStack> back = new ArrayList<>();
        for (int i = 0; i < INTAKE_SLOTS; i++) {
            ItemStack stack = intake.get(i);
            if (!stack.isEmpty() && (next == null || !next.value().uses(stack))) {
                back.add(stack);
                intake.set(i, ItemStack.EMPTY);
            }
        }
        setChanged();
        return back;
    }

    /** A read-only view of the intake slots followed by the output. */
    public Container display() { return display; }
    private final SimpleContainer display = new SimpleContainer(INTAKE_SLOTS + 1) {
        @Override public ItemStack getItem(int slot) {
            // Slots 0 to 3 map to the intake and slot 4 to the output. Any other index reads as
            // empty.
            if (slot < 0 || slot > INTAKE_SLOTS) return ItemStack.EMPTY;
            return slot < INTAKE_SLOTS ? intake.get(slot) : output;
        }
        // Writes and removals are ignored, so the view cannot change the line's contents.
        @Override public void setItem(int slot, ItemStack stack) {}
        @Override public ItemStack removeItem(int slot, int amount) { return ItemStack.EMPTY; }
        @Override public ItemStack removeItemNoUpdate(int slot) { return ItemStack.EMPTY; }
    };

    /** Whether the intake can take this part under the current selection. */
    public boolean accepts(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return false;
        RecipeHolder<AssemblyRecipe> recipe = current(level);
        AssemblySelection.Mode mode = AssemblySelection.mode(!selected.isEmpty(), recipe != null);
        return AssemblySelection.accepts(mode, recipe != null && recipe.value().uses(stack));
    }

    /** Whether the output would take this job's result. */
    boolean outputTakes(AssemblyJob job) {
        ItemStack result = job.result();
        if (output.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize();
    }

    private AssemblyLine.Floor<AssemblyJob> floor(ServerLevel server) {
        // One LineFloor is shared across ticks, and its level is reset before every use.
        lineFloor.server = server;
        return lineFloor;
    }

    /** The line's reach out to the rest of the machine, allocated once. */
    private final class LineFloor implements AssemblyLine.Floor<AssemblyJob> {
        private ServerLevel server;

        @Override public boolean canStart() {
            return AssemblyLineBlockEntity.this.canStart(server);
        }

        @Override public AssemblyJob start() {
            AssemblyRecipe recipe = current(server).value();
            // Drawn from the intake when it covers the assembly, otherwise from the buffer.
            List<ItemStack> from = intake;
            // take returns null when this source cannot cover the assembly. plan[i][slot] is then
            // the count to draw from each slot. The code reaches here only after canStart, so the
            // buffer is expected to cover what the intake does not.
            int[][] plan = recipe.take(from);
            if (plan == null) {
                from = buffer.getItems();
                plan = recipe.take(from);
            }
            List<ItemStack> parts = new ArrayList<>();
            for (int[] fromSlots : plan) {
                for (int slot = 0; slot < fromSlots.length; slot++) {
                    if (fromSlots[slot] > 0) {
                        // split removes the parts from the source stack itself, so the intake or
                        // buffer shrinks in place.
                        parts.add(from.get(slot).split(fromSlots[slot]));
                    }
                }
            }
            setChanged();
            return new AssemblyJob(parts, recipe.result().create());
        }

        @Override public boolean outputTakes(AssemblyJob job) {
            return AssemblyLineBlockEntity.this.outputTakes(job);
        }

        @Override public void emit(AssemblyJob job) {
            // The result is copied so the output never shares a stack with the job. Later steps
            // only grow its count, which outputTakes has already checked fits.
            if (output.isEmpty()) output = job.result().copy();
            else output.grow(job.result().getCount());
            made++;
        }
    }

    private final LineFloor lineFloor = new LineFloor();

    @Override public BlockPos gridPos() { return worldPosition; }
    @Override public long demand() { return core.demand(); }
    @Override public void receive(long joules) { core.receive(joules); }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AssemblyLineBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        GridService.offer(server, be);

        boolean was = be.running;
        // Several line steps per tick when overclocked; stop at the first step
        // that does not run.
        AssemblyLine.Step step = AssemblyLine.Step.IDLE;
        boolean ran = false;
        boolean cycleStart = false;
        // The overclock sets how many line steps run in this tick. Energy, the start check and the
        // output check all apply again on each step.
        for (int n = be.overclock.steps(); n > 0; n--) {
            step = be.line.step(be.work, be.floor(server));
            // This loop stops at the first step that is not RUNNING, so no later steps run in the
            // same tick.
            if (step != AssemblyLine.Step.RUNNING) break;
            ran = true;
            be.events(server);
            // Phase 1 marks the start of a new cycle.
            cycleStart |= be.line.phase() == 1;
        }
        if (!ran) {
            // Only an idle or blocked line idles the core.
            if (step == AssemblyLine.Step.IDLE || step == AssemblyLine.Step.BLOCKED) be.core.idle();
        }
        be.running = ran;
        // This eases the lamp toward 1 while running and toward 0 otherwise. From 0 it goes to
        // 0.05 after one tick and 0.0975 after two.
        be.load += ((be.running ? 1.0f : 0.0f) - be.load) * LOAD_EASE;
        // A running line is marked changed every tick, so its phase is saved.
        if (be.running) be.setChanged();
        be.pushOutput(server);

        // Mirror the first intake part into the tray and sync when it changes.
        ItemStack first = be.firstPart();
        // The comparison ignores count, so a change in how many of the first part are held causes
        // no resync. Only a change of item or components does.
        boolean trayChanged = !ItemStack.isSameItemSameComponents(first, be.tray);
        // Only one item is kept, since the tray is purely for display.
        if (trayChanged) be.tray = first.isEmpty() ? ItemStack.EMPTY : first.copyWithCount(1);
        // Clients are updated only on a run-state change, a cycle start or a tray change. This
        // keeps block updates off most ticks.
        if (be.running != was || cycleStart || trayChanged) {
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, AssemblyLineBlockEntity be) {
        if (be.running) {
            // The client advances the same number of steps as the server so the animation keeps
            // pace.
            for (int n = be.overclock.steps(); n > 0; n--) {
                be.line.follow();
                // Sparks while the welding arm is active within its welding window.
                if (be.line.armActive(AssemblyMotions.WELD) && AssemblyCycle.welding(be.line.phase())) be.sparks(level);
            }
        }
        be.load += ((be.running ? 1.0f : 0.0f) - be.load) * LOAD_EASE;
    }

    /** The first non-empty intake stack, or empty. */
    private ItemStack firstPart() {
        for (int i = 0; i < INTAKE_SLOTS; i++) {
            ItemStack stack = intake.get(i);
            if (!stack.isEmpty()) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Plays the weld and press sounds and particles at their points in the cycle. */
    private void events(ServerLevel server) {
        int phase = line.phase();
        // Phase 29 is the weld beat and phase 55 the press beat. Each sound is tied to a single
        // phase, so it plays at most once per cycle.
        if (phase == 29 && line.armActive(AssemblyMotions.WELD)) {
            double[] at = stationWorld(1, AssemblyGeometry.PART_TOP);
            server.playSound(null, at[0], at[1], at[2], OukaSounds.ASSEMBLY_WELD,
                    SoundSource.BLOCKS, 0.85f, 1.2f);
        } else if (phase == 55 && line.presses()) {
            double[] at = stationWorld(3, AssemblyGeometry.PART_TOP);
            server.playSound(null, at[0], at[1], at[2], OukaSounds.ASSEMBLY_PRESS,
                    SoundSource.BLOCKS, 0.9f, 0.95f + server.getRandom().nextFloat() * 0.1f);
            // Bits of the pressed part, taken from the job at the press station.
            AssemblyJob job = line.station(3);
            if (job != null && !job.shownPart().isEmpty()) {
                // This sends 8 item particles of the pressed part and 2 puffs at the press
                // station.
                server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                        job.shownPart().getItem()), at[0], at[1], at[2], 8, 0.12, 0.02, 0.12, 0.08);
            }
            server.sendParticles(ParticleTypes.POOF, at[0], at[1], at[2], 2, 0.15, 0.02, 0.15, 0.01);
        }
    }

    /** Where station {@code s} sits in the world, at section-local height {@code y}. */
    double[] stationWorld(int s, double y) {
        return AssemblyLayout.toWorld(worldPosition, facing(), 0.22, y,
                AssemblyGeometry.stationZ(s));
    }

    /** Where the welding arm's tip is in the world at the given {@code phase}. */
    public double[] weldTipWorld(double phase) {
        double[] base = AssemblyMotions.base(AssemblyMotions.WELD);
        double[] tip = AssemblyMotions.target(AssemblyMotions.WELD, phase, true);
        return AssemblyLayout.toWorld(worldPosition, facing(), base[0] + tip[0], base[1] + tip[1], base[2] + tip[2]);
    }

    /** A handful of sparks off the weld tip, flung outward and upward at random. */
    private void sparks(Level level) {
        RandomSource random = level.getRandom();
        double[] at = weldTipWorld(line.phase());

        for (int i = 0; i < SPARKS_PER_TICK; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Horizontal speed runs from 0.04 to 0.13 in a random direction. Upward speed runs
            // from 0.03 to 0.13.
            double speed = 0.04 + random.nextDouble() * 0.09;
            level.addParticle(OukaParticles.WELD_SPARK,
                    at[0], at[1], at[2],
                    Math.cos(angle) * speed, 0.03 + random.nextDouble() * 0.10, Math.sin(angle) * speed);
        }
    }

    /** Moves the output into the storage in front of the line's end, if one accepts it. */
    private void pushOutput(ServerLevel server) {
        if (output.isEmpty()) return;
        Direction facing = facing();
        BlockPos end = AssemblyLayout.cell(worldPosition, facing, AssemblyLayout.part(3, 0));
        BlockPos target = end.relative(facing);
        // A target in an unloaded chunk is skipped, so pushing never loads terrain.
        if (!server.isLoaded(target)) return;
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(server, target, facing.getOpposite());
        if (storage == null || !storage.supportsInsertion()) return;
        try (Transaction transaction = Transaction.openOuter()) {
            // This moves up to the whole output stack in one transaction. Nothing is committed
            // unless at least one item moved.
            if (StorageUtil.move(outputStorage, storage, variant -> true, output.getCount(), transaction) > 0) {
                transaction.commit();
            }
        }
    }

    /** Hand feeding writes through the same port views automation uses. */
    int insertByHand(ServerLevel server, ItemStack held) {
        // An empty hand or a part the selection refuses inserts nothing.
        if (held.isEmpty() || !accepts(server, held)) return 0;
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = 0;
            for (IntakeSlot slot : intakeSlots) {
                // Each slot is offered only what earlier slots did not take. The slots' own rule
                // keeps one variant to one slot, so usually only one slot fills.
                inserted += slot.insert(ItemVariant.of(held), held.getCount() - inserted, transaction);
                if (inserted >= held.getCount()) break;
            }
            // This commits even a partial insert. The caller learns how much went in from the
            // return value, which never exceeds the held count.
            transaction.commit();
            return (int)inserted;
        }
    }

    /** Removes and returns the whole output stack. */
    ItemStack takeOutput() {
        ItemStack out = output;
        output = ItemStack.EMPTY;
        if (!out.isEmpty()) setChanged();
        return out;
    }

    /** Removes and returns every non-empty intake stack, in slot order. */
    List<ItemStack> takeIntake() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < INTAKE_SLOTS; i++) {
            if (!intake.get(i).isEmpty()) {
                out.add(intake.get(i));
                intake.set(i, ItemStack.EMPTY);
            }
        }
        if (!out.isEmpty()) setChanged();
        return out;
    }

    /**
     * The menu's open payload: the sorted recipe list, capped at 512 entries,
     * and the selection, cut to 256 characters. Needs the recipe manager, so
     * it runs server-side only.
     */
    private AssemblyMenu.OpenData openData(ServerLevel level) {
        List<AssemblyMenu.Entry> entries = new ArrayList<>();
        for (RecipeHolder<AssemblyRecipe> holder : AssemblyRecipes.sorted(level)) {
            // The payload stops at 512 recipes, so the rest of the sorted list is left out of the
            // menu.
            if (entries.size() >= AssemblyMenu.MAX_ENTRIES) break;
            entries.add(new AssemblyMenu.Entry(AssemblyRecipes.id(holder), holder.value()));
        }
        // A selection of 300 characters is sent as its first 256. The stored selection itself is
        // unchanged.
        String shown = selected.length() <= AssemblySelection.MAX_ID_LENGTH ? selected
                : selected.substring(0, AssemblySelection.MAX_ID_LENGTH);
        return new AssemblyMenu.OpenData(worldPosition, entries, shown);
    }

    @Override public AssemblyMenu.OpenData getScreenOpeningData(ServerPlayer player) {
        return openData(player.level());
    }

    public Component getDisplayName() {
        return Component.translatable("container.ouka.precision_assembly_line");
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return AssemblyMenu.server(containerId, inventory, this, openData((ServerLevel)level));
    }

    /** Skips dropping the line's own item when it is removed. */
    void suppressDrop() { dropSuppressed = true; }

    /** The line as an item, carrying its components. */
    ItemStack toItem() {
        ItemStack stack = new ItemStack(getBlockState().getBlock().asItem());
        stack.applyComponents(collectComponents());
        return stack;
    }

    // The selected recipe travels with the item.
    @Override protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        AssemblySelectionComponent carried = components.get(OukaDataComponents.ASSEMBLY_SELECTION);
        if (carried != null) selected = carried.recipe();
    }

    @Override protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // On the client no recipe is looked up, so no selection component is written there.
        RecipeHolder<AssemblyRecipe> recipe = level instanceof ServerLevel server ? current(server) : null;
        // The component carries the result so the item can show what it builds. An unknown or
        // unset selection adds nothing.
        if (recipe != null) components.set(OukaDataComponents.ASSEMBLY_SELECTION,
                new AssemblySelectionComponent(selected, ItemVariant.of(recipe.value().result().create())));
    }

    // The selection is carried by the component, so it is left out of the item's block entity tag.
    @Override public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // This keeps the selection from being stored twice, once in the component and once in the
        // tag.
        output.discard(TAG_SELECTED);
    }

    /**
     * Drops the line's item (unless suppressed), everything it stores and the
     * parts still on the line, then clears it all.
     */
    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel server)) return;

        List<ItemStack> drops = new ArrayList<>();
        // The item is built with collectComponents, so it keeps the selected assembly.
        if (!dropSuppressed) drops.add(toItem());
        drops.addAll(intake);
        drops.addAll(buffer.getItems());
        drops.add(output);
        for (int s = 0; s < 4; s++) {
            AssemblyJob job = line.station(s);
            // Parts of jobs still on the line are returned, not lost with the block.
            if (job != null) drops.addAll(job.parts());
        }
        if (line.carried() != null) drops.addAll(line.carried().parts());
        for (ItemStack stack : drops) {
            if (!stack.isEmpty()) Block.popResource(server, pos, stack);
        }
        // Everything is emptied after dropping, so a later removal or save holds none of what was
        // already dropped.
        for (int i = 0; i < INTAKE_SLOTS; i++) intake.set(i, ItemStack.EMPTY);
        buffer.clearContent();
        output = ItemStack.EMPTY;
        // The line is reset to phase 0 with no jobs and all flags false.
        line.restore(0, new AssemblyJob[0], null, null, false, false, false);
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Each slot is stored under its own key, such as "intake_0". Empty stacks go through the
        // optional codec.
        for (int i = 0; i < INTAKE_SLOTS; i++) output.store(TAG_INTAKE + '_' + i, ItemStack.OPTIONAL_CODEC, intake.get(i));
        for (int i = 0; i < BUFFER_SLOTS; i++) output.store(TAG_BUFFER + '_' + i, ItemStack.OPTIONAL_CODEC, buffer.getItem(i));
        output.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC, this.output);
        // A full save keeps every job's parts, so a reload can finish or drop them.
        saveLine(output, false);
        // Energy is written as a raw count.
        output.putLong(TAG_ENERGY, core.stored());
        output.putLong(TAG_MADE, made);
        overclock.save(output);
        output.putString(TAG_SELECTED, selected);
    }

    /** The beat and the jobs on the line; for the client each job carries only its shown part. */
    private void saveLine(ValueOutput output, boolean forClient) {
        output.putInt(TAG_PHASE, line.phase());
        for (int s = 0; s < 4; s++) {
            storeJob(output, TAG_STATION + s, line.station(s), forClient);
        }
        storeJob(output, TAG_CARRIED, line.carried(), forClient);
        storeJob(output, TAG_EJECTED, line.ejected(), forClient);
        output.putBoolean(TAG_STARTED, line.started());
        output.putBoolean(TAG_PRESSED_BEFORE, line.pressedBefore());
        output.putBoolean(TAG_PRESSED_NOW, line.pressedNow());
    }

    private static void storeJob(ValueOutput output, String key, @Nullable AssemblyJob job, boolean forClient) {
        if (job != null) {
            output.store(key, AssemblyJob.CODEC,
                    forClient ? new AssemblyJob(List.of(job.shownPart()), job.result()) : job);
        }
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < INTAKE_SLOTS; i++) intake.set(i, input.read(TAG_INTAKE + '_' + i, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        for (int i = 0; i < BUFFER_SLOTS; i++) buffer.setItem(i, input.read(TAG_BUFFER + '_' + i, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        output = input.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        AssemblyJob[] stations = new AssemblyJob[4];
        for (int s = 0; s < 4; s++) {
            stations[s] = input.read(TAG_STATION + s, AssemblyJob.CODEC).orElse(null);
        }
        line.restore(
                input.getIntOr(TAG_PHASE, 0), stations,
                input.read(TAG_CARRIED, AssemblyJob.CODEC).orElse(null),
                input.read(TAG_EJECTED, AssemblyJob.CODEC).orElse(null),
                input.getBooleanOr(TAG_STARTED, false),
                input.getBooleanOr(TAG_PRESSED_BEFORE, false),
                input.getBooleanOr(TAG_PRESSED_NOW, false));
        overclock.load(input);
        // The draw follows the loaded overclock tier before the stored energy is restored.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0));
        // A negative saved count loads as 0.
        made = Math.max(0, input.getLongOr(TAG_MADE, 0));
        selected = input.getStringOr(TAG_SELECTED, "");
        // The running flag and the tray arrive only in update tags. A normal load falls back to
        // not running and an empty tray.
        running = input.getBooleanOr(TAG_RUNNING, false);
        tray = input.read(TAG_TRAY, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The update tag holds only what rendering needs: the overclock, the line, the running flag
     * and the tray. Inventories and energy stay on the server.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // The overclock's boost is written here alongside its full save below.
        overclock.saveBoost(output);
        saveLine(output, true);
        output.putBoolean(TAG_RUNNING, running);
        output.store(TAG_TRAY, ItemStack.OPTIONAL_CODEC, tray);
        overclock.save(output);
        return output.buildResult();
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
