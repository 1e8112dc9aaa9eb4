/*
 * Runs the fusion plant at the base of the sun multiblock and keeps its two-slot fuel inventory.
 * On each server work tick it pulls at most one fuel item into FusionCore when the core asks for
 * one. It then sizes a power request and detects brown-outs from the grid report, and steps the
 * core with the scanned vacuum and coolant bits. After the step it publishes the new charge
 * demand, the block state, sound cues and the lit flag on the core block. The grid reaches the
 * core through produce, demand, receive and the capacitor accessors. All core fields and fuel
 * slots are saved, while writeSync sends only phase and output permille, which the client uses for
 * display.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.heavy.UtilityScan;
import com.ralvivio.v1.industry.heavy.power.FusionCore;
import com.ralvivio.v1.industry.heavy.power.FusionGrant;
import com.ralvivio.v1.industry.heavy.power.SunPhase;

import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The artificial sun around the fusion core.
 * - The fusion rules live in {@link FusionCore}; this entity feeds it
 *   the vacuum and coolant utilities, fuel items and the power net.
 * - Fuel is loaded by hand: deuterium cells and He-3 canisters.
 */
public class ArtificialSunCoreBlockEntity extends HeavyMachineBlockEntity
        implements ExtendedMenuProvider<BlockPos> {

    /**
     * Save keys. loadAdditional falls back to defaults for missing keys, so renaming a key
     * silently resets that value in existing saves.
     */
    private static final String TAG_ITEMS = "fuel_items";
    private static final String TAG_PHASE = "sun_phase";
    private static final String TAG_CAPACITOR = "capacitor";
    private static final String TAG_FUEL = "fuel_joules";
    private static final String TAG_HELIUM = "helium_joules";
    private static final String TAG_POWER = "power";
    private static final String TAG_PULSE = "pulse";
    private static final String TAG_BURN = "burn";
    private static final String TAG_HOLD = "hold";
    private static final String TAG_HOT = "hot";
    private static final String TAG_SHOWN_PHASE = "shown_phase";
    private static final String TAG_SHOWN_OUT = "shown_out";
    /** How often the light is rechecked even when the hot state is unchanged. */
    private static final long LIGHT_RECHECK_TICKS = 20L;

    /**
     * Holds all burn state. This entity only feeds it inputs and saves and restores its fields.
     */
    private final FusionCore fusion = new FusionCore();

    /** Fuel slots: deuterium cells in slot 0, He-3 canisters in slot 1. */
    private final SimpleContainer fuel = new SimpleContainer(Tier3B6Numbers.SUN_FUEL_SLOTS) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            // Slot 0 takes only deuterium cells, and every other slot index takes only He-3
            // canisters.
            return slot == 0 ? stack.is(OukaItems.DEUTERIUM_CELL)
                    : stack.is(OukaItems.HELIUM_3_CANISTER);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Forwards every container change to the block entity, so edits made through the menu
            // or fuelPort also mark it for saving.
            ArtificialSunCoreBlockEntity.this.setChanged();
        }
    };
    /** Insert-only view of the fuel slots. */
    private final Storage<ItemVariant> fuelPort =
            FilteringStorage.insertOnlyOf(ContainerStorage.of(fuel, null));

    /** Energy the core accepts this tick. */
    private long chargeNow;
    /**
     * The LIT value last written to, or found on, the core block. It starts false after a load, so
     * a hot core rewrites the block on its first work tick.
     */
    private boolean litSet;
    /** Last synced values, read on the client. */
    private int shownPhase;
    private int shownOutput;

    public ArtificialSunCoreBlockEntity(BlockPos pos, BlockState blockState) {
        super(PowerBlockEntities.SUN_CORE, Tier3B6Specs.SUN, pos, blockState);
    }

    public FusionCore fusion() { return fusion; }

    public SimpleContainer fuel() { return fuel; }

    public Storage<ItemVariant> fuelPort() { return fuelPort; }

    /** The synced values while on the client -- the real ones on the server. */
    public SunPhase phase() {
        return isClient() ? SunPhase.byId(shownPhase) : fusion.phase();
    }

    public int outputPermille() {
        return isClient() ? shownOutput : fusion.outputPermille();
    }

    /** Starts a burn directly, for tests. */
    public void igniteForTest(long fuelJoules) {
        fusion.ignite(fuelJoules);
        dirty = true;
        setChanged();
    }

    /**
     * Moves as much of the stack as fits into its fuel slot. Returns how many
     * items went in.
     */
    public int loadFuel(ItemStack stack) {
        // Picks the slot by item type. Any other item returns 0 and leaves the stack untouched.
        int slot = stack.is(OukaItems.DEUTERIUM_CELL) ? 0
                : stack.is(OukaItems.HELIUM_3_CANISTER) ? 1 : -1;
        if (slot < 0) return 0;
        ItemStack held = fuel.getItem(slot);
        // For an empty slot, room is the incoming stack's maximum size; otherwise it is the held
        // stack's maximum minus its count. For example, 10 cells held with a maximum of 16 gives
        // room 6, so a hand of 20 moves 6 and keeps 14.
        int room = held.isEmpty() ? stack.getMaxStackSize() : held.getMaxStackSize() - held.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) return 0;
        if (held.isEmpty()) {
            // copyWithCount gives the slot its own stack, so shrinking the player's stack
            // afterwards does not touch it.
            fuel.setItem(slot, stack.copyWithCount(moved));
        } else {
            held.grow(moved);
        }
        stack.shrink(moved);
        fuel.setChanged();
        return moved;
    }

    @Override
    public long produce() {
        return fusion.power();
    }

    @Override
    public long demand() {
        // Set at the end of each work tick, so the grid reads the demand computed on the previous
        // step.
        return chargeNow;
    }

    @Override
    public void receive(long joules) {
        // Energy the grid delivers goes straight into the core's capacitor.
        fusion.charge(joules);
    }

    @Override
    public long stored() {
        return fusion.capacitor();
    }

    @Override
    public long capacity() {
        return FusionCore.CAPACITOR;
    }

    @Override
    public void setStored(long joules) {
        fusion.setCapacitor(joules);
        setChanged();
    }

    @Override
    public int neededMask() {
        return spec().requires();
    }

    @Override
    protected void refreshEnvironment(ServerLevel level, long gameTime) {
        // The result is a bitmask, later tested against the VACUUM and COOLANT bits. scratch is a
        // reused mutable position, also used by the light sync.
        found = UtilityScan.scan(level, spec().layout(), worldPosition, facing(),
                neededMask(), gameTime, scratch);
    }

    @Override
    protected float serverProgress() {
        // Converts permille to a fraction, so 750 becomes 0.75.
        return fusion.outputPermille() / 1000f;
    }

    @Override
    public float ambientLoad() {
        // The client has no live core, so it uses the synced permille instead.
        return isClient() ? shownOutput / 1000f : fusion.outputPermille() / 1000f;
    }

    @Override
    protected void work(ServerLevel server, long gameTime) {
        // Refuelling before the step lets an item consumed now count toward this tick's burn.
        refuel();

        GridService.NetworkReport report = GridService.reportAt(server, worldPosition);
        long request = 0L;
        boolean browningOut = false;
        // With no network report, the request stays 0 and no brown-out is assumed.
        if (report != null) {
            request = FusionGrant.request(report.produced(), report.demanded(),
                    report.stored(), report.capacity(), report.charged(), report.wasted(),
                    fusion.power());
            browningOut = FusionGrant.brownOut(report.demanded(), report.delivered());
        }

        // Snapshots taken before the step; cues() compares them with the state after it.
        SunPhase before = fusion.phase();
        boolean hotBefore = fusion.hot();
        // Vacuum and coolant reach the core as booleans taken from the scanned mask. paused is the
        // inherited pause flag.
        fusion.step((found & Utility.VACUUM.bit()) != 0,
                (found & Utility.COOLANT.bit()) != 0,
                paused, request);
        // The demand is computed after the step, so it reflects the new phase and the current
        // brown-out check.
        this.chargeNow = fusion.chargeDemand(browningOut);

        SunPhase after = fusion.phase();
        setState(after.heavyState());
        // Saving, syncing and cues happen only on a phase change. A change in power alone does not
        // trigger them.
        if (after != before) {
            dirty = true;
            setChanged();
            cues(before, after, hotBefore);
        }

        syncLight(server, gameTime);
        // Every 20 ticks, offset by the inherited phase value, the entity is marked changed even
        // when nothing moved.
        if ((gameTime + phase) % LIGHT_RECHECK_TICKS == 0L) setChanged();
    }

    /** Consumes one fuel item when the core asks for more. */
    private void refuel() {
        // At most one item is consumed per tick, and deuterium comes first. Helium is considered
        // only when no cell was loaded this tick, including when fuel is wanted but slot 0 holds
        // none.
        if (fusion.wantsFuel()) {
            ItemStack cell = fuel.getItem(0);
            if (cell.is(OukaItems.DEUTERIUM_CELL)) {
                fusion.addFuel(FusionCore.DEUTERIUM_JOULES);
                cell.shrink(1);
                fuel.setChanged();
                return;
            }
        }
        if (fusion.wantsHelium()) {
            ItemStack bottle = fuel.getItem(1);
            if (bottle.is(OukaItems.HELIUM_3_CANISTER)) {
                fusion.addHelium(FusionCore.HELIUM_JOULES);
                bottle.shrink(1);
                fuel.setChanged();
            }
        }
    }

    /** Plays the start, done and stop cues on phase changes. */
    private void cues(SunPhase before, SunPhase after, boolean hotBefore) {
        // The start cue plays on entering IGNITING, and the done cue only on the step from
        // IGNITING to BURNING.
        if (after == SunPhase.IGNITING && before != SunPhase.IGNITING) {
            playCue(Tier3B6Numbers.CUE_START, spec().cues().start(), 40, 1f, 1f);
        } else if (before == SunPhase.IGNITING && after == SunPhase.BURNING) {
            playCue(Tier3B6Numbers.CUE_DONE, spec().cues().done(), 40, 1f, 1f);
        }
        // The stop cue plays when the core cooled this tick or a burn broke off into NO_VACUUM,
        // NO_COOLANT or SCRAM. It plays once even if both are true. cues() runs only on a phase
        // change, so cooling without one plays no sound.
        boolean stopped = (hotBefore && !fusion.hot())
                || (before == SunPhase.BURNING && (after == SunPhase.NO_VACUUM
                || after == SunPhase.NO_COOLANT || after == SunPhase.SCRAM));
        if (stopped) playCue(Tier3B6Numbers.CUE_STOP, spec().cues().stop(), 40, 1f, 1f);
    }

    /** Flip the marker core lit bit when `hot` changes; rescan on a slow cadence. */
    private void syncLight(ServerLevel server, long gameTime) {
        boolean want = fusion.hot();
        // Skips the world lookup when nothing changed, except on recheck ticks. Those ticks catch
        // a core block that was replaced or reset.
        if (want == litSet && (gameTime + phase) % LIGHT_RECHECK_TICKS != 0L) return;
        // The target is three blocks straight above the base, matching CORE_PART's offset of 0 on
        // the other two axes, so facing does not matter.
        scratch.set(worldPosition.getX(), worldPosition.getY() + 3,
                worldPosition.getZ());
        BlockState s = server.getBlockState(scratch);
        // Only a sun block whose part is the core is touched, and only when its LIT differs. Any
        // other block at that spot is left alone.
        if (s.getBlock() instanceof ArtificialSunCoreBlock
                && s.getValue(ArtificialSunCoreBlock.PART) == ArtificialSunCoreBlock.CORE_PART
                && s.getValue(ArtificialSunCoreBlock.LIT) != want) {
            BlockPos at = scratch.immutable();
            // Updates clients only, without the neighbour update flag.
            server.setBlock(at,
                    s.setValue(ArtificialSunCoreBlock.LIT, want), Block.UPDATE_CLIENTS);
        }
        // Recorded even when no core block was found, so a missing core is retried only on recheck
        // ticks.
        litSet = want;
    }

    @Override
    public Component status(ServerLevel level) {
        SunPhase phase = fusion.phase();
        // Missing vacuum or coolant is reported with the machine's own state text.
        Component stateText = (phase == SunPhase.NO_VACUUM || phase == SunPhase.NO_COOLANT)
                ? stateText() : Component.translatable(phase.key());
        return Component.translatable("ouka.heavy.power.sun.status",
                getBlockState().getBlock().getName(), stateText,
                EnergyFormat.watts(fusion.power()),
                EnergyFormat.joules(fusion.capacitor()),
                EnergyFormat.joules(fusion.total()));
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        // Sent with the menu-open request so the client-side menu gets the machine position.
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return SunMenu.server(containerId, inventory, this);
    }

    // ---- persistence -----------------------------------------------------

    @Override
    protected void addContents(List<ItemStack> drops) {
        // removeAllItems also empties the slots, so the dropped fuel cannot be dropped a second
        // time.
        drops.addAll(fuel.removeAllItems());
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Writes every slot, including empty ones, which OPTIONAL_CODEC allows.
        out.store(TAG_ITEMS, ItemStack.OPTIONAL_CODEC.listOf(), fuel.getItems());
        // The phase is stored by ordinal and read back through SunPhase.byId. Reordering the
        // SunPhase constants therefore changes the meaning of saved phases.
        out.putInt(TAG_PHASE, fusion.phase().ordinal());
        out.putLong(TAG_CAPACITOR, fusion.capacitor());
        out.putLong(TAG_FUEL, fusion.fuel());
        out.putLong(TAG_HELIUM, fusion.helium());
        out.putLong(TAG_POWER, fusion.power());
        out.putInt(TAG_PULSE, fusion.pulse());
        out.putInt(TAG_BURN, fusion.burn());
        out.putInt(TAG_HOLD, fusion.hold());
        out.putBoolean(TAG_HOT, fusion.hot());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        in.read(TAG_ITEMS, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> {
            for (int i = 0; i < fuel.getContainerSize(); i++) {
                // Slots beyond the saved list are cleared to empty, and saved entries beyond the
                // container size are ignored.
                fuel.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
            }
        });
        int phaseId = in.getIntOr(TAG_PHASE, -1);
        // The -1 default means no saved phase. The core then keeps its fresh state instead of
        // restoring all zeros.
        if (phaseId >= 0) {
            fusion.restore(SunPhase.byId(phaseId),
                    in.getLongOr(TAG_CAPACITOR, 0L), in.getLongOr(TAG_FUEL, 0L),
                    in.getLongOr(TAG_HELIUM, 0L), in.getLongOr(TAG_POWER, 0L),
                    in.getIntOr(TAG_PULSE, 0), in.getIntOr(TAG_BURN, 0),
                    in.getIntOr(TAG_HOLD, 0), in.getBooleanOr(TAG_HOT, false));
        }
        // When the sync keys are absent, the current values are kept. The output is clamped to
        // 0..1000, the same range the server produces.
        shownPhase = in.getIntOr(TAG_SHOWN_PHASE, shownPhase);
        shownOutput = Math.clamp(in.getIntOr(TAG_SHOWN_OUT, shownOutput), 0, 1000);
    }

    @Override
    protected void writeSync(ValueOutput out) {
        // Only these two values reach the client. Other client-side reads fall back to what is
        // available there.
        out.putInt(TAG_SHOWN_PHASE, fusion.phase().ordinal());
        out.putInt(TAG_SHOWN_OUT, fusion.outputPermille());
    }
}
