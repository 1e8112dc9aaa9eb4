/*
 * Bends the rendered scene around visible blue sources, once per frame at the end of the main
 * level pass. Each frame, apply clears the candidate list, collect walks the rendered entities and
 * offers each live source, offer projects it to screen space and stores a nine-float record, and
 * choose sorts the records by weight and packs the strongest four for the shader. The static
 * arrays and counters are shared between these steps and hold meaningful data only within one
 * apply call. apply then copies the main colour and depth, uploads a 208-byte uniform block and
 * draws one pass into the main target.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.renderer.LapseBlueRenderer;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Screen-space bending of rendered space around LAPSE[∞] Blue. */
public final class LapseBlueWarp {
    /**
     * Upper bound on sources sent to the shader; choose keeps only this many after sorting.
     */
    public static final int MAX_WARPS = 4;
    /**
     * Capacity of the candidate list; offer refuses further sources once this many are stored in a
     * frame.
     */
    public static final int CANDIDATES = 16;

    /** Depth limit passed to the shader when only standard sources are chosen. */
    static final float NORMAL_DEPTH_LIMIT = 2.15F;

    /** Depth limit passed to the shader when any chosen source is at maximum output. */
    static final float MAXIMUM_OUTPUT_DEPTH_LIMIT = 4.25F;

    /**
     * Floats per candidate record: screen x, screen y, view depth, radius, strength, blackness,
     * horizon, weight and the maximum-output flag, in that order.
     */
    private static final int FIELDS = 9;
    /**
     * Size of the uniform block: 16 place floats and 16 power floats (128 bytes), four scalars (16
     * bytes) and a 4x4 inverse projection (64 bytes).
     */
    private static final int BYTES = 208;

    /**
     * Flat array of records; candidate i starts at i * FIELDS.
     */
    private static final float[] CANDIDATE = new float[CANDIDATES * FIELDS];
    private static int candidates;
    /**
     * Warps packed by the last choose, at most MAX_WARPS; zero when nothing was drawn.
     */
    private static int chosen;
    /**
     * One vec4 per warp: screen x, screen y, view depth, radius; sixteen floats hold exactly
     * MAX_WARPS of them.
     */
    private static final float[] WARP_PLACE = new float[CANDIDATES];
    /**
     * One vec4 per warp: strength, blackness, horizon and a zero.
     */
    private static final float[] WARP_POWER = new float[CANDIDATES];
    /**
     * Inverse of the projection from the most recent accepted offer, uploaded at the end of the
     * uniform block.
     */
    private static final Matrix4f INVERSE = new Matrix4f();

    private static boolean enabled = true;
    /**
     * Read by apply each frame; when false the chosen warps lose their strength but the pass still
     * runs.
     */
    private static volatile boolean displacement = true;

    /**
     * Snapshot of the main target's colour and depth, rebuilt whenever the main target changes
     * size.
     */
    private static TextureTarget copy;
    /**
     * Created on the first drawn frame and reused afterwards.
     */
    private static GpuBuffer uniforms;
    /**
     * Direct buffer in native order, refilled and flipped each frame before the upload.
     */
    private static final ByteBuffer DATA = ByteBuffer.allocateDirect(BYTES).order(ByteOrder.nativeOrder());
    /**
     * POINT and CLIP are scratch vectors reused by every offer call, so offer is not reentrant.
     */
    private static final Vector4f POINT = new Vector4f();
    private static final Vector4f CLIP = new Vector4f();

    private LapseBlueWarp() {
    }

