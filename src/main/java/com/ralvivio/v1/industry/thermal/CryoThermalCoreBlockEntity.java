package com.ralvivio.v1.industry.thermal;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Cryogenic thermal core: samples heat sources touching the faces of the 7x7x7 body and
 * converts the hottest one, against the inserted coolant's cold point, into energy output.
 *
 * <p>The client ticks the iris animation. Coolant sublimates while output is being produced;
 * sakura coolant is permanent.
 */
public class CryoThermalCoreBlockEntity extends ThermalGeneratorBlockEntity {

    /** Ticks between two heat scans. */
    public static final int SCAN_PERIOD = 10;

    /** Test hook: when positive, replaces the world heat sample. */
    public static volatile int heatForTests;

    private static final String TAG_COOLANT = "coolant";
    private static final String TAG_COOLANT_COUNT = "coolant_count";
    /** Sakura coolant never sublimates. */
    private static final String SAKURA = "sakura_chrono_ice";

    private String coolantId = "";
    private int coolantCount;
    private int sublimationTicks;
    /** Guards against dropping contents twice in {@link #preRemoveSideEffects}. */
    private boolean dropped;

    /** Scan probe, reused so the scan never allocates. */
    private final BlockPos.MutableBlockPos shellProbe = new BlockPos.MutableBlockPos();

