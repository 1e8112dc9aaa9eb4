package com.ralvivio.v1.industry.socket;

import com.ralvivio.v1.common.component.BatterySocketComponent;
import com.ralvivio.v1.common.component.MachineEnergyComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.smes.CellBanks;
import com.ralvivio.v1.industry.smes.SmesBatteryItem;
import com.ralvivio.v1.industry.smes.SmesTier;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A block that holds up to {@value SocketBank#MAX_BATTERIES} SMES cells and joins
 * the energy grid as one {@link Storage} node. Its capacity and charge/discharge
 * rates are the sums of the cells inside.
 *
 * <p>Breaking the socket drops an item that carries the cells and their charge;
 * placing that item restores them.
 */
public class BatterySocketBlockEntity extends BlockEntity
        implements GridParticipant, GridParticipant.Cell, ExtendedMenuProvider<BlockPos>, WorldlyContainer {
    private static final String TAG_COUNT = "batteries";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_TIER_PREFIX = "tier_";

    private final SocketBank bank = new SocketBank();
    private final CellBanks banks = new CellBanks(this);

    /** Set when removal of the block should not drop the socket item. */
    private boolean dropSuppressed;

    /** The bank before the cells set into slot 0 since the last setChanged; restored when slot 0 is set empty. */
    private List<Integer> undoCounts;
    private long undoStored;

    public BatterySocketBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.BATTERY_SOCKET, pos, state);
    }

    public SocketBank bank() {
        return bank;
    }

    // ---- grid node -----------------------------------------------------------

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public Cell storage() {
        // Without cells the socket is no grid storage at all, so an empty socket is never offered
        // or charged.
        return bank.count() > 0 ? this : null;
    }

    @Override
    public long stored() {
        return bank.stored();
    }

    @Override
    public long capacity() {
        return bank.capacity();
    }

    @Override
    public long maxCharge() {
        return bank.chargeRate();
    }

    @Override
    public long maxDischarge() {
        return bank.dischargeRate();
    }

    /** The grid writes back the new stored charge. */
    @Override
    public void setStored(long joules) {
        long before = bank.stored();
        bank.setStored(joules);
        // Only a real change marks the chunk dirty; the grid writes back every tick, often with
        // the same value or one the clamp in the bank turns back into the same value.
        if (bank.stored() != before) setChanged();
    }

    // ---- ticking -------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, BatterySocketBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;

        // Hand the cell banks this tick's totals before anything is offered.
        be.banks.slice(pos, be.bank.capacity(), be.bank.stored(),
                be.bank.chargeRate(), be.bank.dischargeRate());

        // An empty socket skips both paths, but its fill state is still refreshed below so
        // emptying it updates the block.
        if (be.bank.count() > 0) {
            // Banked sockets serve their banks themselves; otherwise the grid
            // service handles the socket as plain storage.
            if (be.banks.isBanked()) {
                be.banks.offerAll(sl);
            } else {
                GridService.offer(sl, be);
            }
        }

        be.refreshState(sl, pos, state);
    }

    void refreshState(ServerLevel sl, BlockPos pos, BlockState state) {
        // The block state is only rewritten when the fill level actually moves, which keeps client
        // updates and neighbour notifications to real changes.
        int fill = BatterySocketBlock.fillOf(bank.count(), bank.permille());
        if (state.getValue(BatterySocketBlock.FILL) != fill) {
            sl.setBlock(pos, state.setValue(BatterySocketBlock.FILL, fill), Block.UPDATE_CLIENTS);
            // Comparators read comparatorSignal, so they are told whenever the fill level changes.
            sl.updateNeighbourForOutputSignal(pos, state.getBlock());
        }
    }

    /** Comparator output: 0 without cells, otherwise 1 to 15 by charge. */
    public int comparatorSignal() {
        // Any cell gives at least 1 so a comparator can tell an empty-charged socket from one with
        // no cells; 1000 permille gives 1 + 14 = 15, 500 gives 1 + 7 = 8.
        return bank.count() <= 0 ? 0 : 1 + (int) (bank.permille() * 14L / 1000L);
    }

    // ---- cells -----------------------------------------------------------------

    private static long energyOf(ItemStack battery) {
        return battery
                .getOrDefault(OukaDataComponents.MACHINE_ENERGY, MachineEnergyComponent.EMPTY)
                .stored();
    }

    private void sound(boolean in) {
        if (level instanceof ServerLevel sl) {
            sl.playSound(null, worldPosition,
                    in ? SoundEvents.IRON_TRAPDOOR_CLOSE : SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.BLOCKS, 0.7F, 1.4F);
        }
    }

    private void changed() {
        setChanged();
        if (level instanceof ServerLevel sl) refreshState(sl, worldPosition, getBlockState());
    }

    /**
     * Inserts SMES cells from the whole player inventory until the bank is full.
     * Anything that does not fit stays where it was.
     */
    int insertAllFrom(Player player) {
        int put = 0;
        Inventory inventory = player.getInventory();
        // The loop stops as soon as the bank fills, leaving later slots untouched.
        for (int slot = 0; slot < inventory.getContainerSize() && !bank.isFull(); slot++) {
            put += insertCells(inventory.getItem(slot));
        }
        if (put > 0) {
            sound(true);
            changed();
            // The status line only shows when something actually went in.
            say(player);
        }
        return put;
    }

    /** Inserts as many cells from the stack as fit. */
    public int insertFrom(ItemStack stack) {
        int put = insertCells(stack);
        if (put > 0) {
            sound(true);
            changed();
        }
        return put;
    }

    /**
     * Moves cells out of the stack one by one, each with its tier and energy.
     * Stops when the bank is full; non-SMES stacks are left alone.
     */
    private int insertCells(ItemStack stack) {
        int put = 0;
        if (stack.getItem() instanceof SmesBatteryItem smes) {
            SmesTier tier = smes.tier();
            // Each cell brings the energy of the whole stack's component; the bank clamps it to
            // one cell's capacity.
            while (!stack.isEmpty() && bank.insert(tier, energyOf(stack))) {
                stack.shrink(1);
                put++;
            }
        }
        return put;
    }

    /**
     * Takes cells of one tier into empty slots of the player's main inventory:
     * one cell, or with {@code all} as many as there are empty slots.
     */
    public int takeTierTo(Player player, SmesTier tier, boolean all) {
        Inventory inventory = player.getInventory();
        int free = 0;
        // Only the 36 main inventory slots are counted, so armour and offhand slots never receive
        // cells.
        for (int slot = 0; slot < 36; slot++) {
            if (inventory.getItem(slot).isEmpty()) free++;
        }
        // The take is capped by empty slots up front so each added cell has a free slot; one cell
        // needs one empty slot even when not taking all.
        int want = Math.min(all ? free : Math.min(free, 1), bank.countOf(tier));
        int took = 0;
        for (int i = 0; i < want; i++) {
            SocketBank.Taken taken = bank.takeTier(tier);
            if (taken == null) break;
            // Each cell leaves with its proportional share of the charge, so the remaining cells
            // keep the same fill ratio.
            inventory.add(cellOf(taken.tier(), taken.energy()));
            took++;
        }
        if (took > 0) {
            sound(false);
            changed();
        }
        return took;
    }

    // ---- chest container --------------------------------------------------
    // Slot 0 takes cells in (from any side but below); slot 1 hands out one
    // cell of the highest tier (from below only).

    private static final int[] SLOTS_IN = {0};
    private static final int[] SLOTS_OUT = {1};

    @Override
    public int getContainerSize() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return bank.count() == 0;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Slot 0 always reads empty so hoppers keep seeing room to insert into it.
        if (slot != 1) return ItemStack.EMPTY;
        SmesTier best = bank.highestTier();
        // The preview carries the share the highest-tier cell would take out, matching what
        // removeItem then returns.
        return best == null ? ItemStack.EMPTY : cellOf(best, bank.shareOf(best));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != 1 || amount <= 0) return ItemStack.EMPTY;
        // The slot's amount is ignored: one cell of the highest tier leaves per call, matching the
        // stack size of 1.
        SocketBank.Taken taken = bank.takeOne();
        if (taken == null) return ItemStack.EMPTY;
        changed();
        return cellOf(taken.tier(), taken.energy());
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return removeItem(slot, 1);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The transfer API writes every change back through setItem: an extraction sets the out slot
        // to a smaller stack (the cell leaves the bank); a rolled-back extraction sets the cell back.
        if (slot == 1) {
            if (!stack.isEmpty()) insertFrom(stack);
            else if (bank.takeOne() != null) changed();
            return;
        }
        if (slot != 0) return;
        if (stack.isEmpty()) {
            // An emptied slot 0 is a rolled-back insert: the bank goes back to before it.
            if (undoCounts != null) {
                bank.restore(undoCounts, undoStored);
                changed();
            }
            return;
        }
        // The stack is consumed into the bank, so slot 0 never holds an item afterwards.
        List<Integer> counts = undoCounts != null ? undoCounts : bank.tierCounts();
        long stored = undoCounts != null ? undoStored : bank.stored();
        if (insertFrom(stack) > 0) { // a stack placed in slot 0 goes into the bank
            undoCounts = counts;
            undoStored = stored;
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();
        undoCounts = null; // committed (the transfer API marks the container changed at the end)
    }

    @Override
    public int getMaxStackSize() {
        return 1; // one cell per transfer
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // the cells are not cleared through the container interface
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && stack.getItem() instanceof SmesBatteryItem && !bank.isFull();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? SLOTS_OUT : SLOTS_IN;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != Direction.DOWN && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side == Direction.DOWN && slot == 1; // only from below
    }

    /** A cell item of the tier carrying the given energy. */
    private static ItemStack cellOf(SmesTier tier, long energy) {
        ItemStack battery = new ItemStack(OukaItems.smesBattery(tier));
        if (energy > 0) {
            battery.set(OukaDataComponents.MACHINE_ENERGY, new MachineEnergyComponent(energy));
        }
        return battery;
    }

    // ---- screen ----------------------------------------------------------------

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return SocketMenu.server(containerId, inventory, this);
    }

    /** Gives the player one cell of the highest tier, dropping it above if the inventory is full. */
    boolean takeOneTo(Player player) {
        SocketBank.Taken taken = bank.takeOne();
        if (taken == null) return false;
        ItemStack battery = new ItemStack(OukaItems.smesBattery(taken.tier()));
        if (taken.energy() > 0) {
            battery.set(OukaDataComponents.MACHINE_ENERGY, new MachineEnergyComponent(taken.energy()));
        }
        // A full inventory does not lose the cell; it is dropped one block above the socket.
        if (!player.getInventory().add(battery) && level instanceof ServerLevel sl) {
            Block.popResource(sl, worldPosition.above(), battery);
        }
        sound(false);
        changed();
        say(player);
        return true;
    }

    void say(Player player) {
        player.sendOverlayMessage(Component.translatable("ouka.socket.status",
                bank.count(), SocketBank.MAX_BATTERIES,
                EnergyFormat.joules(bank.stored()),
                EnergyFormat.joules(bank.capacity()),
                bank.permille() / 10));
    }

    // ---- the item we become ----------------------------------------------------

    /** Keeps the next removal from dropping the socket item. */
    void suppressDrop() {
        dropSuppressed = true;
    }

    /** The block's item: the internals become the dropped item's components. */
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(OukaItems.BATTERY_SOCKET);
        stack.applyComponents(collectComponents());
        return stack;
    }

    /** Drops the socket item with its cells and charge unless the drop was suppressed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // The socket item is dropped here with the cells in it, so the cells are never dropped
        // separately.
        if (level instanceof ServerLevel sl && !dropSuppressed) {
            Block.popResource(sl, pos, toItem());
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        BatterySocketComponent carried = components.get(OukaDataComponents.BATTERY_SOCKET);
        // A socket item without the component leaves the bank as it is.
        if (carried != null) bank.restore(carried.tierCounts(), carried.stored());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An empty socket adds no component, so its item stacks with fresh socket items.
        if (bank.count() > 0) {
            components.set(OukaDataComponents.BATTERY_SOCKET,
                    new BatterySocketComponent(bank.tierCounts(), bank.stored()));
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The per-tier counts and charge already travel in the item component, so their tag copies
        // are dropped from the item's saved data.
        output.discard(TAG_COUNT);
        output.discard(TAG_ENERGY);
        for (SmesTier tier : SmesTier.values()) output.discard(TAG_TIER_PREFIX + tier.id());
    }

    // ---- persistence -----------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Every tier is written, zero or not, so a load always finds per-tier counts.
        for (SmesTier tier : SmesTier.values()) output.putInt(TAG_TIER_PREFIX + tier.id(), bank.countOf(tier));
        output.putLong(TAG_ENERGY, bank.stored());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Saves without per-tier counts only have TAG_COUNT; those cells load as standard.
        List<Integer> counts = new ArrayList<>();
        for (SmesTier tier : SmesTier.values()) counts.add(input.getIntOr(TAG_TIER_PREFIX + tier.id(), 0));
        // Only when every tier is zero does the old total count apply, and then all of it loads as
        // standard cells.
        if (counts.stream().allMatch(n -> n == 0)) counts.set(SmesTier.STANDARD.ordinal(), input.getIntOr(TAG_COUNT, 0));
        bank.restore(counts, input.getLongOr(TAG_ENERGY, 0));
    }
}
