package com.ralvivio.v1.client.mesh;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.oke.OkeGpuBatch;
import com.ralvivio.v1.client.wind.WindCull;
import com.ralvivio.v1.oke.rig.RigMath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * The reusable part of a static machine's visual: find the machines, resolve each one's transform,
 * order the survivors, submit them. What stays per machine is a filler that writes numbers.
 *
 * <p>The view-projection cull and the nearest-first insertion come from {@link WindCull}.
 */
public final class OukaMeshDraw<T extends BlockEntity> {

    /** One machine's place in the world: the offset from its corner cell and its half diagonal. */
    @FunctionalInterface
    public interface Footprint<T extends BlockEntity> {
        /**
         * Fill {@code out[0..3] = {ox, yAboveCorner, oz, halfDiagonal}} for this block entity.
         *
         * <p>{@code yAboveCorner} is where the model's vertical centre stands above the corner cell.
         */
        void footprint(T machine, double[] out);
    }

    /** Write one machine's group transforms into {@code out} at {@code offset}; {@code now} is the game time plus partial ticks. */
    @FunctionalInterface
    public interface Fill<T extends BlockEntity> {
        void fill(T machine, double now, OukaMesh.Model model, float[] out, int offset);
    }

    /** The glow level a machine is drawn with. */
    @FunctionalInterface
    public interface Glow<T extends BlockEntity> {
        float level(T machine);
    }

    /**
     * Padding in blocks added to the cull radius, so parts that move inside the fill are not
     * culled at the sphere's edge.
     */
    static final double MOTION_SLACK = 0.25;

    /* Scratch matrices for orient. */
    private static final float[] TURN = new float[12];
    private static final float[] TURNED = new float[12];

    /** Every registered draw, so one call can submit them all. */
    private static final List<OukaMeshDraw<?>> REGISTERED = new ArrayList<>();

    private final String id;
    private final Class<T> type;
    private final String[] groupNames;
    private final double viewDistance;
    private final Fill<T> fill;
    private final @Nullable Footprint<T> footprint;
    private final Glow<T> glow;

    private final double[] box = new double[4];
    private final double[] centre = new double[4];

    private final OkeGpuBatch batch;

    /**
     * Identity-based, so block entities are tracked by instance, whatever their equals does.
     */
    private final Set<T> tracked = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * A copy of tracked that is rebuilt only when dirty, so collect indexes a list instead of
     * iterating the set.
     */
    private final List<T> snapshot = new ArrayList<>();
    private final float[] local;
    private final float[] composed;
    private final float[] frame = new float[12];
    private final int[] order;
    private final double[] distances;
    private final Matrix4f viewProjection = new Matrix4f();
    private final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();

    private boolean dirty = true;
    private OukaMesh.@Nullable Model model;
    private @Nullable RenderType baseType;
    private @Nullable RenderType glowType;

    private int drawn;
    private int visible;

    /**
     * A draw whose machines stand at their corner cell, with the pivot at the base.
     */
    public OukaMeshDraw(final String id, final Class<T> type, final String[] groupNames,
        final int maxInstances, final double viewDistance, final Fill<T> fill) {
        this(id, type, groupNames, maxInstances, viewDistance, fill, null);
    }

    /** A draw that places each machine by its own footprint, and glows at full level. */
    public OukaMeshDraw(final String id, final Class<T> type, final String[] groupNames,
        final int maxInstances, final double viewDistance, final Fill<T> fill,
        final @Nullable Footprint<T> footprint) {
        this(id, type, groupNames, maxInstances, viewDistance, fill, footprint, shell -> 1f);
    }

    /** A draw that places each machine by its own footprint and gives each a glow level. */
    public OukaMeshDraw(final String id, final Class<T> type, final String[] groupNames,
        final int maxInstances, final double viewDistance, final Fill<T> fill,
        final @Nullable Footprint<T> footprint, final Glow<T> glow) {
        if (groupNames.length < 1 || maxInstances < 1 || viewDistance <= 0) {
            throw new IllegalArgumentException("a mesh draw needs groups, instances and a view"
                + " distance, not " + groupNames.length + ", " + maxInstances + ", " + viewDistance);
        }
        this.id = id;
        this.type = type;
        // The names are copied so that a later change to the caller's array cannot bypass the
        // check in load.
        this.groupNames = groupNames.clone();
        this.viewDistance = viewDistance;
        this.fill = fill;
        this.footprint = footprint;
        this.glow = glow;
        this.batch = new OkeGpuBatch(id, groupNames.length, maxInstances);
        // One 3x4 transform of 12 floats per group.
        this.local = new float[groupNames.length * 12];
        this.composed = new float[groupNames.length * 12];
        // Sized to the instance cap, so the nearest-first selection never holds more than the
        // batch can take.
        this.order = new int[maxInstances];
        this.distances = new double[maxInstances];
    }

