package com.ralvivio.v1.industry.thermal;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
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
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The MHD channel controller. Every tick it offers its output to the grid through
 * {@link GridService#offer}; {@link #produce()} is the channel's megajoules per tick in joules.
 *
 * <p>The trunk chain and the surrounding lava are re-read on a slow cadence rather than every tick.
 */
public class MhdMagmaChannelBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, ExtendedMenuProvider<BlockPos> {
    private static final String TAG_MJ = "megajoules";
    private static final String TAG_CHAIN = "chain";
    private static final String TAG_FLOW = "flow";
    private static final String TAG_AUTO = "auto_eject";
    private static final String TAG_PHASE = "phase_lock";
    private static final String TAG_DIAG = "diagnostic";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private long megajoules;
    private int chain = 1;
    private double flow;
    /** Forces full flow, for tests; otherwise the flow is read from the shell. */
    public static volatile boolean flowFullForTests;

    /**
     * The player's toggles. Auto-eject decides whether the channel offers its output to the grid; phase-lock
     * and diagnostic are stored and shown on the screen.
     */
    private boolean autoEject = true;
    /**
     * Both toggles default on for a new channel and when missing from saved data.
     */
    private boolean phaseLock = true;
    private boolean diagnostic;

    /** Whether the first scan has run. */
    private boolean scanned;
    /** Guards against dropping the item twice. */
    private boolean dropped;

    /** Part index of the layout's middle cell, which the trunk runs through. */
    public static final int MIDDLE = MhdMagmaChannelBlock.LAYOUT.middle();

    public MhdMagmaChannelBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.MHD_MAGMA_CHANNEL, pos, state);
    }

    public long megajoules() {
        return megajoules;
    }

    public int chain() {
        return chain;
    }

    public double flow() {
        return flow;
    }

    public boolean autoEject() {
        return autoEject;
    }

    public boolean phaseLock() {
        return phaseLock;
    }

    public boolean diagnostic() {
        return diagnostic;
    }

    /** 0 idle, 1 running, 2 producing with auto-eject off — the screen's one legible read. */
    public int status() {
        // Status follows the last scanned output, not what produce() currently offers.
        if (megajoules <= 0) return 0;
        return autoEject ? 1 : 2;
    }

    /** Flip one toggle (0..2); other indices are ignored. */
    public void toggle(int index) {
        // Indices follow the menu's flag bits: 0 auto-eject, 1 phase-lock, 2 diagnostic.
        switch (index) {
            case 0 -> autoEject = !autoEject;
            case 1 -> phaseLock = !phaseLock;
            case 2 -> diagnostic = !diagnostic;
            default -> {
                return;
            }
        }
        setChanged();
        // Pushes the new flags to clients, whose copy comes from getUpdateTag.
        if (level instanceof ServerLevel server) server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long produce() {
        // Reads the cached flow and chain, so output only changes after a scan.
        return autoEject ? MhdChannelTuning.joulesPerTick(flow, chain) : 0L;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MhdMagmaChannelBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        // Offers before scanning, so the output a scan settles is offered from the next tick on.
        GridService.offer(server, be);
        // Scan on the first tick so a fresh channel produces right away, then on the cadence,
        // staggered by position.
        if (!be.scanned || Math.floorMod(server.getGameTime() + pos.asLong(), MhdChannelTuning.SCAN_PERIOD) == 0) {
            be.scan(server);
            be.scanned = true;
        }
    }

    /** Re-read the trunk and the shell and settle what the channel makes. */
    public void scan(ServerLevel server) {
        BlockState self = getBlockState();
        Direction facing = self.getValue(MhdMagmaChannelBlock.FACING);
        Direction.Axis axis = facing.getAxis();
        // Counts this channel itself; each direction can add at most MAX_CHAIN - 1 more, so the
        // count before clamping can reach 15.
        int run = 1;
        // Both ways along the trunk axis, stopping at the first breach.
        for (Direction.AxisDirection sign : Direction.AxisDirection.values()) {
            Direction step = Direction.get(sign, axis);
            // Starts from this channel's middle cell; neighbours are SIDE blocks apart, so a
            // segment must sit directly end to end.
            BlockPos p = MhdMagmaChannelBlock.LAYOUT.cell(worldPosition, facing, MIDDLE);
            for (int k = 0; k < MhdChannelTuning.MAX_CHAIN - 1; k++) {
                p = p.relative(step, MhdMagmaChannelBlock.SIDE);
                if (!alignedSegment(server, p, axis)) break;
                run++;
            }
        }

        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        double supply = shellFlow(server, facing, probe);
        // Shell cells can add up to well over 1, so the supply is capped at full flow.
        double flowNow = flowFullForTests ? 1.0 : Math.min(1.0, supply);
        long mj = MhdChannelTuning.megajoulesPerTick(flowNow, run);
        // Skips saving and the client update when nothing changed since the last scan.
        if (mj == megajoules && run == chain && flowNow == flow) return;
        megajoules = mj;
        chain = run;
        flow = flowNow;
        setChanged();
        server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Total lava flow over the cells surrounding the footprint: both sides, the top and both ends.
     */
    private double shellFlow(ServerLevel server, Direction facing, BlockPos.MutableBlockPos probe) {
        // Covers 3×3 cells on each side, 3×3 on top, and 3×3 on each end: 45 cells. Cells below
        // are not read.
        int s = MhdMagmaChannelBlock.SIDE;
        double supply = 0;
        for (int along = 0; along < s; along++) {
            for (int lift = 0; lift < s; lift++) {
                // Both sides.
                supply += flowAt(server, facing, along, -1, lift, probe);
                supply += flowAt(server, facing, along, s, lift, probe);
            }
            for (int across = 0; across < s; across++) {
                supply += flowAt(server, facing, along, across, s, probe);
            }
        }
        for (int across = 0; across < s; across++) {
            for (int lift = 0; lift < s; lift++) {
                supply += flowAt(server, facing, -1, across, lift, probe);
                supply += flowAt(server, facing, s, across, lift, probe);
            }
        }
        return supply;
    }

    /**
     * The flow of one cell, offset from the controller along the facing, to its clockwise side and upward.
     * Unloaded cells count nothing.
     */
    private double flowAt(ServerLevel server, Direction facing, int along, int across, int lift, BlockPos.MutableBlockPos probe) {
        probe.set(worldPosition);
        // Offsets start at the controller cell, so -1 and SIDE are the cells just outside the
        // footprint.
        probe.move(facing, along).move(facing.getClockWise(), across).move(Direction.UP, lift);
        // Keeps the scan from loading chunks; a shell across an unloaded border reads as less
        // flow.
        if (!server.isLoaded(probe)) return 0;
        FluidState fluid = server.getFluidState(probe);
        return MhdChannelTuning.flowFraction(fluid.is(FluidTags.LAVA), fluid.isSource(), fluid.getAmount());
    }

    /** Whether a channel's middle cell on the same axis sits at {@code centre}. */
    private static boolean alignedSegment(ServerLevel server, BlockPos centre, Direction.Axis axis) {
        // An unloaded neighbour ends the chain just like a missing one.
        if (!server.isLoaded(centre)) return false;
        BlockState state = server.getBlockState(centre);
        return state.getBlock() instanceof MhdMagmaChannelBlock
                && state.getValue(MhdMagmaChannelBlock.FACING).getAxis() == axis
                && state.getValue(MhdMagmaChannelBlock.PART) == MIDDLE;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The flag keeps a second removal call on the same entity from dropping a second item.
        if (dropped || !(level instanceof ServerLevel server)) return;
        dropped = true;
        Block.popResource(server, pos, new ItemStack(OukaItems.MHD_MAGMA_CHANNEL));
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.mhd_magma_channel");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return MhdMagmaChannelMenu.server(OukaMenus.MHD_MAGMA_CHANNEL, containerId, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(TAG_MJ, megajoules);
        output.putInt(TAG_CHAIN, chain);
        output.putDouble(TAG_FLOW, flow);
        output.putBoolean(TAG_AUTO, autoEject);
        output.putBoolean(TAG_PHASE, phaseLock);
        output.putBoolean(TAG_DIAG, diagnostic);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Negative saved output is raised to zero; it is not re-checked against the tuning until
        // the next scan.
        megajoules = Math.max(0, input.getLongOr(TAG_MJ, 0L));
        // The scan re-reads chain and flow; until then keep the loaded values in range.
        chain = Math.clamp(input.getIntOr(TAG_CHAIN, 1), 1, MhdChannelTuning.MAX_CHAIN);
        flow = Math.clamp(input.getDoubleOr(TAG_FLOW, 0.0), 0.0, 1.0);
        autoEject = input.getBooleanOr(TAG_AUTO, true);
        phaseLock = input.getBooleanOr(TAG_PHASE, true);
        diagnostic = input.getBooleanOr(TAG_DIAG, false);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields as the save, including the toggles shown on screen.
        return saveCustomOnly(registries);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
