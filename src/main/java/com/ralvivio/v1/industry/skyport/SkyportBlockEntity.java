/*
 * Runs a three-bay drone port: it keeps a shared item store, one route card per bay and one energy
 * buffer per bay charged from the power grid. Each server tick re-reads the cards if they changed
 * and polls DroneLedger for each bay's flight. A bay that is home launches its drone with up to
 * nine stacks once it has a route, cargo has waited long enough, its buffer is full and the
 * destination still looks like a harbor. Drones hand cargo to the destination through receive and
 * come back through dock. Away and crate bitmasks reach clients through the update tag, and
 * rendering reads them back.
 */
package com.ralvivio.v1.industry.skyport;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.drone.DroneHarbor;
import com.ralvivio.v1.industry.drone.DroneLedger;
import com.ralvivio.v1.industry.drone.DronePortGeometry;
import com.ralvivio.v1.industry.drone.DronePorts;
import com.ralvivio.v1.industry.drone.DroneRouteCardItem;
import com.ralvivio.v1.industry.drone.DroneRun;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class SkyportBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, PartMachineEntity, DroneHarbor, ExtendedMenuProvider<BlockPos> {

    /**
     * Per-bay states reported to the menu through dataValue.
     */
    public static final int STATE_HOME = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FLYING = 2;
    public static final int STATE_RETURNING = 3;

    /**
     * Data layout: index 0 is the drone count, then two entries per bay, its state and then its
     * charge in permille, so three bays give 7 entries.
     */
    public static final int DATA_FLYING = 0;
    public static final int DATA_COUNT = 1 + SkyportTuning.BAYS * 2;

    private static final String TAG_STORAGE = "storage";
    private static final String TAG_CARDS = "cards";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_AWAY = "away";
    private static final String TAG_CRATE = "crate";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Forwards every edit to the block entity so that changed contents get saved.
     */
    private final SimpleContainer storage = new SimpleContainer(SkyportTuning.STORAGE_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            SkyportBlockEntity.this.setChanged();
        }
    };
    /**
     * Also flags the routes as stale, so the next server tick re-reads the cards.
     */
    private final SimpleContainer cards = new SimpleContainer(SkyportTuning.CARD_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            routesDirty = true;
            SkyportBlockEntity.this.setChanged();
        }
    };

    /**
     * Item transfer API view over the shared storage.
     */
    private final Storage<ItemVariant> port = ContainerStorage.of(storage, null);
    /** Per-bay draw bus. The skyport answers the grid with the sum of all bays. */
    private final MachineCore[] cores = new MachineCore[SkyportTuning.BAYS];

    /**
     * Destination per bay, read from the card in the slot with the same index. It is null when the
     * slot has no readable card, or the card points to another dimension or to this port itself.
     */
    private final BlockPos[] routes = new BlockPos[SkyportTuning.BAYS];
    private boolean routesDirty = true;

    /**
     * True while the ledger tracks a flight for the bay, or from launch until dock.
     */
    private final boolean[] away = new boolean[SkyportTuning.BAYS];
    /**
     * Consecutive ticks that the bay has had both a route and cargo; launch needs GATHER_TICKS of
     * them.
     */
    private final int[] gathering = new int[SkyportTuning.BAYS];
    /**
     * Ticks since the bay came home, capped at LOAD_TICKS; it gates whether the crate shows.
     */
    private final int[] homeTicks = new int[SkyportTuning.BAYS];
    /**
     * Whether the bay renders a loaded crate.
     */
    private final boolean[] crate = new boolean[SkyportTuning.BAYS];
    private final int[] state = new int[SkyportTuning.BAYS];
    /**
     * Recounted from zero on every server tick.
     */
    private int flying;

    /**
     * Masks last sent to clients. Built masks are never negative, so -1 forces the first sync to
     * send.
     */
    private int sentAway = -1;
    private int sentCrate = -1;

    /**
     * Set through suppressDrop so that removal skips dropping the block item itself.
     */
    private boolean dropSuppressed;
    /**
     * Client-side copies of the masks, filled from the update tag in loadAdditional.
     */
    private int shownAway;
    private int shownCrate;

    public SkyportBlockEntity(BlockPos pos, BlockState blockState) {
        super(OukaBlockEntities.LOGISTICS_SKYPORT, pos, blockState);
        // Each bay gets its own buffer, built from SkyportTuning.DRAW.
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            cores[bay] = new MachineCore(SkyportTuning.DRAW);
        }
    }

    /**
     * The landing point of one bay.
     *
     * @return x, y, z, in this same order, on the top of the skyport
     */
    public static double[] landingPoint(BlockPos base, Direction facing, int bay) {
        // Bays 0 and 1 have their own offsets, and any other index takes bay 2's. The right vector
        // is the facing turned clockwise, (-fz, fx). For example, facing north (0,-1) makes right
        // point to +x, so bay 0 at base (0,64,0) lands at x 0.5, z 0.5 - 1.5 = -1.0, y 64 + 3/16 =
        // 64.1875.
        double forward;
        double right;
        switch (bay) {
            case 0 -> {
                forward = SkyportTuning.BAY_FORWARD_0;
                right = SkyportTuning.BAY_RIGHT_0;
            }
            case 1 -> {
                forward = SkyportTuning.BAY_FORWARD_1;
                right = SkyportTuning.BAY_RIGHT_1;
            }
            default -> {
                forward = SkyportTuning.BAY_FORWARD_2;
                right = SkyportTuning.BAY_RIGHT_2;
            }
        }
        double fx = facing.getStepX();
        double fz = facing.getStepZ();
        double rx = -fz;
        double rz = fx;
        return new double[]{
            base.getX() + 0.5 + forward * fx + right * rx,
            base.getY() + SkyportTuning.PAD_TOP / SkyportTuning.PX,
            base.getZ() + 0.5 + forward * fz + right * rz
        };
    }

    public Storage<ItemVariant> port() {
        return port;
    }

    public SimpleContainer items() {
        return storage;
    }

    public Container cards() {
        return cards;
    }

    public BlockPos route(int bay) {
        return routes[bay];
    }

    /**
     * Fills every bay's buffer to capacity.
     */
    public void precharge() {
        for (MachineCore core : cores) {
            core.setStored(core.capacity());
        }
    }

    /**
     * Fraction from 0 to 1 of the bay's buffer.
     */
    public double charge(int bay) {
        return cores[bay].stored() / (double) cores[bay].capacity();
    }

    public int dataValue(int index) {
        if (index == DATA_FLYING) {
            return flying;
        }
        // Odd indices after 0 give the state and even ones give the charge. For example, index 4
        // maps to bay (4-1)/2 = 1 and remainder 1, so it returns bay 1's permille. Indices outside
        // the layout return 0.
        int bay = (index - 1) / 2;
        if (bay < 0 || bay >= SkyportTuning.BAYS) {
            return 0;
        }
        return (index - 1) % 2 == 0
            ? state[bay]
            : (int) (1000L * cores[bay].stored() / cores[bay].capacity());
    }

    public int awayMaskForRender() {
        return awayMask();
    }

    public int crateMaskForRender() {
        return crateMask();
    }

    /**
     * Goes through the mask so that it also answers correctly on the client, where the arrays are
     * not kept.
     */
    public boolean away(int bay) {
        return ((awayMask() >> bay) & 1) != 0;
    }

    public boolean crate(int bay) {
        return ((crateMask() >> bay) & 1) != 0;
    }

    /**
     * Client: the synced value. Server: bit n is set when bay n is away, so with three bays the
     * mask is between 0 and 7.
     */
    private int awayMask() {
        if (level != null && level.isClientSide()) {
            return shownAway;
        }
        int mask = 0;
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            if (away[bay]) {
                mask |= 1 << bay;
            }
        }
        return mask;
    }

    private int crateMask() {
        if (level != null && level.isClientSide()) {
            return shownCrate;
        }
        int mask = 0;
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            if (crate[bay]) {
                mask |= 1 << bay;
            }
        }
        return mask;
    }

    private void resolveRoutes(ServerLevel server, BlockPos pos) {
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            Optional<DroneRouteCardItem.Target> target = DroneRouteCardItem.read(cards.getItem(bay));
            // A card is kept only for the same dimension and a position other than this port's.
            BlockPos to = target
                .filter(t -> t.dimension().equals(server.dimension()) && !t.pos().equals(pos))
                .map(DroneRouteCardItem.Target::pos)
                .orElse(null);
            // Stored as an immutable copy so that later changes to a mutable position cannot move
            // the route.
            routes[bay] = to == null ? null : to.immutable();
        }
        routesDirty = false;
    }

    public boolean insertCard(ItemStack card) {
        // Places one copy in the first empty card slot and returns false when every slot is taken.
        // The caller decides whether to shrink the held stack.
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            if (cards.getItem(bay).isEmpty()) {
                cards.setItem(bay, card.copyWithCount(1));
                return true;
            }
        }
        return false;
    }

    public InteractionResult useCard(UseOnContext context) {
        Player player = context.getPlayer();
        ItemStack card = context.getItemInHand();
        // A full port still reports success, so the use is consumed and the player gets the
        // overlay message instead.
        if (!insertCard(card)) {
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("ouka.logistics_skyport.cards_full"));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        // Players in creative mode keep their card.
        if (player != null && !player.getAbilities().instabuild) {
            card.shrink(1);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Returns whatever did not fit in the storage.
     */
    ItemStack load(ItemStack stack) {
        ItemStack left = storage.addItem(stack);
        setChanged();
        return left;
    }

    /** Status line: drones in flight, bay count and the number of items held. */
    public Component status() {
        // Counts items across all slots, not stacks.
        int held = 0;
        for (ItemStack stack : storage.getItems()) {
            held += stack.getCount();
        }
        return Component.translatable("ouka.logistics_skyport.status", flying, SkyportTuning.BAYS, held);
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long demand() {
        // Only bays that are home and have a route draw power, so an away or card-less bay never
        // asks the grid.
        long total = 0L;
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            if (!away[bay] && routes[bay] != null) {
                total += cores[bay].demand();
            }
        }
        return total;
    }

    @Override
    public void receive(long joules) {
        // Hands out energy in bay order, each bay capped at its own demand, and skips the same
        // bays that demand skips. For example, 20000 J against demands of 12000, 12000 and 12000
        // fills bay 0, gives bay 1 8000 and gives bay 2 nothing. Energy beyond the eligible demand
        // is not stored.
        long rest = joules;
        for (int bay = 0; bay < SkyportTuning.BAYS && rest > 0L; bay++) {
            if (away[bay] || routes[bay] == null) {
                continue;
            }
            long take = Math.min(rest, cores[bay].demand());
            cores[bay].receive(take);
            rest -= take;
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SkyportBlockEntity be) {
        // Ticks only on the server.
        if (level instanceof ServerLevel server) {
            be.tickServer(server, pos, state);
        }
    }

    private void tickServer(ServerLevel server, BlockPos pos, BlockState blockState) {
        // Routes are resolved before the checks below, so a card change takes effect on this same
        // tick.
        if (routesDirty) {
            resolveRoutes(server, pos);
        }
        DroneLedger ledger = DroneLedger.get(server);
        flying = 0;
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            DroneRun.Phase phase = ledger.phaseOf(pos, bay);
            // A tracked flight keeps the bay away and clears its loading progress, so after
            // landing it must gather and show its crate again from zero.
            if (phase != null) {
                away[bay] = true;
                ++flying;
                gathering[bay] = 0;
                homeTicks[bay] = 0;
                crate[bay] = false;
                // RETURNING and DONE both show as returning.
                state[bay] = phase == DroneRun.Phase.RETURNING || phase == DroneRun.Phase.DONE
                    ? STATE_RETURNING : STATE_FLYING;
                continue;
            }
            away[bay] = false;
            homeTicks[bay] = Math.min(homeTicks[bay] + 1, SkyportTuning.LOAD_TICKS);
            boolean hasRoute = routes[bay] != null;
            boolean hasCargo = !storage.isEmpty();
            // hasCargo looks at the storage shared by all bays, so every bay with a route gathers
            // at the same time. The first bay to launch empties up to nine stacks, which can end
            // the others' gathering.
            gathering[bay] = hasRoute && hasCargo ? gathering[bay] + 1 : 0;
            state[bay] = hasRoute && hasCargo ? STATE_LOADING : STATE_HOME;

            // Launch needs GATHER_TICKS (20) of gathering, a full buffer and a destination that
            // still awaits.
            if (hasRoute && gathering[bay] >= SkyportTuning.GATHER_TICKS
                    && cores[bay].stored() >= cores[bay].capacity()
                    && destinationAwaits(server, routes[bay])) {
                dispatch(server, pos, blockState, bay);
                // dispatch may return without launching if there is nothing to take, so the count
                // changes only when the bay really left.
                if (away[bay]) {
                    ++flying;
                    state[bay] = STATE_FLYING;
                }
            }
            crate[bay] = hasRoute && hasCargo && homeTicks[bay] >= SkyportTuning.LOAD_TICKS;
        }
        // Grid offer and client sync come after all bays are updated, so both see this tick's away
        // flags.
        GridService.offer(server, this);
        sync(server, pos, blockState);
    }

    /**
     * Is the port on the route card still a harbor?
     *
     * <p>An unloaded or non-ticking destination is assumed to be waiting; a loaded one must still
     * hold a {@code DroneHarbor}.
     */
    boolean destinationAwaits(ServerLevel server, BlockPos route) {
        if (!server.isLoaded(route) || !server.shouldTickBlocksAt(route)) {
            return true;
        }
        return server.getBlockEntity(route) instanceof DroneHarbor;
    }

    private void dispatch(ServerLevel server, BlockPos pos, BlockState blockState, int bay) {
        // Takes up to BAY_CARGO_STACKS non-empty stacks in slot order and empties their slots.
        List<ItemStack> cargo = new ArrayList<>(SkyportTuning.BAY_CARGO_STACKS);
        for (int i = 0; i < storage.getContainerSize() && cargo.size() < SkyportTuning.BAY_CARGO_STACKS; ++i) {
            ItemStack stack = storage.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            cargo.add(stack.copy());
            storage.setItem(i, ItemStack.EMPTY);
        }
        // With no cargo nothing launches and the charge is kept.
        if (cargo.isEmpty()) {
            return;
        }

        // A flight spends the whole buffer, so the next flight needs a full recharge.
        cores[bay].setStored(0L);

        Direction facing = blockState.getValue(SkyportBlock.FACING);
        DroneLedger.get(server).launch(server, pos, bay,
            landingPoint(pos, facing, bay),
            DronePortGeometry.deckYaw(facing),
            routes[bay], cargo, SkyportTuning.CRUISE_SPEED);

        away[bay] = true;
        gathering[bay] = 0;
        setChanged();
        DronePorts.touch(server, pos, OukaSounds.DRONE_TAKEOFF, 1.0f);
    }

    @Override
    public List<ItemStack> receive(List<ItemStack> cargo) {
        // Inserts copies of the stacks and returns what did not fit, for the caller to deal with.
        List<ItemStack> rest = new ArrayList<>();
        for (ItemStack stack : cargo) {
            ItemStack left = storage.addItem(stack.copy());
            if (!left.isEmpty()) {
                rest.add(left);
            }
        }
        if (rest.size() != cargo.size() || !rest.equals(cargo)) {
            setChanged();
        }
        return rest;
    }

    @Override
    public void dock(int bay, List<ItemStack> undelivered) {
        // Docking works only on the server level.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // Undelivered cargo goes back into storage, and whatever does not fit is popped above the
        // port.
        for (ItemStack stack : undelivered) {
            ItemStack left = storage.addItem(stack.copy());
            if (!left.isEmpty()) {
                Block.popResource(server, worldPosition.above(), left);
            }
        }
        away[bay] = false;
        // Resetting homeTicks hides the crate for LOAD_TICKS after landing.
        homeTicks[bay] = 0;
        setChanged();
        // Syncs now, so clients see the landing without waiting for the next tick.
        sync(server, worldPosition, getBlockState());
    }

    private void sync(ServerLevel server, BlockPos pos, BlockState blockState) {
        int away = awayMask();
        int crate = crateMask();
        // Sends a block update only when a mask changed.
        if (away == sentAway && crate == sentCrate) {
            return;
        }
        sentAway = away;
        sentCrate = crate;
        server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
    }

    @Override
    public void suppressDrop() {
        dropSuppressed = true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState blockState) {
        super.preRemoveSideEffects(pos, blockState);
        // Abandons every bay's flight in the ledger. It then drops the block item unless
        // suppressed, followed by the storage and card contents at the port's position.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            DroneLedger.get(server).abandon(server, pos, bay);
        }

        List<ItemStack> drops = new ArrayList<>();
        if (!dropSuppressed) {
            drops.add(new ItemStack(getBlockState().getBlock().asItem()));
        }
        drops.addAll(storage.removeAllItems());
        drops.addAll(cards.removeAllItems());
        for (ItemStack stack : drops) {
            if (!stack.isEmpty()) {
                Block.popResource(server, pos, stack);
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Both lists keep empty stacks through OPTIONAL_CODEC, so slot positions survive a reload.
        // Away and crate flags are not saved; the tick rebuilds them from the ledger.
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack stack : storage.getItems()) {
            items.add(stack);
        }
        out.store(TAG_STORAGE, ItemStack.OPTIONAL_CODEC.listOf(), items);
        List<ItemStack> card = new ArrayList<>();
        for (ItemStack stack : cards.getItems()) {
            card.add(stack);
        }
        out.store(TAG_CARDS, ItemStack.OPTIONAL_CODEC.listOf(), card);
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            // One key per bay: "energy0", "energy1", "energy2".
            out.putLong(TAG_ENERGY + bay, cores[bay].stored());
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        List<ItemStack> items = in.read(TAG_STORAGE, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int i = 0; i < storage.getContainerSize(); ++i) {
            // Slots missing from a shorter saved list become empty.
            storage.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
        }
        List<ItemStack> card = in.read(TAG_CARDS, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int i = 0; i < cards.getContainerSize(); ++i) {
            cards.setItem(i, i < card.size() ? card.get(i) : ItemStack.EMPTY);
        }
        for (int bay = 0; bay < SkyportTuning.BAYS; bay++) {
            cores[bay].setStored(in.getLongOr(TAG_ENERGY + bay, 0L));
        }
        // Routes are re-read on the first tick, once a server level is at hand.
        routesDirty = true;
        // These keys come from the update tag and default to 0 when absent.
        shownAway = in.getIntOr(TAG_AWAY, 0);
        shownCrate = in.getIntOr(TAG_CRATE, 0);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives only the two masks, not the inventories.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.putInt(TAG_AWAY, awayMask());
        out.putInt(TAG_CRATE, crateMask());
        return out.buildResult();
    }

    /**
     * The position sent to the client menu constructor when the screen opens.
     */
    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.logistics_skyport");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return SkyportMenu.server(containerId, inventory, this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
