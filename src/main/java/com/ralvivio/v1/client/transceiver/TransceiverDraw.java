package com.ralvivio.v1.client.transceiver;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.ralvivio.v1.client.oke.OkeGpuBatch;
import com.ralvivio.v1.client.render.TransceiverBeamBatch;
import com.ralvivio.v1.client.render.TransceiverBeams;
import com.ralvivio.v1.client.transceiver.TransceiverPath.Path;
import com.ralvivio.v1.client.wind.WindCull;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlockEntity;
import com.ralvivio.v1.industry.transceiver.TransceiverTier;
import com.ralvivio.v1.oke.rig.RigPose;

import java.util.Arrays;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Draws the transceivers: up to {@link #MAX_MODELS} of the
 * {@link TransceiverClient#size()} tracked ones, nearest first, among those that
 * pass the frustum cull.
 *
 * The draw path is a parameter, not a fork. {@link #collect} poses each
 * transceiver's frame — the ring rotations and the world placement — then hands
 * that frame to {@link TransceiverGroups} for the GPU instanced path, or
 * {@link TransceiverCpu} for the CPU-batched fallback. Beams collect in
 * {@link TransceiverBeamBatch} whatever the path.
 */
public final class TransceiverDraw {
    /** The most models drawn in one frame. */
    public static final int MAX_MODELS = 1024;

    /** The default draw path. */
    public static final Path DEFAULT_PATH = Path.GPU_INSTANCED;

    /** One instanced batch per tier — the texture is its only per-draw state. */
    private static final @Nullable OkeGpuBatch[] BATCHES = new OkeGpuBatch[TransceiverTier.values().length];

    /** Draw order: client slot indices, nearest first. */
    private static final int[] ORDER = new int[MAX_MODELS];
    /** Reused distance scratch for {@link #collect}'s partial insertion sort. Reused across frames —
     *  a frame-time structure, never a per-frame allocation. */
    private static final double[] DISTANCES = new double[MAX_MODELS];

    // The last frame's pose, indexed by rank: the model this rank produced.
    private static final long[] RANK_BLOCK = new long[MAX_MODELS];
    /**
     * RANK_OUTER and RANK_INNER share RANK_BLOCK's rank index, so the three read together as one
     * model's last pose.
     */
    private static final float[] RANK_OUTER = new float[MAX_MODELS];
    private static final float[] RANK_INNER = new float[MAX_MODELS];

    /**
     * One model's frame: 12 floats, the same per-matrix stride COMPOSED and MATRICES use.
     */
    private static final float[] FRAME = new float[12];
    /**
     * Holds one model's group matrices at a time: the frame copy, then the outer ring, then the
     * inner ring, each 12 floats.
     */
    private static final float[] MATRICES = new float[12 * TransceiverRigs.GROUPS.length];
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    /** The light query cell is never stored — every query repositions it. */
    private static final BlockPos.MutableBlockPos CELL = new BlockPos.MutableBlockPos();
    /**
     * Bound once so beam collection takes the same function object every frame rather than a new
     * one per call.
     */
    private static final Function<BlockPos, TransceiverBeams.@Nullable End> LOOKUP = TransceiverDraw::lookup;

    /** Per tier: the composed bone transforms, 12 floats per bone. */
    private static final float[][] COMPOSED = new float[TransceiverTier.values().length][0];
    private static final @Nullable RigPose[] POSES = new RigPose[TransceiverTier.values().length];

    private static final @Nullable RenderType[] BASE_TYPES = new RenderType[TransceiverTier.values().length];
    private static final @Nullable RenderType[] GLOW_TYPES = new RenderType[TransceiverTier.values().length];

    private static @Nullable ClientLevel frameLevel;
    /** Per tier this frame: the tier's rig, or null when it has none. */
    private static final TransceiverRigs.@Nullable Rig[] FRAME_RIGS = new TransceiverRigs.Rig[TransceiverTier.values().length];
    /** Per tier this frame: the next {@link TransceiverCpu} lane a model's composed transforms and tint
     *  go into. The {@code GPU_INSTANCED} path has no lanes. */
    private static final int[] LANES = new int[TransceiverTier.values().length];

    /** The path this frame drew with. */
    private static Path framePath = DEFAULT_PATH;

    /**
     * Reset at the start of each collect and by rigChanged, so the counters only ever describe the
     * latest frame.
     */
    private static int drawn;
    /** Frustum-passing transceivers this frame, before the {@link #MAX_MODELS} cap. */
    private static int visible;
    /**
     * Rank readouts beyond this bound give the NaN and MIN_VALUE sentinels, so a shorter frame
     * never shows stale ranks from an earlier one.
     */
    private static int ranked;

    /**
     * Volatile because these are set from outside collect, and collect reads each once per frame
     * into a local.
     */
    private static volatile Path path = DEFAULT_PATH;
    private static volatile boolean beams = true;

    /** The last frame's path. */
    private static volatile Path lastPath = DEFAULT_PATH;
    /** The render clock of the last frame — the spin is a function of it. */
    private static volatile double lastNow = Double.NaN;

    private TransceiverDraw() {
    }

    /** Drops the per-tier caches and rebuilds the rig slots after the rigs change. */
    static void rigChanged() {
        // Zeroing ranked makes the rank readouts report nothing until the next collect repopulates
        // them.
        drawn = 0;
        visible = 0;
        ranked = 0;
        Arrays.fill(FRAME_RIGS, null);
        Arrays.fill(BASE_TYPES, null);
        Arrays.fill(GLOW_TYPES, null);
        for (final @Nullable OkeGpuBatch b : BATCHES) {
            if (b != null) { b.forget(); }
        }
        TransceiverCpu.forget();
        for (final TransceiverTier tier : TransceiverTier.values()) {
            // Rebuilds POSES and COMPOSED for each tier's current rig; a tier whose rig went away
            // gets a null pose and an empty buffer.
            rigSlot(tier.ordinal(), TransceiverRigs.rig(tier));
        }
    }

    /** The instanced batch for a tier slot, created once — the per-tier group meshes passed once. */
    private static OkeGpuBatch batch(final int tier) {
        OkeGpuBatch batch = BATCHES[tier];
        if (batch == null) {
            final String name = tier == TransceiverTier.NORMAL.ordinal()
                    ? "transceiver" : "transceiver_" + TransceiverTier.values()[tier].slug();
            // Sized for MAX_MODELS instances, so a single tier can take the whole frame budget.
            batch = new OkeGpuBatch(name, TransceiverRigs.GROUPS.length, MAX_MODELS);
            BATCHES[tier] = batch;
            // Meshes are set only at creation here; rigSlot replaces them later on a batch that
            // already exists.
            batch.setMeshes(TransceiverRigs.rig(TransceiverTier.values()[tier]).groups);
        }
        return batch;
    }

    /** Whether a tier runs the spin clock: {@link TransceiverTier#MAX MAX} and above. */
    static boolean spins(final TransceiverTier tier) {
        // Relies on enum declaration order: every tier declared at or after MAX spins.
        return tier.compareTo(TransceiverTier.MAX) >= 0;
    }

    /** Caches a tier slot's pose and compose buffer for its rig, or clears them when the tier has no rig. */
    private static void rigSlot(final int tier, final TransceiverRigs.@Nullable Rig rig) {
        if (rig == null) {
            POSES[tier] = null;
            // An empty array rather than null, so COMPOSED never holds a null; placeModel bails on
            // the null pose before using it.
            COMPOSED[tier] = new float[0];
            return;
        }
        POSES[tier] = new RigPose(rig.model);
        COMPOSED[tier] = new float[rig.model.boneCount() * 12];
        // Batches not yet created are skipped; batch() gives them the current meshes when they are
        // first needed.
        if (BATCHES[tier] != null) { BATCHES[tier].setMeshes(rig.groups); }
    }

    /**
     * Collects this frame's transceivers and beams and submits them on the current path.
     *
     * <p>Also advances the ring clock of every model that is placed.
     */
    public static void collect(final LevelRenderContext context) {
        drawn = 0;
        visible = 0;
        ranked = 0;
        // The path is read once, so a setPath during the frame cannot split one frame across two
        // paths.
        framePath = path;
        lastPath = framePath;

        TransceiverBeamBatch.begin();
        // Every batch is begun before the early returns below, so a frame with no level or no
        // transceivers still clears last frame's instances.
        for (final @Nullable OkeGpuBatch b : BATCHES) { if (b != null) { b.begin(); } }
        TransceiverCpu.begin();

        final Minecraft mc = Minecraft.getInstance();
        final @Nullable ClientLevel level = mc.level;
        final CameraRenderState camera = context.levelState().cameraRenderState;
        if (level == null || camera == null || camera.projectionMatrix == null || camera.viewRotationMatrix == null
                || camera.pos == null) {
            // The camera and its matrices can be absent; drawing stops with nothing queued, and
            // lastNow keeps its earlier value.
            return;
        }
        final int entries = TransceiverClient.size();
        if (entries == 0) {
            return;
        }

        final Vec3 cam = camera.pos;
        final double camX = cam.x;
        final double camY = cam.y;
        final double camZ = cam.z;
        // Game ticks plus partial ticks, so the clocks advance smoothly between ticks, e.g. tick
        // 200 at partial 0.25 gives 200.25.
        final double now = level.getGameTime() + context.levelState().worldPartialTicks;
        lastNow = now;

        VIEW_PROJECTION.set(camera.projectionMatrix).mul(camera.viewRotationMatrix);
        final float fallOpenness = camera.projectionMatrix.m00();
        final float fallHalfHeight = camera.projectionMatrix.m11();

        // lookup and placeModel read the level through this field, so it must be set before beams
        // are collected or models placed.
        frameLevel = level;
        for (final TransceiverTier t : TransceiverTier.values()) {
            FRAME_RIGS[t.ordinal()] = TransceiverRigs.rig(t);
        }

        // The budget is 1024 MODELS, not 1024 candidates. Off-screen ones
        // are not ranked, so they take none of it.
        Arrays.fill(LANES, 0);
        final boolean drawBeams = TransceiverDraw.beams;
        int nearest = 0;
        for (int i = 0; i < entries; i++) {
            final TransceiverClient.Slot slot = TransceiverClient.slot(i);
            final MatterTransceiverBlockEntity be = slot.be;
            // A removed entity or one from another level can still sit in the client slots; it
            // takes neither a beam nor a model.
            if (be.isRemoved() || be.getLevel() != level) {
                continue;
            }
            final BlockPos pos = be.getBlockPos();
            final int x = pos.getX();
            final int y = pos.getY();
            final int z = pos.getZ();

            if (drawBeams && TransceiverBeams.inDrawReach(x, y, z, camX, camY, camZ)) {
                // Never gated on the model's visibility; only the model
                // is capped.
                TransceiverBeamBatch.collect(slot.end, LOOKUP, x - camX, y - camY, z - camZ);
            }
            // A tier with no rig is skipped before the cull, so it never counts as visible or
            // takes a rank.
            if (FRAME_RIGS[be.tier().ordinal()] != null
                    && TransceiverCull.visible(VIEW_PROJECTION, fallOpenness, fallHalfHeight, x, y, z, camX, camY, camZ)) {
                visible++;
                final double ddx = x + 0.5 - camX;
                final double ddy = y + 0.5 - camY;
                final double ddz = z + 0.5 - camZ;
                // Distance from the block's center; insertNearest keeps at most MAX_MODELS slot
                // indices, nearest first, and returns how many are held.
                nearest = WindCull.insertNearest(ORDER, DISTANCES, nearest, MAX_MODELS, i, Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz));
            }
        }

        // Place the nearest models in draw order.
        int placed = 0;
        for (int r = 0; r < nearest; r++) {
            final int slot = ORDER[r];
            if (placeModel(r, slot, now, camX, camY, camZ)) {
                placed++;
            }
        }
        // Counts only the models placeModel queued, so on OFF it is 0 even when models were
        // ranked.
        drawn = placed;

        if (drawn > 0) {
            if (framePath == Path.GPU_INSTANCED) {
                for (final TransceiverTier t : TransceiverTier.values()) {
                    final OkeGpuBatch instanced = BATCHES[t.ordinal()];
                    if (instanced != null) {
                        instanced.upload(baseType(t), glowType(t));
                    }
                }
            } else if (framePath == Path.CPU_BATCH) {
                // drawn is passed as the lane count; while the path is CPU_BATCH every placed
                // model took one lane.
                TransceiverCpu.submit(context, drawn);
            }
        }

        // Beams are submitted on every path and whether or not any model was drawn.
        TransceiverBeamBatch.submit(context);
    }

    /**
     * Steps the clock of one model, records it at {@code rank}, then composes and queues it on the
     * frame's path. Returns whether the model was queued: false when its tier has no rig or the path
     * is {@code OFF}.
     *
     * @param rank the model's place in this frame's draw order (indexes the rank mirrors)
     * @param idx  the model's client slot (its {@link TransceiverClient.Slot})
     */
    static boolean placeModel(final int rank, final int idx, final double now, final double camX, final double camY,
            final double camZ) {
        final TransceiverClient.Slot slot = TransceiverClient.slot(idx);
        final MatterTransceiverBlockEntity be = slot.be;
        final TransceiverTier tier = be.tier();
        final int t = tier.ordinal();
        final TransceiverRigs.Rig rig = FRAME_RIGS[t];
        final RigPose scratch = POSES[t];
        final float[] composed = COMPOSED[t];
        if (rig == null || scratch == null) {
            return false;
        }

        // Spinning tiers step the analytic clock; the others step the rig-derived
        // clock so their ring rotates too — the two kinds of state are not interchangeable.
        if (spins(be.tier())) {
            // The spin step reads the block's moving state and the frame clock, and runs for every
            // placed spinning model, OFF path included.
            TransceiverSpin.step(slot.spin, be.moving(), now);
            // Publish the spin into the clock mirror so the rank readouts
            // (which read RANK_OUTER/INNER) see the truth for spinning tiers too.
            slot.clock.outerDegrees = slot.spin.outerDegrees;
            slot.clock.innerDegrees = slot.spin.innerDegrees;
        } else {
            TransceiverClock.step(slot.clock, rig, scratch, be.moving(), now);
        }

        final BlockPos pos = be.getBlockPos();
        RANK_BLOCK[rank] = pos.asLong();
        RANK_OUTER[rank] = slot.clock.outerDegrees;
        RANK_INNER[rank] = slot.clock.innerDegrees;
        // Ranks are written in order from 0, so this is always the count of ranks recorded this
        // frame.
        ranked = rank + 1;

        // OFF draws nothing. The clock was still stepped above.
        final Path chosen = framePath;
        // The ranks are recorded before this return, so the readouts stay valid with drawing off.
        if (chosen == Path.OFF) {
            return false;
        }

        // Only the ring groups move. Reset then set keeps last frame's angle out
        // of this frame's render.
        scratch.reset();
        scratch.setRotZ(rig.ringOuter, slot.clock.outerDegrees);
        scratch.setRotZ(rig.ringInner, slot.clock.innerDegrees);
        // Writes every bone into composed at offset 0; the buffer is per tier and is overwritten
        // by the next model of the same tier.
        rig.model.compose(scratch, composed, 0);

        final int x = pos.getX();
        final int y = pos.getY();
        final int z = pos.getZ();
        TransceiverFrame.frame(be.facing(), x, y, z, camX, camY, camZ, FRAME, 0);

        // Light is sampled at the block's own cell.
        final int light = lightAt(frameLevel, x, y, z);
        // Only spinning tiers scale their glow; the others glow at full brightness.
        final boolean lit = spins(be.tier());
        if (chosen == Path.GPU_INSTANCED) {
            TransceiverGroups.matrices(rig, composed, FRAME, MATRICES, 0);
            batch(t).add(MATRICES, 0, light, lit ? TransceiverSpin.glowLevel(slot.spin, now) : 1.0f);
        } else {
            // The model's own rig groups, composed and framed, tinted for the glow level.
            final float level = lit ? TransceiverSpin.glowLevel(slot.spin, now) : 1.0f;
            // Lanes count up per tier from 0, reset at the start of each collect.
            final int lane = LANES[t]++;
            TransceiverCpu.add(lane, t, rig, FRAME, composed, light, level);
        }
        return true;
    }

    /** The packed light at a block's own position; full brightness when there is no level. */
    static int lightAt(final @Nullable ClientLevel level, final int x, final int y, final int z) {
        if (level == null) {
            // Packed light 0xF000F0 carries block and sky light both at 15, full brightness.
            return 0xF000F0;
        }
        CELL.set(x, y, z);
        return LightCoordsUtil.getLightCoords(level, CELL);
    }

    /** Resolves an end from its block's OWN transceiver — never from another
     *  end's cached state. An unloaded or replaced block gives nothing. */
    private static TransceiverBeams.@Nullable End lookup(final BlockPos pos) {
        final ClientLevel level = frameLevel;
        // An unloaded position is answered with null and not looked up further.
        if (level == null || !level.isLoaded(pos)) {
            return null;
        }
        final BlockEntity other = level.getBlockEntity(pos);
        if (!(other instanceof MatterTransceiverBlockEntity ring)) {
            return null;
        }
        // A ring block entity that has no client slot also gives null.
        final TransceiverClient.Slot slot = TransceiverClient.slotOf(ring);
        return slot == null ? null : slot.end;
    }

    private static RenderType baseType(final TransceiverTier tier) {
        RenderType type = BASE_TYPES[tier.ordinal()];
        if (type == null) {
            type = RenderTypes.entityCutout(TransceiverRigs.texture(tier));
            BASE_TYPES[tier.ordinal()] = type;
        }
        return type;
    }

    private static RenderType glowType(final TransceiverTier tier) {
        RenderType type = GLOW_TYPES[tier.ordinal()];
        if (type == null) {
            type = RenderTypes.entityCutout(TransceiverRigs.glowTexture(tier));
            GLOW_TYPES[tier.ordinal()] = type;
        }
        return type;
    }

    /** Draws every instanced batch into the pass. */
    public static void drawGpu(final RenderPass pass) {
        for (final @Nullable OkeGpuBatch b : BATCHES) {
            if (b != null) {
                b.draw(pass);
            }
        }
    }

    /** The live draw path, read at the start of each frame. */
    public static Path path() {
        return path;
    }

    public static void setPath(final Path p) {
        path = p;
    }

    public static boolean beams() {
        return beams;
    }

    public static void setBeams(final boolean on) {
        beams = on;
    }

    /** Transceivers drawn last frame — at most {@link #MAX_MODELS}. */
    public static int drawnCount() {
        return drawn;
    }

    /** Transceivers that passed the frustum cull last frame, before the cap. */
    public static int visibleCount() {
        return visible;
    }

    public static Path lastPath() {
        return lastPath;
    }

    public static double lastNow() {
        return lastNow;
    }

    /** The block the model at {@code rank} sat on last frame, or {@link Long#MIN_VALUE}. */
    public static long lastBlock(final int rank) {
        // Long.MIN_VALUE means no model sat at this rank last frame; negative ranks give it too.
        return rank >= 0 && rank < ranked ? RANK_BLOCK[rank] : Long.MIN_VALUE;
    }

    /** The outer ring angle the model at {@code rank} was posed at last frame. */
    public static float lastOuterDegrees(final int rank) {
        return rank >= 0 && rank < ranked ? RANK_OUTER[rank] : Float.NaN;
    }

    /** The inner ring angle the model at {@code rank} was posed at last frame. */
    public static float lastInnerDegrees(final int rank) {
        return rank >= 0 && rank < ranked ? RANK_INNER[rank] : Float.NaN;
    }
}
