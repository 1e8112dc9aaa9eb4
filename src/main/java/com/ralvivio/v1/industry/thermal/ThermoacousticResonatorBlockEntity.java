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
import net.minecraft.core.Holder;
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
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The Thermoacoustic Resonator's block entity — a grid node that <em>produces</em> energy from
 * the heat of its surroundings. Every number it emits comes from {@link ResonatorTuning}; this
 * class only wires them to the world and the grid.
 *
 * <p>Ambience is <em>scanned</em> here, once every {@link #SCAN_PERIOD} ticks, and a scan that
 * leaves the reading the same costs nothing (no block update, no client packet).
 */
public class ThermoacousticResonatorBlockEntity extends BlockEntity implements GridParticipant, GeoBlockEntity, ExtendedMenuProvider<BlockPos> {
    /** Ambience-scan period in ticks. */
    public static final int SCAN_PERIOD = 20;

    /**
     * Save keys; renaming one loses the stored value, and loading falls back to its default.
     */
    private static final String TAG_MJ = "megajoules";
    private static final String TAG_HEAT = "heat";
    private static final String TAG_AUTO = "auto_eject";
    private static final String TAG_PHASE = "phase_lock";
    private static final String TAG_DIAG = "diagnostic";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Starts at 600, the floor that loading clamps to, so an unscanned resonator reports the
     * minimum.
     */
    private long megajoules = ResonatorTuning.MIN_MJ;
    private double heat;
    // Settings-GUI toggles. Defaults: Auto-Eject on, Phase-Lock on, Diagnostic off.
    private boolean autoEject = true;
    private boolean phaseLock = true;
    private boolean diagnostic;

    /**
     * False until the first scan; serverTick scans at once while this is false instead of waiting
     * for its slot.
     */
    private boolean scanned;
    /**
     * Guards preRemoveSideEffects so the item is dropped once even if removal runs twice.
     */
    private boolean dropped;

    public ThermoacousticResonatorBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.THERMOACOUSTIC_RESONATOR, pos, state);
    }

    public long megajoules() {
        return megajoules;
    }

    public double heat() {
        return heat;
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

    /**
     * The settings-GUI status word: 0 while Auto-Eject is on, 1 otherwise.
     */
    public int status() {
        return autoEject ? 0 : 1;
    }

    /**
     * Flips a settings-GUI toggle by index: 0 = Auto-Eject, 1 = Phase-Lock, 2 = Diagnostic.
     * Any other index is ignored.
     */
    public void toggle(int index) {
        // The default branch returns before setChanged, so an unknown index neither saves nor
        // sends a packet.
        switch (index) {
            case 0 -> autoEject = !autoEject;
            case 1 -> phaseLock = !phaseLock;
            case 2 -> diagnostic = !diagnostic;
            default -> {
                return;
            }
        }
        setChanged();
        // The toggles travel in the update tag, so clients only see the flip after this block
        // update.
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // GridParticipant

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long produce() {
        // Auto-Eject off produces nothing.
        return autoEject ? ResonatorTuning.joulesPerTick(heat) : 0L;
    }

    // Ticking

    public static void serverTick(Level level, BlockPos pos, BlockState state, ThermoacousticResonatorBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // Offered every tick, before the scan gate, so production never waits on a rescan.
        GridService.offer(server, be);

        // Offset per-position so resonators loaded together don't all rescan on the same tick.
        if (!be.scanned || Math.floorMod(server.getGameTime() + pos.asLong(), SCAN_PERIOD) == 0) {
            be.scan(server);
            be.scanned = true;
        }
    }

    /** Scans the ambience and retunes the model to it. */
    public void scan(ServerLevel server) {
        double basal = basalHeat(server, worldPosition);
        // An unloaded position reads as an unspecific biome.
        String biome = server.isLoaded(worldPosition) ? biomePath(server.getBiome(worldPosition)) : "";
        double heatNow = ResonatorTuning.heat(ResonatorTuning.biomeHeat(biome), basal);
        long mj = ResonatorTuning.megajoulesPerTick(heatNow);

        // Exact double comparison: any change in heat, however small, counts as a real change.
        if (mj != megajoules || heatNow != heat) {
            megajoules = mj;
            heat = heatNow;
            // One save + one client packet per real change — never per scan.
            setChanged();
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The hottest basal reading from lava and magma in the 5x5 area directly under the footprint. */
    static double basalHeat(ServerLevel server, BlockPos base) {
        double best = 0.0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                // Covers x..x+4 and z-4..z, one layer below; the z offset is subtracted, so the
                // area extends toward negative z.
                p.set(base.getX() + x, base.getY() - 1, base.getZ() - z);

                // Unloaded cells are skipped and count as 0, so a border chunk can only lower the
                // reading.
                if (server.isLoaded(p)) {
                    // Takes the maximum, not a sum: one lava or magma cell scores the same as
                    // many.
                    best = Math.max(best, ResonatorTuning.basalHeat(
                            server.getFluidState(p).is(FluidTags.LAVA),
                            server.getBlockState(p).is(Blocks.MAGMA_BLOCK)));
                }
            }
        }

        return best;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);

        if (!dropped && level instanceof ServerLevel server) {
            dropped = true;
            // The block's item is dropped here on the server only; clients skip it.
            Block.popResource(server, pos, new ItemStack(OukaItems.THERMOACOUSTIC_RESONATOR));
        }
    }

    /**
     * The path of a biome this model tunes for, or {@code ""} for everything else.
     */
    static String biomePath(Holder<Biome> biome) {
        // Only these five biomes are named; any other holder, including modded ones, yields the
        // empty path.
        if (biome.is(Biomes.BASALT_DELTAS)) {
            return "basalt_deltas";
        }
        if (biome.is(Biomes.NETHER_WASTES)) {
            return "nether_wastes";
        }
        if (biome.is(Biomes.CRIMSON_FOREST)) {
            return "crimson_forest";
        }
        if (biome.is(Biomes.WARPED_FOREST)) {
            return "warped_forest";
        }
        if (biome.is(Biomes.SOUL_SAND_VALLEY)) {
            return "soul_sand_valley";
        }

        return "";
    }

    // Menu, sync, nbt.

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.thermoacoustic_resonator");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return ThermoacousticResonatorMenu.server(OukaMenus.THERMOACOUSTIC_RESONATOR, containerId, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(TAG_MJ, megajoules);
        output.putDouble(TAG_HEAT, heat);
        output.putBoolean(TAG_AUTO, autoEject);
        output.putBoolean(TAG_PHASE, phaseLock);
        output.putBoolean(TAG_DIAG, diagnostic);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The last scanned reading, clamped to the valid range.
        megajoules = Math.clamp(input.getLongOr(TAG_MJ, ResonatorTuning.MIN_MJ), ResonatorTuning.MIN_MJ,
                ResonatorTuning.MAX_MJ);
        heat = Math.clamp(input.getDoubleOr(TAG_HEAT, 0.0), 0.0, 1.0);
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
        // Clients receive only this entity's fields, not the id and position that
        // saveWithFullMetadata would add.
        return saveCustomOnly(registries);
    }

    // GeckoLib wiring.

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
