package com.ralvivio.v1.industry.thermal;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Common behaviour of the thermal engines. The concrete engine supplies its
 * own output ({@link #computeOutput}); the base supplies the grid hookup, the
 * shared toggles, the synced telemetry and the screen.
 */
public abstract class ThermalGeneratorBlockEntity extends BlockEntity
        implements GridParticipant, ExtendedMenuProvider<BlockPos>, GeoBlockEntity {

    // ---- the shared toggle layout — index == bit ----
    public static final int TOGGLE_AUTO_EJECT = 0;
    public static final int TOGGLE_PHASE_LOCK = 1;
    public static final int TOGGLE_DIAGNOSTIC = 2;
    public static final int TOGGLE_COUNT = 3;
    /** default: auto-eject + phase-lock on, diagnostic off. */
    private static final int DEFAULT_TOGGLES = 0b011;

    private static final String TAG_TOGGLES = "toggles";
    private static final String TAG_OUTPUT = "shown_output";
    private static final String TAG_VISUAL = "shown_visual";
    private static final String TAG_VX = "vx";
    private static final String TAG_VY = "vy";
    private static final String TAG_VZ = "vz";
    private static final String TAG_COLD = "cold";

    /** player-configured toggle bitmask. */
    private int toggles = DEFAULT_TOGGLES;

    /** delivered output (server scan; mirrored to the client for sync). */
    protected long output;
    /** normalized magnitude the client renders. Synced. */
    protected int visual;
    /** engine-local cold sink; 0 where unmeasured. Synced. */
    protected int cold;
    /** flow vector. Synced. */
    protected double vx;
    protected double vy;
    protected double vz;

    // last-sent snapshot (key by content so sendBlockUpdated runs on change only)
    private long sentOutput = Long.MIN_VALUE;
    private int sentVisual = Integer.MIN_VALUE;
    private int sentCold = Integer.MIN_VALUE;
    private int sentVector = Integer.MIN_VALUE;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final RawAnimation idle;

    protected ThermalGeneratorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            String geoName) {
        super(type, pos, state);
        // animations are named "animation.<geoName>.*", not after the registry id
        this.idle = RawAnimation.begin().thenLoop("animation." + geoName + ".idle");
    }

    public double menuDistanceSqr(Player player) {
        return player.distanceToSqr(Vec3.atCenterOf(getBlockPos()));
    }

    // ---- the per-engine hook + scan cadence -------------------------------

    /** The output for the current scan. */
    protected abstract long computeOutput(ServerLevel level);

    /** Scan cadence (ticks); the position offset staggers each engine's scans. */
    protected abstract int scanPeriod();

    /** Top of the displayed output range, in MJ. */
    public abstract long displayMaxMj();

    /** The engine kind for the client. */
    public abstract int kind();

    /** Client-side tick; does nothing by default. */
    public void clientTick() {
    }

    // ---- the shared server driver -----------------------------------------

    /**
     * Server-ticker: offer to the grid, run the (staggered) scan, sync the
     * telemetry, then the per-engine {@link #afterTick} hook.
     */
    public void tick(ServerLevel level) {
        GridService.offer(level, this);
        // Each engine scans when (game time + packed position) is a multiple of scanPeriod().
        // floorMod keeps the result non-negative even when the packed position is negative.
        // scanPeriod() must be positive, since zero throws.
        if (Math.floorMod(level.getGameTime() + worldPosition.asLong(), scanPeriod()) == 0) {
            long next = computeOutput(level);
            if (next != output) {
                output = next;
                setChanged();
            }
            // Sync runs only on scan ticks, so fields changed between scans reach clients at the
            // next scan.
            syncIfChanged(level);
        }
        afterTick(level);
    }

    /**
     * An immediate scan, outside the staggered cadence. Returns the recomputed
     * output and marks the block entity changed.
     */
    public long scanNow(ServerLevel level) {
        // Bypasses the stagger and does not call syncIfChanged, so clients see the value at the
        // next scheduled scan.
        output = computeOutput(level);
        setChanged();
        return output;
    }

    /** per-engine hook run after every server tick. */
    protected void afterTick(ServerLevel level) {
    }

    private void syncIfChanged(ServerLevel level) {
        // key the vector as one int so any of X/Y/Z changing triggers a sync.
        int vector = ((int) Math.round(vx * 100) * 1000000) + ((int) Math.round(vy * 100) * 1000)
                + (int) Math.round(vz * 100);
        // The update is sent only when a value differs from the last snapshot, to avoid a block
        // update on every scan.
        if (output != sentOutput || visual != sentVisual || cold != sentCold || vector != sentVector) {
            sentOutput = output;
            sentVisual = visual;
            sentCold = cold;
            sentVector = vector;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
    }

    // ---- GridParticipant ---------------------------------------------------

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long produce() {
        // With auto-eject off the engine still computes output but offers 0 to the grid.
        return toggleOn(TOGGLE_AUTO_EJECT) ? output : 0L;
    }

    // ---- shown telemetry --------------------------------------------------

    public long output() {
        return output;
    }

    public int visual() {
        return visual;
    }

    /** the engine's cold sink; 0 where unmeasured. */
    public int cold() {
        return cold;
    }

    public double vectorX() {
        return vx;
    }

    public double vectorZ() {
        return vz;
    }

    /* ---- toggles ---------------------------------------------------------- */

    public boolean toggleOn(int bit) {
        // bit must be 0..31. Bits at or above TOGGLE_COUNT are never set after a load, because
        // loadAdditional masks them.
        return (toggles & (1 << bit)) != 0;
    }

    /** Flip one toggle by its bit index. */
    public void toggle(int bit) {
        // No range check is made here. Callers such as ThermalMenu pass only indices already
        // bounded by TOGGLE_COUNT.
        toggles ^= 1 << bit;
        setChanged();
    }

    public static Component toggleName(int bit) {
        return switch (bit) {
            case TOGGLE_AUTO_EJECT -> Component.translatable("ouka.thermal.toggle.auto_eject");
            case TOGGLE_PHASE_LOCK -> Component.translatable("ouka.thermal.toggle.phase_lock");
            // Any index other than 0 or 1 gets the diagnostic name.
            default -> Component.translatable("ouka.thermal.toggle.diagnostic");
        };
    }

    // ---- screen ------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        // player-facing names live on the blocks.
        return getBlockState().getBlock().getName();
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return ThermalMenu.server(ThermalMenus.THERMAL, containerId, inventory, this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("idle", 0, test -> {
            if (!test.isCurrentAnimation(idle)) {
                test.setAnimation(idle);
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ---- persistence + sync -----------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Only the toggles are saved. The telemetry is written only into the client update tag and
        // is recomputed by scans on the server.
        out.putInt(TAG_TOGGLES, toggles);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // clamp to the 3 shared toggle bits
        toggles = in.getIntOr(TAG_TOGGLES, DEFAULT_TOGGLES) & ((1 << TOGGLE_COUNT) - 1);
        // Telemetry keys exist only in update tags. When a key is absent, the current field value
        // is kept rather than being reset.
        output = in.getLongOr(TAG_OUTPUT, output);
        visual = in.getIntOr(TAG_VISUAL, visual);
        cold = in.getIntOr(TAG_COLD, cold);
        vx = in.getDoubleOr(TAG_VX, vx);
        vy = in.getDoubleOr(TAG_VY, vy);
        vz = in.getDoubleOr(TAG_VZ, vz);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // DISCARDING drops any serialization problems silently.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.putLong(TAG_OUTPUT, output);
        out.putInt(TAG_VISUAL, visual);
        out.putInt(TAG_COLD, cold);
        out.putDouble(TAG_VX, vx);
        out.putDouble(TAG_VY, vy);
        out.putDouble(TAG_VZ, vz);
        return out.buildResult();
    }

    // ---- display-long <-> two 16-bit chunks -------------------------------

    /** one 16-bit chunk of a display-scale long (0..65535), low chunk first. */
    public static int chunk(long value, int index) {
        // index 0 gives bits 0..15 and index 1 gives bits 16..31. For value 70000 this gives chunk
        // 0 = 4464 and chunk 1 = 1.
        return (int) ((value >>> (16 * index)) & 0xFFFFL);
    }

    public static long unchunk(int low, int high) {
        // Inverse of chunk for two chunks, so the value is exact only for 0..4294967295. Higher
        // bits, and negative values, do not round-trip. Example: unchunk(4464, 1) = 70000.
        return (low & 0xFFFFL) | ((high & 0xFFFFL) << 16);
    }
}
