/*
 * Keeps one open shrine per owner, set by update, and turns those shrines into GPU draws on every
 * frame. During submit collection, prepare drops shrines that have not been refreshed for 50 ticks
 * and skips shrines that are far away. It then fills per-index Slot buffers with a popup figure
 * while the shrine is young, plus a dome and a ground ring, and queues one Prepared entry per
 * draw. Entries whose camera-to-centre line crosses a fluid are drawn before translucent terrain,
 * and the rest are drawn at the end of the main pass. Separately, fogStrength and applyFog tighten
 * and tint the fog while the camera stands inside a shrine.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.level.AbstractLevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renders the Malevolent Shrine domain as a hemisphere dome with a boundary ring and an opening popup. */
public final class MalevolentShrineVisual {
    /**
     * Latitude bands cover a quarter circle from the horizon up to the pole, and each band is
     * split into 112 longitude cells.
     */
    private static final int DOME_LATITUDE = 24;
    private static final int DOME_LONGITUDE = 112;
    private static final int RING_SEGMENTS = 144;
    /**
     * Colours are ARGB ints with alpha in the top byte; colorVertex reorders them to R, G, B, A
     * bytes.
     */
    private static final int RING_COLOR = 0xF2FFFFFF;
    private static final int RING_FADE = 0x50FFFFFF;
    private static final int DOME_UNIFORM_BYTES = 32;
    private static final int POPUP_UNIFORM_BYTES = 16;
    /**
     * Position plus colour is three floats and four bytes (16 bytes); adding two UV floats gives
     * 24 bytes.
     */
    private static final int POSITION_COLOR_BYTES = 16;
    private static final int POSITION_TEX_COLOR_BYTES = 24;
    /**
     * 24 * 112 * 4 = 10752 dome vertices plus 144 * 4 = 576 ring vertices gives 11328, which sizes
     * each dome vertex buffer at 181248 bytes.
     */
    private static final int DOME_VERTICES = DOME_LATITUDE * DOME_LONGITUDE * 4
            + RING_SEGMENTS * 4;
    /**
     * Four popup planes with four vertices each.
     */
    private static final int POPUP_VERTICES = 16;

    /**
     * Both tick fields are level game times; lastSeenTick is refreshed by every update and drives
     * expiry in prepare.
     */
    private record OpenShrine(
        Vec3 center,
        float radius,
        float yaw,
        long seed,
        long popupStartTick,
        long lastSeenTick
    ) {
    }

    /**
     * Holds one shrine per owner, because a later update replaces the earlier entry.
     */
    private static final Map<UUID, OpenShrine> OPEN = new HashMap<>();
    /**
     * Grows to the largest number of draws prepared in a single frame and is never shrunk, so slot
     * i is reused every frame.
     */
    private static final List<Slot> SLOTS = new ArrayList<>();
    private static volatile int domeDraws;
    private static volatile int popupDraws;
    /**
     * Stays at -1 until a dome has been prepared.
     */
    private static volatile float lastAge = -1.0F;
    private static volatile int beforeWaterDomes;
    private static volatile int afterWaterDomes;
    private static volatile float lastFogStrength;
    private static volatile float lastFogFar = -1.0F;
    /**
     * Replaced as a whole array on each tint, so a reader never sees a half-written set.
     */
    private static volatile float[] lastFogColours = new float[6];

    private MalevolentShrineVisual() {
    }