    public CryoThermalCoreBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.CRYO_THERMAL_CORE, pos, state, "cryo_thermal_core");
    }

    // ── Coolant ────────────────────────────────────────────────────────────

    public CryoThermalTuning.Tier tier() {
        // An empty core has no tier even if a stale id remains.
        return coolantCount <= 0 ? null : CryoThermalTuning.tierOf(pathOf(coolantId));
    }

    /** Path part of a {@code namespace:path} id; bare ids are their own path. */
    private static String pathOf(String id) {
        int colon = id.indexOf(':');
        // Only the path is matched, so e.g. "minecraft:blue_ice" and "blue_ice" resolve to the
        // same tier.
        return colon < 0 ? id : id.substring(colon + 1);
    }

    public int coolantCount() {
        return coolantCount;
    }

    /** Accept one coolant unit when empty; returns whether it was taken. */
    public boolean insertCoolant(ItemStack stack) {
        // Holds at most one unit; a second insert is refused until the first is used up.
        if (coolantCount > 0 || stack.isEmpty()) {
            return false;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (CryoThermalTuning.tierOf(pathOf(id)) == null) {
            return false;
        }
        coolantId = id;
        coolantCount = 1;
        sublimationTicks = 0;
        setChanged();
        return true;
    }

    // ── Output ─────────────────────────────────────────────────────────────

    @Override
    protected long computeOutput(ServerLevel level) {
        CryoThermalTuning.Tier tier = tier();
        // The cold point is reset on every scan, so removing coolant shows 0.
        cold = tier == null ? 0 : tier.cold();
        if (tier == null) {
            return 0L;
        }
        int adjacent = shellHeat(level);
        if (heatForTests > 0) {
            adjacent = heatForTests; // test hook
        }
        int hot = CryoThermalTuning.hotTemperature(adjacent, level.dimension() == Level.NETHER);
        visual = hot;
        return CryoThermalTuning.joulesPerTick(tier, hot);
    }

    /**
     * Hottest heat source among blocks face-adjacent to the machine body: lava outranks fire
     * outranks magma within one position, and the result is the max over all positions.
     * Positions in unloaded chunks are skipped.
     */
    private int shellHeat(ServerLevel level) {
        int side = CryoThermalCoreBlock.SIDE;
        BlockPos.MutableBlockPos p = shellProbe;
        int best = 0;
        // Loops over the cube one block larger than the body on each side, -1..7 per axis,
        // filtered to face neighbours.
        for (int lx = -1; lx <= side; lx++) {
            for (int ly = -1; ly <= side; ly++) {
                for (int lz = -1; lz <= side; lz++) {
                    if (!touchesShell(lx, ly, lz, side)) {
                        continue;
                    }
                    p.set(worldPosition.getX() + lx,
                            worldPosition.getY() + ly,
                            worldPosition.getZ() - lz);
                    // Unloaded chunks are skipped so the scan never loads them.
                    if (!level.hasChunkAt(p)) {
                        continue;
                    }
                    BlockState s = level.getBlockState(p);
                    int h = CryoThermalTuning.heatOf(
                            s.getFluidState().is(FluidTags.LAVA),
                            s.is(BlockTags.FIRE),
                            s.is(Blocks.MAGMA_BLOCK));
                    best = Math.max(best, h);
                }
            }
        }
        return best;
    }

    /**
     * True iff local cube coords are face-adjacent to the body: exactly one axis lies outside
     * {@code 0..side-1}, and that axis is at {@code -1} or {@code side}. Edge and corner
     * neighbours are excluded.
     */
    static boolean touchesShell(int x, int y, int z, int side) {
        // For example, (-1, 3, 3) counts as touching, while (-1, -1, 3) is an edge neighbour and
        // (-2, 3, 3) is too far away.
        int outside = 0;
        int edge = 0;
        for (int v : new int[]{x, y, z}) {
            if (v < 0 || v >= side) {
                outside++;
                if (v == -1 || v == side) {
                    edge++;
                }
            }
        }
        return outside == 1 && edge == 1;
    }

    @Override
    public int kind() {
        return 0;
    }

    // ── Client spring → iris ───────────────────────────────────────────────

    private final OukaSpringPhysics iris = OukaSpringPhysics.modal(420.0, 28.0, 1.0).reset(0.0);

    private double irisBefore;

    /** Drives the iris spring toward the opening given by the synced heat. */
    @Override
    public void clientTick() {
        irisBefore = iris.position();
        // The opening is heat over 1300 K clamped to 0..1, so lava opens the iris fully and magma
        // opens it to about 0.77.
        iris.setTarget(Math.clamp(visual / 1300.0, 0.0, 1.0));
        // The step is 0.05 s, one game tick.
        iris.step(0.05);
    }

    /** Iris angle for this frame's interpolation. */
    public float irisRadians(float partialTick) {
        double position = irisBefore + (iris.position() - irisBefore) * partialTick;
        // A position of 0..1 maps to 0..π radians.
        return (float) (position * Math.PI);
    }

    // ── Scan + generation ──────────────────────────────────────────────────

    @Override
    protected int scanPeriod() {
        return SCAN_PERIOD;
    }

    @Override
    public long displayMaxMj() {
        // Equal to the ULTRA tier maximum, the highest output possible.
        return 163840L;
    }

    /**
     * Sublimation runs on ticks where output was actually produced: a starved plant keeps its
     * coolant, and sakura never leaves. At {@link CryoThermalTuning#SUBLIMATION_PERIOD} one
     * unit is consumed; when none remain, output stops.
     */
    @Override
    protected void afterTick(ServerLevel level) {
        // Idle, empty or sakura ticks reset the counter, so only an unbroken run of 200 output
        // ticks uses up a unit.
        if (output <= 0L || coolantCount <= 0 || SAKURA.equals(pathOf(coolantId))) {
            sublimationTicks = 0;
            return;
        }
        sublimationTicks++;
        if (sublimationTicks >= CryoThermalTuning.SUBLIMATION_PERIOD) {
            sublimationTicks = 0;
            coolantCount--;
            if (coolantCount <= 0) {
                coolantId = "";
                // Output is cleared at once so the final empty tick does not still report power.
                output = 0L;
            }
            setChanged();
        }
    }

    // ── Break / drops ──────────────────────────────────────────────────────

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The flag prevents a second drop if removal side effects run again.
        if (!dropped && level instanceof ServerLevel server) {
            dropped = true;
            dropCoolant(server);
            Block.popResource(server, pos, new ItemStack(OukaItems.CRYO_THERMAL_CORE));
        }
    }

    /** Release the inserted coolant items. */
    public void dropCoolant(ServerLevel level) {
        if (coolantCount > 0 && !coolantId.isEmpty()) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(coolantId));
            Block.popResource(level, worldPosition, new ItemStack(item, coolantCount));
        }
        coolantCount = 0;
        coolantId = "";
    }

    // ── Persistence ────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putString(TAG_COOLANT, coolantId);
        out.putInt(TAG_COOLANT_COUNT, coolantCount);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing tag loads as an empty core.
        coolantId = in.getStringOr(TAG_COOLANT, "");
        coolantCount = in.getIntOr(TAG_COOLANT_COUNT, 0);
    }

    // ── Menu anchor ────────────────────────────────────────────────────────

    @Override
    public double menuDistanceSqr(Player player) {
        // Distance is measured against the whole footprint, so a player anywhere near the body
        // keeps the menu open.
        return CryoThermalCoreBlock.LAYOUT.distanceSqr(getBlockPos(), Direction.NORTH,
                player.getX(), player.getEyeY(), player.getZ());
    }
}