    /**
     * Registers apply at the end of the main level render; until this runs no warp is drawn.
     */
    public static void init() {
        LevelRenderEvents.END_MAIN.register(LapseBlueWarp::apply);
        // drop lingering blue visuals when the connection closes
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> LapseBlueRenderer.clearTransientVisuals());
    }

    /** Renderer toggle. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    private static volatile boolean debug;

    /** Test hook: with displacement off, the chosen warps get zero bending strength. */
    public static void setDisplacementForTest(boolean on) {
        displacement = on;
    }

    private static void note(String text) {
        if (debug) {
            OukaMod.LOGGER.info("[lapse-blue-debug] {}", text);
        }
    }

    /**
     * Warps chosen in the latest frame, or zero when disabled or nothing was offered.
     */
    public static int sources() {
        return chosen;
    }

    /** Number of warp passes drawn so far. */
    private static volatile int drawCount;

    public static int draws() {
        return drawCount;
    }

    /** Add one visible blue source for the current camera. */
    public static void offer(CameraRenderState camera, double x, double y, double z,
                             float centreScale, float collapse, boolean maximum) {
        // Refuses when disabled, when the camera lacks either matrix, or when all CANDIDATES slots
        // are taken this frame.
        if (!enabled || camera.projectionMatrix == null || camera.viewRotationMatrix == null
                || candidates >= CANDIDATES) {
            note("offer refused: enabled=" + enabled
                    + " projection=" + (camera.projectionMatrix != null)
                    + " view=" + (camera.viewRotationMatrix != null) + " candidates=" + candidates);
            return;
        }
        // Offset from the camera, so only the view rotation is needed to reach view space.
        double dx = x - camera.pos.x;
        double dy = y - camera.pos.y;
        double dz = z - camera.pos.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        note("offer at (" + x + ", " + y + ", " + z + ") camera=(" + camera.pos.x + ", " + camera.pos.y
                + ", " + camera.pos.z + ") distance=" + distance + " centreScale=" + centreScale
                + " collapse=" + collapse + " maximum=" + maximum);
        // A source at the eye has no usable direction or depth.
        if (distance < 0.001) {
            note("offer refused: distance");
            return;
        }

        Matrix4f view = camera.viewRotationMatrix;
        Matrix4f projection = camera.projectionMatrix;
        POINT.set((float) dx, (float) dy, (float) dz, 1.0F);
        view.transform(POINT);
        // View space looks down negative z, so a point must lie at least 0.05 in front of the eye.
        if (POINT.z > -0.05F) {
            note("offer refused: behind or at the eye, view z=" + POINT.z);
            return;
        }

        float viewDepth = -POINT.z;
        CLIP.set(POINT);
        projection.transform(CLIP);
        // Near-zero w would make the perspective divide blow up.
        if (Math.abs(CLIP.w) < 0.00001F) {
            note("offer refused: clip w=" + CLIP.w);
            return;
        }
        float ndcX = CLIP.x / CLIP.w;
        float ndcY = CLIP.y / CLIP.w;
        if (!Float.isFinite(ndcX) || !Float.isFinite(ndcY)) {
            note("offer refused: ndc not finite");
            return;
        }

        // Screen position; the radius stops growing once the source is nearer than the depth floor.
        float px = ndcX * 0.5F + 0.5F;
        // Maps NDC [-1, 1] to [0, 1]; an ndcX of -0.5 gives px 0.25.
        float py = ndcY * 0.5F + 0.5F;
        // A standard source at view depth 1.0 is sized as if it were at 2.25, so a close source
        // cannot fill the screen.
        float depthFloor = maximum ? 3.0F : 2.25F;
        float radiusDepth = Math.max(viewDepth, depthFloor);
        // Projected sphere envelope, enlarged by a safety factor and then capped.
        double projectedEnvelope = projectedRadius(0.92 * centreScale, radiusDepth,
                projection.m11());
        double safety = maximum ? 2.12 : 2.38;
        // Example for a standard source with centreScale 0.25, depth 2.25 and m11 1.5: projected
        // 0.23 / 2.25 * 1.5 * 0.5 ≈ 0.077, times 2.38 ≈ 0.18, then capped to 0.07 by
        // sourceRadiusCap.
        double safeEnvelope = projectedEnvelope * safety;
        float sourceCap = sourceRadiusCap(maximum, centreScale);
        // The 0.006 floor keeps a distant source from vanishing, and the cap overrides the
        // envelope.
        float radius = (float) Mth.clamp(Math.max(safeEnvelope, 0.006), 0.006, sourceCap);
        float strength = (maximum ? 3.22F : 2.35F) * collapse;
        float blackness = (maximum ? 0.72F : 0.58F) * collapse;
        float horizon = radius * (maximum ? 0.30F : 0.34F);
        // Sort key for choose: larger and stronger sources rank first, and nearness adds up to 1.
        // Radius 0.07, strength 2.35 and distance 10 give 0.1645 + 0.1 = 0.2645.
        float weight = radius * strength + (float) (1.0 / Math.max(distance, 1.0));
        // A source may lie up to 1.35 radii off screen and still be kept, so a disc overlapping
        // the edge still warps it.
        float margin = radius * 1.35F;
        note("offer screen px=" + px + " py=" + py + " radius=" + radius + " depth=" + viewDepth);
        if (px < -margin || px > 1.0F + margin || py < -margin || py > 1.0F + margin) {
            note("offer refused: off screen");
            return;
        }

        // Appends at the next free record; candidates advances only after every field is written.
        int at = candidates * FIELDS;
        CANDIDATE[at] = px;
        CANDIDATE[at + 1] = py;
        CANDIDATE[at + 2] = viewDepth;
        CANDIDATE[at + 3] = radius;
        CANDIDATE[at + 4] = strength;
        CANDIDATE[at + 5] = blackness;
        CANDIDATE[at + 6] = horizon;
        CANDIDATE[at + 7] = weight;
        // 1 = maximum output: apply then uses MAXIMUM_OUTPUT_DEPTH_LIMIT
        CANDIDATE[at + 8] = maximum ? 1.0F : 0.0F;
        candidates++;
        // Each accepted offer overwrites the inverse, so the upload uses the last one; collect
        // passes the same camera for every source in a frame.
        INVERSE.set(projection).invert();
    }

    /** World radius at depth projected through the current vertical projection scale. */
    static float projectedRadius(double radius, float depth, float m11) {
        // A zero radius or a depth at the eye yields no envelope.
        if (radius <= 0 || depth <= 0.001F) return 0;
        float scale = Math.abs(m11);
        // A degenerate projection scale is treated as 1.
        if (scale < 0.001F) {
            scale = 1;
        }
        // Halved to match the 0 to 1 screen span that offer uses, and capped at 2.
        return (float) Mth.clamp(radius / depth * scale * 0.5, 0.0, 2.0);
    }

    /** Bound projected growth relative to the standard source scale. */
    static float sourceRadiusCap(boolean maximum, float centreScale) {
        float standardScale = maximum ? 1.75F : 0.25F;
        // Growth over the standard scale is limited: a maximum source with centreScale 3.5 has
        // ratio 2, clamped to 1.75, giving a cap of 0.255 * 1.75 ≈ 0.446; a standard source at or
        // below 0.25 keeps the base 0.07.
        float scaleMultiplier = Mth.clamp(centreScale / Math.max(0.001F, standardScale),
                1.0F, maximum ? 1.75F : 2.25F);
        return (maximum ? 0.255F : 0.07F) * scaleMultiplier;
    }

    private static void choose(int n) {
        // Insertion sort by weight, descending, over at most 16 records; equal weights keep their
        // offer order.
        for (int i = 1; i < n; i++) {
            for (int j = i; j > 0 && CANDIDATE[(j - 1) * FIELDS + 7] < CANDIDATE[j * FIELDS + 7]; j--) {
                swap(j - 1, j);
            }
        }
        // Only the top MAX_WARPS are packed; the remaining records stay in CANDIDATE unused.
        chosen = Math.min(n, MAX_WARPS);
        for (int i = 0; i < chosen; i++) {
            int at = i * FIELDS;
            WARP_PLACE[i * 4] = CANDIDATE[at];
            WARP_PLACE[i * 4 + 1] = CANDIDATE[at + 1];
            WARP_PLACE[i * 4 + 2] = CANDIDATE[at + 2];
            WARP_PLACE[i * 4 + 3] = CANDIDATE[at + 3];
            WARP_POWER[i * 4] = CANDIDATE[at + 4];
            WARP_POWER[i * 4 + 1] = CANDIDATE[at + 5];
            WARP_POWER[i * 4 + 2] = CANDIDATE[at + 6];
            WARP_POWER[i * 4 + 3] = 0;
        }
        // Unused slots are zeroed so warps from an earlier frame never reach the shader.
        for (int i = chosen; i < MAX_WARPS; i++) {
            for (int k = 0; k < 4; k++) {
                WARP_PLACE[i * 4 + k] = 0;
                WARP_POWER[i * 4 + k] = 0;
            }
        }
    }

    /**
     * Swaps whole records so all nine fields stay together.
     */
    private static void swap(int a, int b) {
        int ia = a * FIELDS;
        int ib = b * FIELDS;
        for (int k = 0; k < FIELDS; k++) {
            float t = CANDIDATE[ia + k];
            CANDIDATE[ia + k] = CANDIDATE[ib + k];
            CANDIDATE[ib + k] = t;
        }
    }

    private static void collect(LevelRenderContext context) {
        CameraRenderState camera = context.levelState().cameraRenderState;
        Minecraft minecraft = Minecraft.getInstance();
        // Without a camera or level nothing is offered, and apply then sees zero candidates.
        if (camera == null || minecraft.level == null) {
            return;
        }
        // Same partial tick as the renderer, so interpolated positions match the drawn sphere.
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        int seen = 0;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            seen++;
            if (!(entity instanceof LapseBlueEntity blue)) continue;
            note("entity " + entity.getClass().getSimpleName() + " id=" + entity.getId()
                    + " removed=" + blue.isRemoved() + " released=" + blue.isReleased()
                    + " maximum=" + blue.isMaximumOutput()
                    + " blueScale=" + blue.getBlueScale()
                    + " pos=(" + blue.getX() + ", " + blue.getY() + ", " + blue.getZ() + ")");
            // Removed entities are still logged above but never offered.
            if (blue.isRemoved()) continue;

            // Use the renderer's own collapse and centre scale so the warp matches the drawn sphere.
            float collapse = LapseBlueRenderer.collapseScale(blue.isReleased()
                    ? blue.getReleasedTicks() + partialTick : 0.0F);
            // A fully collapsed source is invisible, so it is not offered.
            if (collapse <= 0.001F) {
                note("collect refused: collapse=" + collapse);
                continue;
            }
            float centreScale = LapseBlueRenderer.visualCenterScale(blue) * collapse;
            // Entity age plus partial tick feeds the renderer's vertical offset animation.
            float time = blue.tickCount + partialTick;
            // Mirror the renderer's per-entity transform so the warp sits on the sphere.
            double x = Mth.lerp(partialTick, blue.xo, blue.getX());
            double y = Mth.lerp(partialTick, blue.yo, blue.getY())
                    + LapseBlueRenderer.visualYOffset(time, centreScale);
            double z = Mth.lerp(partialTick, blue.zo, blue.getZ());
            offer(camera, x, y, z, centreScale, collapse, blue.isMaximumOutput());
        }
        note("collect: " + seen + " entities for rendering, " + candidates
                + " candidates, enabled=" + enabled);
    }

    private static void apply(LevelRenderContext context) {
        // Cleared first so this frame's list holds only what collect offers now.
        candidates = 0;
        collect(context);
        int n = candidates;
        candidates = 0;

        Minecraft minecraft = Minecraft.getInstance();
        if (!enabled || n == 0) {
            chosen = 0;
            return;
        }
        choose(n);
        if (chosen == 0) return;
        // Only the strength component is zeroed; radius, blackness and horizon are still uploaded.
        if (!displacement) {
            for (int i = 0; i < chosen; i++) WARP_POWER[i * 4] = 0; // test: turn the bend off
        }
        drawCount++;

        // Any maximum-output source among the chosen raises the depth limit for the whole pass.
        boolean anyMaximum = false;
        for (int i = 0; i < chosen; i++) {
            // Reads flag index 8 of the sorted records, whose first chosen entries are exactly the
            // packed warps.
            if (CANDIDATE[i * FIELDS + 8] > 0.5F) anyMaximum = true;
        }
        float depthLimit = anyMaximum ? MAXIMUM_OUTPUT_DEPTH_LIMIT : NORMAL_DEPTH_LIMIT;

        // Game time plus partial tick, uploaded as the shader's time.
        float time = minecraft.level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        // The pass draws into the main colour texture, so it samples a separate copy with the same
        // size and formats.
        if (copy == null || copy.width != main.width || copy.height != main.height) {
            if (copy != null) copy.destroyBuffers();
            copy = new TextureTarget("ouka lapse blue warp copy", main.width, main.height,
                    main.getColorTexture().getFormat(), main.getDepthTexture().getFormat());
        }
        copy.copyColorFrom(main);
        copy.copyDepthFrom(main);

        if (uniforms == null) {
            // Sized to exactly BYTES; the layout written below must match the shader's block.
            uniforms = RenderSystem.getDevice().createBuffer(() -> "ouka lapse blue warp", 136, BYTES);
        }
        DATA.clear();
        // All sixteen floats of each array are written, including the zeroed unused slots.
        for (int i = 0; i < CANDIDATES; i++) DATA.putFloat(WARP_PLACE[i]);
        for (int i = 0; i < CANDIDATES; i++) DATA.putFloat(WARP_POWER[i]);
        // chosen is written as a float, followed by time, the depth limit and one padding float to
        // complete a vec4.
        DATA.putFloat(chosen).putFloat(time).putFloat(depthLimit).putFloat(0);
        // Written column by column, matching the column-major layout of a mat4.
        for (int column = 0; column < 4; column++) for (int row = 0; row < 4; row++) DATA.putFloat(INVERSE.get(column, row));
        // Flip limits the buffer to the 208 bytes just written, so exactly the block is uploaded.
        DATA.flip();

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.writeToBuffer(uniforms.slice(), DATA);
        // No depth attachment is bound; depth is read only through the copied depth texture.
        try (RenderPass pass = encoder.createRenderPass(() -> "ouka lapse blue warp", main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(OukaPipelines.LAPSE_BLUE_WARP));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DiffuseSampler", copy.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setUniform("DepthSampler", copy.getDepthTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            pass.setUniform("LapseBlueWarp", uniforms);
            // Three vertices in one instance with no vertex buffer bound, so vertex positions come
            // from the shader.
            pass.draw(3, 1, 0, 0);
        }
    }
}