    public static void init() {
        // Collect buffers while submits are gathered, then draw the shrines seen across a fluid just
        // before the translucent terrain and the rest at the end of the main pass.
        LevelRenderEvents.COLLECT_SUBMITS.register(MalevolentShrineVisual::prepare);
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.register(context -> {
            RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
            // The pass keeps the current colour and depth contents because no clear value is
            // given.
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "ouka malevolent shrine before water", target.getColorTextureView(), Optional.empty(),
                    target.getDepthTextureView(), OptionalDouble.empty())) {
                drawBeforeWater(pass);
            }
        });
        // This pass covers only entries that were not flagged as crossing a fluid.
        LevelRenderEvents.END_MAIN.register(MalevolentShrineVisual::drawAfterWater);
    }

    public static int beforeWaterDomes() {
        return beforeWaterDomes;
    }

    public static int afterWaterDomes() {
        return afterWaterDomes;
    }

    public static float lastFogStrength() {
        return lastFogStrength;
    }

    /** Far distance of the fog that was actually set during the last applyFog call (-1 when idle). */
    public static float lastFogFar() {
        return lastFogFar;
    }

    /** The fog blend weight for the camera: the strongest among the open shrines it stands in. */
    public static float fogStrength(Vec3 camera) {
        float strength = 0.0F;
        for (OpenShrine shrine : OPEN.values()) {
            Vec3 local = camera.subtract(shrine.center());
            if (local.y < -4.0 || local.y > 24.0) {
                continue;
            }
            double distance = Math.sqrt(local.x * local.x + local.z * local.z);
            // A distance exactly equal to the radius still counts as inside.
            if (!(distance > shrine.radius())) {
                float center = 1.0F - Mth.clamp((float) ((distance / shrine.radius() - 0.82) / 0.18), 0.0F, 1.0F);
                strength = Math.max(strength, 0.70F * (0.78F + center * 0.22F));
            }
        }
        return strength;
    }

    /** Pulls the fog in and tints it while the camera is inside a shrine. */
    public static void applyFog(Vec3 camera, boolean camera_submerged, FogData fog) {
        // A submerged camera gets strength 0, so the fog is left to the fluid.
        float strength = camera_submerged ? 0.0F : fogStrength(camera);
        lastFogStrength = strength;
        lastFogFar = -1.0F;
        // Returns before touching fog, so lastFogFar stays -1 and lastFogColours keeps the
        // previous tint.
        if (strength <= 0.001F) {
            return;
        }

        // Tighter cutoff near the centre, looser near the edge.
        float distance = strength > 0.60F ? 38.0F : 58.0F;
        // Only ever tightens the fog: start is pushed out to at least 4 and end is pulled in,
        // never extended.
        fog.environmentalStart = Math.max(fog.environmentalStart, 4.0F);
        fog.environmentalEnd = Math.min(fog.environmentalEnd, distance);
        lastFogFar = fog.environmentalEnd;
        // A weight of 0.82 * strength moves the colour between about 45 and 57 percent of the way
        // toward the fixed target RGB.
        float colour = fogColourStrength(strength);
        float[] before = { fog.color.x, fog.color.y, fog.color.z };
        fog.color.x = Mth.lerp(colour, fog.color.x, 0.115F);
        fog.color.y = Mth.lerp(colour, fog.color.y, 0.004F);
        fog.color.z = Mth.lerp(colour, fog.color.z, 0.008F);
        lastFogColours = new float[] { before[0], before[1], before[2], fog.color.x, fog.color.y, fog.color.z };
    }

    /** Red/green/blue of the fog before the last tint, then red/green/blue after it. */
    public static float[] lastFogColours() {
        return lastFogColours.clone();
    }

    private static float fogColourStrength(float strength) {
        return strength * 0.82F;
    }

    public static int domeDraws() {
        return domeDraws;
    }

    public static int popupDraws() {
        return popupDraws;
    }

    public static int openCount() {
        return OPEN.size();
    }

    public static float lastAge() {
        return lastAge;
    }

    /**
     * Must be called again within 50 game ticks, or prepare removes the shrine.
     */
    public static void update(
        UUID owner,
        boolean active,
        boolean popup,
        Vec3 center,
        float radius,
        float yaw,
        long seed
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level, even a deactivation is ignored.
        if (minecraft.level == null) {
            return;
        }
        if (!active) {
            OPEN.remove(owner);
            return;
        }
        long now = minecraft.level.getGameTime();
        OpenShrine old = OPEN.get(owner);
        // A non-popup update for an unknown shrine treats it as already opened;
        // otherwise a non-popup update keeps the existing popup start.
        long popupStart = !popup && old != null ? old.popupStartTick() : popup ? now : now - 60L;
        // The radius is floored at 1.
        OPEN.put(owner, new OpenShrine(center, Math.max(1.0F, radius), yaw, seed, popupStart, now));
    }

    /**
     * One queued draw. count is the vertex count written into the slot, and transform is the
     * model-view slice written to the dynamic uniforms.
     */
    private record Prepared(
        boolean popup,
        boolean beforeWater,
        Slot slot,
        int count,
        GpuBufferSlice transform
    ) {
    }

    private static final List<Prepared> PREPARED = new ArrayList<>();
    private static volatile int prepareCount;
    private static volatile boolean lastCrossing;
    private static volatile Vec3 lastCentre = Vec3.ZERO;
    public static int prepareCount() { return prepareCount; }
    public static boolean lastCrossing() { return lastCrossing; }
    public static Vec3 lastCentre() { return lastCentre; }

    private static void prepare(AbstractLevelRenderContext context) {
        // Cleared first so an early return never replays the previous frame's submissions.
        PREPARED.clear();
        // Counts every call, including calls that return early.
        prepareCount++;
        if (OPEN.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        CameraRenderState state = context.levelState().cameraRenderState;
        if (minecraft.level == null || state == null || state.viewRotationMatrix == null || state.pos == null) {
            return;
        }
        Vec3 cam = state.pos;
        // Adding the partial tick lets ages advance smoothly between game ticks.
        float deltaTicks = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float gameTicks = minecraft.level.getGameTime() + deltaTicks;

        int index = 0;
        for (Iterator<Map.Entry<UUID, OpenShrine>> iter = OPEN.entrySet().iterator(); iter.hasNext();) {
            OpenShrine shrine = iter.next().getValue();
            float age = gameTicks - shrine.lastSeenTick();
            // A negative age happens when level time is earlier than the last update, and an age
            // over 50 means updates stopped; both remove the shrine.
            if (age < 0.0F || age > 50.0F) {
                iter.remove();
                continue;
            }
            // Shrines farther than radius + 160 blocks from the camera are kept but not drawn this
            // frame.
            double cull = shrine.radius() + 160.0F;
            if (cam.distanceToSqr(shrine.center()) > cull * cull) {
                continue;
            }
            boolean beforeWater = ShaderFluidVisibility.crossesFluid(cam, shrine.center());
            // Expose the latest fluid-crossing state.
            MalevolentShrineVisual.lastCrossing = beforeWater;
            MalevolentShrineVisual.lastCentre = shrine.center();
            float popupAge = Math.max(0.0F, gameTicks - shrine.popupStartTick());
            // The dome grows from a small shell to its full radius over the first 42 ticks.
            float domeOpen = smooth(Mth.clamp(popupAge / 42.0F, 0.0F, 1.0F));
            // For radius 40: at popupAge 0 the dome is 2.4; at 21 ticks smooth(0.5) = 0.5 gives 40
            // * 0.53 = 21.2; from 42 ticks on it is 40.
            float domeRadius = Math.max(1.0F, shrine.radius() * Mth.lerp(domeOpen, 0.06F, 1.0F));
            Vec3 relative = shrine.center();
            // The view rotation is followed by translation by centre minus camera, so the vertices
            // are built around the shrine centre in camera-relative space.
            Matrix4f model = new Matrix4f()
                    .set(state.viewRotationMatrix)
                    .translate((float) (relative.x - cam.x), (float) (relative.y - cam.y), (float) (relative.z - cam.z));

            if (popupAge < 52.0F) {
                // Each queued entry takes the next slot index, so no two draws in one frame share
                // buffers. The popup is queued before the dome of the same shrine.
                index = preparePopup(model, domainBackDirection(shrine.yaw()), popupAge, shrine.seed(), index, beforeWater);
            }
            index = prepareDome(model, popupAge, domeRadius, domeOpen, index, beforeWater);
            lastAge = popupAge;
        }
    }

    /**
     * Runs inside a pass the caller already opened, and counts only domes.
     */
    public static void drawBeforeWater(RenderPass pass) {
        for (Prepared prepared : PREPARED) {
            if (prepared.beforeWater()) {
                drawPrepared(pass, prepared);
                if (!prepared.popup()) beforeWaterDomes++;
            }
        }
    }

    /**
     * PREPARED is not cleared after drawing here; the next prepare clears it.
     */
    private static void drawAfterWater(AbstractLevelRenderContext context) {
        RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        if (PREPARED.isEmpty() || target.getColorTexture() == null || target.getDepthTexture() == null) {
            PREPARED.clear();
            return;
        }
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        for (Prepared prepared : PREPARED) {
            if (prepared.beforeWater()) {
                continue;
            }
            // Each entry gets its own render pass on the main colour and depth targets.
            try (RenderPass pass = encoder.createRenderPass(
                () -> "ouka malevolent shrine",
                target.getColorTextureView(),
                Optional.empty(),
                target.getDepthTextureView(),
                OptionalDouble.empty()
            )) {
                drawPrepared(pass, prepared);
            }
            if (!prepared.popup()) afterWaterDomes++;
        }
    }

    private static void drawQuads(RenderPass pass, int quadVertices) {
        // Six indices per quad, from the shared sequential quad index buffer; 11328 dome vertices
        // become 2832 quads and 16992 indices.
        int indices = (quadVertices / 4) * 6;
        RenderSystem.AutoStorageIndexBuffer shared = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        pass.setIndexBuffer(shared.getBuffer(indices), shared.type());
        pass.drawIndexed(indices, 1, 0, 0, 0);
    }

    /**
     * Pipeline uniform names must match the shader blocks, and the vertex slice covers exactly
     * count vertices of the matching stride.
     */
    private static void drawPrepared(RenderPass pass, Prepared prepared) {
        if (prepared.popup()) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(OukaPipelines.MALEVOLENT_SHRINE_POPUP));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", prepared.transform());
            pass.setUniform("MalevolentShrinePopup", prepared.slot().popupUniforms);
            pass.setVertexBuffer(0, prepared.slot().popupVertices.slice(0L, prepared.count() * (long) POSITION_TEX_COLOR_BYTES));
            drawQuads(pass, prepared.count());
            popupDraws++;
        } else {
            pass.setPipeline(RenderSystem.getCompiledPipeline(OukaPipelines.MALEVOLENT_SHRINE_DOME));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", prepared.transform());
            pass.setUniform("MalevolentShrineDome", prepared.slot().domeUniforms);
            pass.setVertexBuffer(0, prepared.slot().domeVertices.slice(0L, prepared.count() * (long) POSITION_COLOR_BYTES));
            drawQuads(pass, prepared.count());
            domeDraws++;
        }
    }

    /**
     * Fills a fresh direct buffer with the dome cells and the ground ring, uploads them with a
     * 32-byte uniform block into slot index, and queues a non-popup entry.
     */
    private static int prepareDome(Matrix4f model, float age, float radius, float domeOpen, int index, boolean beforeWater) {
        ByteBuffer vertices = ByteBuffer.allocateDirect(
                        DOME_VERTICES * POSITION_COLOR_BYTES)
                .order(ByteOrder.nativeOrder());
        int count = 0;
        for (int lat = 0; lat < DOME_LATITUDE; lat++) {
            float phi0 = (Mth.HALF_PI * lat) / DOME_LATITUDE;
            float phi1 = (Mth.HALF_PI * (lat + 1)) / DOME_LATITUDE;
            float fadePhi = (lat + 1.0F) / DOME_LATITUDE;
            // fadePhi runs from 1/24 to 1, so alpha rises from floor(46.17) = 46 at the lowest
            // band to 174 at the top band.
            int alpha = Mth.clamp(Mth.floor(46.0F + fadePhi * fadePhi * 128.0F), 0, 255);
            int color = (alpha << 24) | 0x00FFFFFF;
            for (int lon = 0; lon < DOME_LONGITUDE; lon++) {
                float theta0 = (Mth.TWO_PI * lon) / DOME_LONGITUDE;
                float theta1 = (Mth.TWO_PI * (lon + 1)) / DOME_LONGITUDE;
                // The four corners go around the cell in order, which is the order the quad index
                // buffer expects.
                count += sphereVertex(vertices, radius, phi0, theta0, color);
                count += sphereVertex(vertices, radius, phi0, theta1, color);
                count += sphereVertex(vertices, radius, phi1, theta1, color);
                count += sphereVertex(vertices, radius, phi1, theta0, color);
            }
        }
        // Radius 40 gives a half-width of 0.48, and radius 100 gives 1.2, which clamps to 1.15.
        float ringWidth = Mth.clamp(radius * 0.012F, 0.42F, 1.15F);
        for (int segment = 0; segment < RING_SEGMENTS; segment++) {
            float a0 = (Mth.TWO_PI * segment) / RING_SEGMENTS;
            float a1 = (Mth.TWO_PI * (segment + 1)) / RING_SEGMENTS;
            // The ring sits 0.10 above the base plane; inner edges use the faint colour and outer
            // edges the bright one, so it fades inward.
            count += colorVertex(vertices, Mth.cos(a0) * (radius - ringWidth), 0.10F, Mth.sin(a0) * (radius - ringWidth), RING_FADE);
            count += colorVertex(vertices, Mth.cos(a0) * (radius + ringWidth), 0.10F, Mth.sin(a0) * (radius + ringWidth), RING_COLOR);
            count += colorVertex(vertices, Mth.cos(a1) * (radius + ringWidth), 0.10F, Mth.sin(a1) * (radius + ringWidth), RING_COLOR);
            count += colorVertex(vertices, Mth.cos(a1) * (radius - ringWidth), 0.10F, Mth.sin(a1) * (radius - ringWidth), RING_FADE);
        }
        // Flip sets the limit to the written bytes before upload.
        vertices.flip();

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        Slot slot = slot(index);
        ByteBuffer uniform = ByteBuffer.allocateDirect(DOME_UNIFORM_BYTES).order(ByteOrder.nativeOrder());
        // Five values plus three zero floats fill the 32-byte block.
        uniform.putFloat(age * 0.12F)             // phase
                .putFloat(age)                    // time
                .putFloat(radius)                 // radius
                .putFloat(domeOpen)               // opening
                .putFloat(2.0F)                   // style
                .putFloat(0.0F).putFloat(0.0F).putFloat(0.0F)
                .flip();
        encoder.writeToBuffer(slot.domeUniforms.slice(), uniform);
        encoder.writeToBuffer(slot.domeVertices.slice(0L, count * (long) POSITION_COLOR_BYTES), vertices);
        PREPARED.add(new Prepared(false, beforeWater, slot, count, RenderSystem.getDynamicUniforms().writeTransform(model)));
        return index + 1;
    }

    /**
     * Returns index unchanged and queues nothing while the figure is still too small to show.
     */
    private static int preparePopup(Matrix4f model, Vec3 back, float age, long seed, int index, boolean beforeWater) {
        // Progress runs over the same 52 ticks that prepare uses as the popup window.
        float progress = Mth.clamp(age / 52.0F, 0.0F, 1.0F);
        // The figure unfolds over the first 15 ticks.
        float opening = smooth(Mth.clamp(age / 15.0F, 0.0F, 1.0F));
        if (opening <= 0.001F) {
            return index;
        }

        // The back direction is flattened onto the ground, with +Z as a fallback when it is nearly
        // zero.
        Vec3 inward = back.multiply(1.0, 0.0, 1.0);
        if (inward.lengthSqr() < 1.0E-4) inward = new Vec3(0.0, 0.0, 1.0);
        inward = inward.normalize();
        // side is the inward direction rotated 90 degrees about the vertical axis.
        Vec3 side = new Vec3(-inward.z, 0.0, inward.x).normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 center = new Vec3(0.0, 5.3, 0.0);
        // These are half-extents, so at full opening a plane is 21 by 14.2 blocks.
        double topWidth = 10.5 * opening;
        double topHeight = 7.1 * opening;
        ByteBuffer vertices = ByteBuffer.allocateDirect(POPUP_VERTICES * POSITION_TEX_COLOR_BYTES)
                .order(ByteOrder.nativeOrder());
        int count = 0;
        // Three crossed upright planes form the figure.
        count += popupPlane(vertices, center.add(inward.scale(0.35)), side, up, topWidth, topHeight, 238);
        count += popupPlane(vertices, center.add(side.scale(0.35)), inward, up, topWidth, topHeight, 218);
        // A third plane runs diagonally between side and inward, at 45 degrees to both.
        Vec3 ring = side.add(inward).normalize();
        Vec3 ringSide = new Vec3(-ring.z, 0.0, ring.x).normalize();
        count += popupPlane(vertices, center.add(ringSide.scale(0.25)), ring, up, topWidth * 0.88, topHeight * 0.96, 202);
        // A flat plane just above the ground under the figure.
        count += popupPlane(vertices, new Vec3(0.0, 0.16, 0.0), side, inward, topWidth * 0.82, topWidth * 0.82, 174);
        vertices.flip();

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        Slot slot = slot(index);
        ByteBuffer uniform = ByteBuffer.allocateDirect(POPUP_UNIFORM_BYTES).order(ByteOrder.nativeOrder());
        // floorMod keeps the seed fraction in [0, 1) even for negative seeds; seed -3 becomes 9997
        // / 10000 = 0.9997.
        uniform.putFloat(progress).putFloat(age)
                .putFloat((float) (Math.floorMod(seed, 10_000L) / 10_000.0))
                .putFloat(0.0F).flip();
        encoder.writeToBuffer(slot.popupUniforms.slice(), uniform);
        encoder.writeToBuffer(slot.popupVertices.slice(0L, count * (long) POSITION_TEX_COLOR_BYTES), vertices);
        PREPARED.add(new Prepared(true, beforeWater, slot, count, RenderSystem.getDynamicUniforms().writeTransform(model)));
        return index + 1;
    }

    /**
     * Corners run from minus u minus v around to minus u plus v, with texture v = 0 on the plus-v
     * edge.
     */
    private static int popupPlane(ByteBuffer vertices, Vec3 center, Vec3 horizontal, Vec3 vertical, double halfWidth, double halfHeight, int alpha) {
        Vec3 u = horizontal.normalize().scale(halfWidth);
        Vec3 v = vertical.normalize().scale(halfHeight);
        popupVertex(vertices, center.subtract(u).subtract(v), 0.0F, 1.0F, alpha);
        popupVertex(vertices, center.add(u).subtract(v), 1.0F, 1.0F, alpha);
        popupVertex(vertices, center.add(u).add(v), 1.0F, 0.0F, alpha);
        popupVertex(vertices, center.subtract(u).add(v), 0.0F, 0.0F, alpha);
        return 4;
    }

    private static void popupVertex(ByteBuffer vertices, Vec3 p, float u, float v, int alpha) {
        // Three position floats, two UV floats and four colour bytes make 24 bytes, matching the
        // popup stride.
        vertices.putFloat((float) p.x).putFloat((float) p.y).putFloat((float) p.z)
                .putFloat(u).putFloat(v)
                .put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF).put((byte) Mth.clamp(alpha, 0, 255));
    }

    /**
     * phi is elevation: phi 0 lies on the base circle at height 0, and phi = half pi is the top
     * point (0, radius, 0).
     */
    private static int sphereVertex(ByteBuffer vertices, float radius, float phi, float theta, int color) {
        float ringRadius = Mth.cos(phi);
        return colorVertex(vertices,
                Mth.cos(theta) * ringRadius * radius,
                Mth.sin(phi) * radius,
                Mth.sin(theta) * ringRadius * radius,
                color);
    }

    /**
     * Returns 1 so callers can total vertices. For example, 0x50FFFFFF is written as FF FF FF 50.
     */
    private static int colorVertex(ByteBuffer vertices, float x, float y, float z, int color) {
        vertices.putFloat(x).putFloat(y).putFloat(z)
                .put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
        return 1;
    }

    /**
     * Yaw 0 gives forward (0, 0, 1) and back (0, 0, -1); yaw 90 gives back (1, 0, 0).
     */
    static Vec3 domainBackDirection(float yawDegrees) {
        // Minecraft's view-vector convention: yaw 0 looks toward +Z.
        float yawRadians = yawDegrees * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(yawRadians), 0.0, Mth.cos(yawRadians));
        if (forward.lengthSqr() < 1.0E-4) forward = new Vec3(0.0, 0.0, 1.0);
        return forward.normalize().scale(-1.0);
    }

    /**
     * Smoothstep: 0, 0.5 and 1 map to themselves, with zero slope at both ends; callers clamp the
     * input to [0, 1] first.
     */
    static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Four buffers sized for a full dome and a full popup, all copy targets so writeToBuffer can
     * refill them each frame.
     */
    private static final class Slot {
        final GpuBuffer domeUniforms;
        final GpuBuffer domeVertices;
        final GpuBuffer popupUniforms;
        final GpuBuffer popupVertices;

        Slot(int index) {
            domeUniforms = RenderSystem.getDevice().createBuffer(
                () -> "ouka malevolent shrine dome uniforms " + index,
                GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST,
                DOME_UNIFORM_BYTES
            );
            domeVertices = RenderSystem.getDevice().createBuffer(
                () -> "ouka malevolent shrine dome vertices " + index,
                GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                DOME_VERTICES * POSITION_COLOR_BYTES
            );
            popupUniforms = RenderSystem.getDevice().createBuffer(
                () -> "ouka malevolent shrine popup uniforms " + index,
                GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST,
                POPUP_UNIFORM_BYTES
            );
            popupVertices = RenderSystem.getDevice().createBuffer(
                () -> "ouka malevolent shrine popup vertices " + index,
                GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                POPUP_VERTICES * POSITION_TEX_COLOR_BYTES
            );
        }
    }

    private static Slot slot(int index) {
        // Creates any missing slots up to index; an empty list asked for index 2 creates slots 0,
        // 1 and 2.
        while (SLOTS.size() <= index) {
            SLOTS.add(new Slot(SLOTS.size()));
        }
        return SLOTS.get(index);
    }
}