    /**
     * Wire the reload listener and the entity tracking. Call once.
     *
     * <p>Every draw is also remembered, so {@link #drawAll} can submit the whole roster in one
     * call.
     */
    public void register() {
        REGISTERED.add(this);
        ResourceLoader.get(PackType.CLIENT_RESOURCES)
            .registerReloadListener(OukaMod.id("mesh_" + this.id),
                (ResourceManagerReloadListener) this::reload);
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, world) ->
            track(blockEntity, true));
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, world) ->
            track(blockEntity, false));
        LevelRenderEvents.COLLECT_SUBMITS.register(this::collect);
    }

    /** Submit every registered draw's geometry. */
    public static void drawAll(final RenderPass pass) {
        for (int i = 0; i < REGISTERED.size(); i++) {
            REGISTERED.get(i).batch.draw(pass);
        }
    }

    public int drawnCount() {
        return this.drawn;
    }

    public int visibleCount() {
        return this.visible;
    }

    public String[] groupNames() {
        return this.groupNames.clone();
    }

    private void reload(final ResourceManager manager) {
        // Render types are cleared so that they are rebuilt lazily after textures may have
        // changed.
        this.baseType = null;
        this.glowType = null;
        try {
            final OukaMesh.Model loaded = load(manager, this.id, this.groupNames);
            this.batch.setMeshes(loaded.groups());
            this.model = loaded;
        } catch (final IOException | RuntimeException exception) {
            // On failure the draw goes dark, with no model and no uploaded meshes, instead of
            // drawing an older mesh; the failure is logged with the FAILED marker.
            this.model = null;
            this.batch.forget();
            OukaMod.LOGGER.error("OUKA-MESH-FAILED {}: {}", this.id, exception.getMessage());
        }
    }

    static Identifier meshFile(final String id) {
        return OukaMod.id("mesh/" + id + ".mesh");
    }

    static Identifier texture(final String id) {
        return OukaMod.id("textures/mesh/" + id + ".png");
    }

    /** The texture a machine's glow layer is drawn with. */
    static Identifier glowTexture(final String id) {
        return OukaMod.id("textures/mesh/" + id + "_glow.png");
    }

    /**
     * Read and parse a model, or say why that is impossible.
     *
     * <p>The stream is closed, and group-name drift is caught here instead of deep inside an
     * upload: the file's group names must match the order the Java code expects.
     */
    static OukaMesh.Model load(final ResourceManager manager, final String id,
        final String[] expected) throws IOException {
        final Identifier file = meshFile(id);
        final byte[] bytes;
        try (InputStream in = manager.getResource(file)
            .orElseThrow(() -> new IOException("not found")).open()) {
            bytes = in.readAllBytes();
        }
        final OukaMesh.Model loaded = OukaMesh.parse(bytes, file.toString());
        if (!Arrays.equals(loaded.names(), expected)) {
            throw new IllegalArgumentException(file + ": the groups are "
                + Arrays.toString(loaded.names()) + ", the game expects " + Arrays.toString(expected));
        }
        return loaded;
    }

    /*
     * The roster is maintained at load/unload, so the render path iterates only the machines of
     * this type instead of asking every loaded entity what it is.
     */
    private void track(final BlockEntity blockEntity, final boolean add) {
        if (!this.type.isInstance(blockEntity)) {
            return;
        }
        final T machine = this.type.cast(blockEntity);
        if (add) {
            this.tracked.add(machine);
        } else {
            this.tracked.remove(machine);
        }
        this.dirty = true;
    }

    private void collect(final LevelRenderContext context) {
        this.drawn = 0;
        this.visible = 0;
        // Begun on every frame, even when the draw returns early, so an empty frame submits
        // nothing stale.
        this.batch.begin();

        final OukaMesh.Model current = this.model;
        final ClientLevel level = Minecraft.getInstance().level;
        final CameraRenderState camera = context.levelState().cameraRenderState;
        if (current == null || level == null || camera == null || camera.projectionMatrix == null
            || camera.viewRotationMatrix == null || camera.pos == null) {
            return;
        }
        if (this.dirty) {
            refresh(level);
        }

        final int count = this.snapshot.size();
        if (count == 0) {
            return;
        }
        final Vec3 camera3 = camera.pos;
        final double cx = camera3.x;
        final double cy = camera3.y;
        final double cz = camera3.z;
        // Fractional game time, so animations in fill run smoothly between ticks.
        final double now = level.getGameTime() + context.levelState().worldPartialTicks;

        this.viewProjection.set(camera.projectionMatrix).mul(camera.viewRotationMatrix);
        final float p00 = camera.projectionMatrix.m00();
        final float p11 = camera.projectionMatrix.m11();

        /*
         * Survey the whole machine list, then draw only the nearest visible instances up to the
         * pool's cap. Submitting in list order would let overflow decide by accident which
         * machines are left out.
         */
        final double halfHeight = current.height() / 2.0;
        int chosen = 0;
        for (int i = 0; i < count; i++) {
            final T machine = this.snapshot.get(i);
            // A stale entry is skipped and also marks the snapshot for a rebuild on the next
            // frame.
            if (machine.isRemoved() || machine.getLevel() != level) {
                this.dirty = true;
                continue;
            }
            final double[] centre = centreOf(machine, current, halfHeight);
            final double dx = centre[0] - cx;
            final double dy = centre[1] - cy;
            final double dz = centre[2] - cz;
            final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > this.viewDistance) {
                continue;
            }
            // The cull gets the offset from the camera, not the world centre, matching the
            // view-rotation-only matrix.
            if (!WindCull.sphereVisible(this.viewProjection, p00, p11, dx, dy, dz, centre[3])) {
                continue;
            }
            this.visible++;
            // Keeps order sorted by distance and bounded by its length. visible counts every
            // instance that passed the cull, so it can exceed drawn.
            chosen = WindCull.insertNearest(this.order, this.distances, chosen, this.order.length, i, distance);
        }

        for (int k = 0; k < chosen; k++) {
            place(this.snapshot.get(this.order[k]), now, current, level, cx, cy, cz);
            this.drawn++;
        }
        if (this.drawn > 0) {
            this.batch.upload(baseType(), glowType());
        }
    }

    /** A conservative sphere about a machine, in world space: centre in 0..2, radius in 3. */
    private double[] centreOf(final T machine, final OukaMesh.Model current, final double halfHeight) {
        final BlockPos at = machine.getBlockPos();
        // This returns shared scratch, which the next call overwrites.
        final double[] out = this.centre;
        if (this.footprint == null) {
            out[0] = at.getX() + 0.5;
            out[1] = at.getY() + halfHeight;
            out[2] = at.getZ() + 0.5;
            // Without a footprint, the sphere sits at the cell centre, halfway up the model's
            // height.
            out[3] = current.radius() + MOTION_SLACK;
            return out;
        }
        this.footprint.footprint(machine, this.box);
        out[0] = at.getX() + this.box[0];
        out[1] = at.getY() + this.box[1];
        out[2] = at.getZ() + this.box[2];
        out[3] = Math.max(current.radius(), this.box[3]) + MOTION_SLACK;
        return out;
    }

    /** The tracking set changed (chunk loaded, unloaded, or a machine left the game): rebuild the snapshot. */
    private void refresh(final ClientLevel ownLevel) {
        this.dirty = false;
        this.tracked.removeIf(machine -> machine.isRemoved() || machine.getLevel() != ownLevel);
        this.snapshot.clear();
        this.snapshot.addAll(this.tracked);
    }

    /**
     * One machine: the filler writes the model-space transforms, a second matrix pins the model to
     * the machine's world position minus the camera, and each group is the product.
     *
     * <p>The light is sampled at the machine's own block cell.
     */
    private void place(final T machine, final double now, final OukaMesh.Model current,
        final ClientLevel level, final double cx, final double cy, final double cz) {
        final BlockPos at = machine.getBlockPos();
        final int x = at.getX();
        final int y = at.getY();
        final int z = at.getZ();
        this.fill.fill(machine, now, current, this.local, 0);

        /* No footprint means the model is centred on the corner cell with its base on the floor. */
        double ox = x + 0.5;
        double oy = y;
        double oz = z + 0.5;
        if (this.footprint != null) {
            this.footprint.footprint(machine, this.box);
            ox = x + this.box[0];
            // Footprint y is the model's vertical centre, so half the height is subtracted to
            // reach the base. For example, 1.5 with height 2 gives a base 0.5 above the cell.
            oy = y + this.box[1] - current.height() / 2.0;
            oz = z + this.box[2];
        }
        // This is a camera-relative translation, which keeps the floats small far from the world
        // origin.
        put(this.frame, 0, 1f, 0f, 0f, (float) (ox - cx),
            0f, 1f, 0f, (float) (oy - cy),
            0f, 0f, 1f, (float) (oz - cz));

        for (int g = 0; g < this.groupNames.length; g++) {
            // Each group becomes frame × local, so the model-space rig is applied first.
            RigMath.multiply(this.frame, 0, this.local, g * 12, this.composed, g * 12);
        }
        this.cell.set(x, y, z);
        final int light = LightCoordsUtil.getLightCoords(level, this.cell);
        this.batch.add(this.composed, 0, light, this.glow.level(machine));
    }

    private RenderType baseType() {
        RenderType type = this.baseType;
        if (type == null) {
            type = RenderTypes.entityCutout(texture(this.id));
            this.baseType = type;
        }
        return type;
    }

    /** The glow layer's render type, built on first use after a reload from the glow texture. */
    private RenderType glowType() {
        RenderType type = this.glowType;
        if (type == null) {
            type = RenderTypes.entityCutout(glowTexture(this.id));
            this.glowType = type;
        }
        return type;
    }

    // ---- the rig vocabulary: each writes one 3x4 transform of 12 floats at `off` ----

    /** The identity transform. */
    public static void identity(final float[] m, final int off) {
        put(m, off, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    /** A straight lift along Y by dy. */
    public static void translateY(final float[] m, final int off, final float dy) {
        put(m, off, 1f, 0f, 0f, 0f, 0f, 1f, 0f, dy, 0f, 0f, 1f, 0f);
    }

    /** Turn about the Y axis, scale X and Z by {@code scale}, and lift by dy. */
    public static void spinScale(final float[] m, final int off, final float radians,
        final float scale, final float dy) {
        final float c = (float) Math.cos(radians) * scale;
        final float s = (float) Math.sin(radians) * scale;
        put(m, off, c, 0f, s, 0f, 0f, 1f, 0f, dy, -s, 0f, c, 0f);
    }

    /**
     * Scale X and Y by {@code radial} about an axis along Z at height axisY, stretch Z by
     * {@code length}, then shift along Z by dz.
     */
    public static void alongAxis(final float[] m, final int off, final float axisY,
        final float radial, final float length, final float dz) {
        // The Y translation keeps the plane y = axisY fixed under the radial scale. For example,
        // with axisY 1 and radial 0.5, y = 1 maps to 0.5 + 0.5 = 1.
        put(m, off, radial, 0f, 0f, 0f, 0f, radial, 0f, axisY * (1f - radial),
            0f, 0f, length, dz);
    }

    /** Turn about an axis along Z through the point (px, py). */
    public static void tiltAboutZ(final float[] m, final int off, final float px,
        final float py, final float radians) {
        final float c = (float) Math.cos(radians);
        final float s = (float) Math.sin(radians);
        // The translation makes (px, py) a fixed point of the rotation.
        put(m, off, c, -s, 0f, px - c * px + s * py,
            s, c, 0f, py - s * px - c * py,
            0f, 0f, 1f, 0f);
    }

    /** A straight shift along X by dx. */
    public static void translateX(final float[] m, final int off, final float dx) {
        put(m, off, 1f, 0f, 0f, dx, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    /**
     * Turn each of {@code groups} transforms at {@code off} about the point (0, pivotY, 0): the X,
     * Y and Z axes go to the given axis vectors.
     */
    public static void orient(final float[] local, final int off, final int groups, final int xAxisX,
        final int xAxisY, final int xAxisZ, final int yAxisX, final int yAxisY, final int yAxisZ,
        final int zAxisX, final int zAxisY, final int zAxisZ, final float pivotY) {
        // Columns are the new images of the X, Y and Z axes, and the translation fixes (0, pivotY,
        // 0). The result is pre-multiplied onto each group.
        put(TURN, 0, xAxisX, yAxisX, zAxisX, -yAxisX * pivotY,
            xAxisY, yAxisY, zAxisY, pivotY - yAxisY * pivotY,
            xAxisZ, yAxisZ, zAxisZ, -yAxisZ * pivotY);
        for (int g = 0; g < groups; g++) {
            final int at = off + g * 12;
            RigMath.multiply(TURN, 0, local, at, TURNED, 0);
            // The product goes through TURNED because multiply cannot write over an input it is
            // reading.
            System.arraycopy(TURNED, 0, local, at, 12);
        }
    }

    /**
     * Row-major 3x4 layout: three rows of three rotation floats followed by one translation float.
     */
    private static void put(final float[] m, final int off, final float m00, final float m01,
        final float m02, final float tx, final float m10, final float m11, final float m12,
        final float ty, final float m20, final float m21, final float m22, final float tz) {
        m[off] = m00;
        m[off + 1] = m01;
        m[off + 2] = m02;
        m[off + 3] = tx;
        m[off + 4] = m10;
        m[off + 5] = m11;
        m[off + 6] = m12;
        m[off + 7] = ty;
        m[off + 8] = m20;
        m[off + 9] = m21;
        m[off + 10] = m22;
        m[off + 11] = tz;
    }
}
