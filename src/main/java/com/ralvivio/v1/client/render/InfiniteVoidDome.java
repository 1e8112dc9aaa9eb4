/*
 * Each frame at the end of the main pass, finds the nearest live domain entity whose region
 * contains the camera. It then works out that domain's visual age. Only when that domain has a
 * single clash participant and has reached STABLE_AGE does it draw a cached hemisphere mesh and a
 * cached floor disc. Both meshes are translated to the domain centre and drawn with the main depth
 * texture attached. The meshes and their two uniform buffers are created together on the first
 * draw and reused after that. The draw counters, last age and inside flag are kept only for the
 * getters.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.ralvivio.v1.limitless.entity.DomainExpansionEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the interior hemisphere and flat floor of the domain the camera is inside, once the
 * domain has reached its stable age.
 */
public final class InfiniteVoidDome {
    static final float RADIUS = 13.22f;
    static final int LATITUDE_STEPS = 34;
    static final int LONGITUDE_STEPS = 144;
    static final float FLOOR_Y = 0.075f;
    public static final float STABLE_AGE = 140f;
    /**
     * Compared against the squared horizontal distance plus the squared height above the centre.
     */
    static final double INSIDE_RADIUS_SQ = 249.63999938964844d;
    static final double INSIDE_BELOW = -2.0d;
    static final double INSIDE_ABOVE = 16.5d;
    static final float TIME_SCALE = 0.12f;
    /**
     * A 4x4 float matrix (64 bytes), then two vec4s (32 bytes).
     */
    private static final int BYTES = 96;
    /**
     * Three position floats plus four colour bytes.
     */
    private static final int VERTEX_BYTES = 16;
    /**
     * 34 × 144 cells × 6 vertices = 29376; the floor needs 144 × 3 = 432.
     */
    private static final int DOME_VERTICES = LATITUDE_STEPS * LONGITUDE_STEPS * 6;
    private static final int FLOOR_VERTICES = LONGITUDE_STEPS * 3;
    private static GpuBuffer dome;
    private static GpuBuffer floor;
    private static GpuBuffer domeUniforms;
    private static GpuBuffer floorUniforms;
    private static final ByteBuffer DATA = ByteBuffer.allocateDirect(BYTES).order(ByteOrder.nativeOrder());
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f IDENTITY = new Matrix4f();
    private static volatile int domeDraws;
    private static volatile int floorDraws;
    /**
     * Stays -1 until a domain containing the camera is first found.
     */
    private static volatile float lastAge = -1f;
    private static volatile boolean lastInside;

    private InfiniteVoidDome() {
    }

    public static void init() {
        LevelRenderEvents.END_MAIN.register((LevelRenderEvents.EndMain) InfiniteVoidDome::apply);
    }

    public static int domeDraws() {
        return domeDraws;
    }

    public static int floorDraws() {
        return floorDraws;
    }

    public static float lastAge() {
        return lastAge;
    }

    public static boolean lastInside() {
        return lastInside;
    }

    private static void apply(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        CameraRenderState camera = context.levelState().cameraRenderState;
        // lastInside is cleared when nothing can be tested, but lastAge keeps its previous value.
        if (minecraft.level == null || camera == null || camera.viewRotationMatrix == null || camera.pos == null) {
            lastInside = false;
            return;
        }
        Vec3 cam = camera.pos;
        DomainExpansionEntity domain = activeDomain(minecraft.level, cam);
        lastInside = domain != null;
        if (domain == null) {
            return;
        }

        float partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float age = visualAge(minecraft, domain, partial);
        lastAge = age;
        // The age is already recorded, so lastAge also tracks clashing or still-opening domains
        // that are not drawn.
        if (domain.getClashParticipantCount() > 1 || age < STABLE_AGE) return;
        drawInterior(minecraft, camera, domain.position(), cam, age);
    }

    private static void drawInterior(Minecraft minecraft, CameraRenderState camera, Vec3 center, Vec3 cam, float age) {
        RenderTarget target = minecraft.gameRenderer.mainRenderTarget();
        if (target.getColorTexture() == null || target.getDepthTexture() == null) return;
        // All four buffers are created together, so checking dome alone covers the rest.
        if (dome == null) {
            // Meshes are built once around the origin; the model-view matrix moves them to the domain.
            dome = upload("ouka infinite void dome", buildDome());
            floor = upload("ouka infinite void floor", buildFloor());
            domeUniforms = RenderSystem.getDevice().createBuffer(
                    () -> "ouka infinite void dome uniforms", 136, BYTES);
            floorUniforms = RenderSystem.getDevice().createBuffer(
                    () -> "ouka infinite void floor uniforms", 136, BYTES);
        }

        // View rotation times a translation by centre minus camera; centre (100, 64, 100) and
        // camera (95, 65, 100) translate by (5, -1, 0).
        MODEL_VIEW.set(camera.viewRotationMatrix)
                .translate((float) (center.x - cam.x), (float) (center.y - cam.y), (float) (center.z - cam.z));
        drawSurface(target, domeUniforms, dome, DOME_VERTICES, age, 0f);
        ++domeDraws;
        drawSurface(target, floorUniforms, floor, FLOOR_VERTICES, age, 1f);
        ++floorDraws;
    }

    private static void drawSurface(RenderTarget target, GpuBuffer ubo, GpuBuffer mesh, int vertices, float age, float mode) {
        DATA.clear();
        // Outer loop over columns, so the matrix is written column by column.
        for (int column = 0; column < 4; ++column) for (int row = 0; row < 4; ++row) DATA.putFloat(MODEL_VIEW.get(column, row));
        // Then scaled time, raw age, radius and 1, followed by a vec4 whose first value is 0 for
        // the dome and 1 for the floor.
        DATA.putFloat(age * TIME_SCALE).putFloat(age).putFloat(RADIUS).putFloat(1f);
        DATA.putFloat(mode).putFloat(0f).putFloat(0f).putFloat(0f);
        DATA.flip();
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.writeToBuffer(ubo.slice(), DATA);
        // Colour and depth are attached with no clear values, so the surfaces draw over the
        // rendered world and are depth-tested against it.
        try (RenderPass pass = encoder.createRenderPass(() -> "ouka infinite void",
                target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(OukaPipelines.INFINITE_VOID_DOME));
            RenderSystem.bindDefaultUniforms(pass);
            // The identity transform is bound because the real model-view travels in this
            // surface's own uniform block.
            pass.setUniform("DynamicTransforms",
                    RenderSystem.getDynamicUniforms().writeTransform(IDENTITY));
            pass.setUniform("InfiniteVoidDome", ubo);
            pass.setVertexBuffer(0, mesh.slice());
            pass.draw(vertices, 1, 0, 0);
        }
    }

    /** Upper hemisphere as two triangles per latitude/longitude cell. */
    private static ByteBuffer buildDome() {
        ByteBuffer data = ByteBuffer.allocateDirect(DOME_VERTICES * VERTEX_BYTES).order(ByteOrder.nativeOrder());
        for (int lat = 0; lat < LATITUDE_STEPS; ++lat) {
            // Latitude runs from the equator (0) to the pole (π/2) in 34 bands; each cell forms
            // the triangles a0b0-a0b1-a1b1 and a0b0-a1b1-a1b0.
            double a0 = Math.PI / 2 * lat / LATITUDE_STEPS;
            double a1 = Math.PI / 2 * (lat + 1) / LATITUDE_STEPS;
            for (int lon = 0; lon < LONGITUDE_STEPS; ++lon) {
                double b0 = 2 * Math.PI * lon / LONGITUDE_STEPS;
                double b1 = 2 * Math.PI * (lon + 1) / LONGITUDE_STEPS;
                putSpherePoint(data, a0, b0);
                putSpherePoint(data, a0, b1);
                putSpherePoint(data, a1, b1);
                putSpherePoint(data, a0, b0);
                putSpherePoint(data, a1, b1);
                putSpherePoint(data, a1, b0);
            }
        }
        data.flip();
        return data;
    }

    /** Flat disc as a fan of triangles around the centre. */
    private static ByteBuffer buildFloor() {
        ByteBuffer data = ByteBuffer.allocateDirect(FLOOR_VERTICES * VERTEX_BYTES).order(ByteOrder.nativeOrder());
        for (int lon = 0; lon < LONGITUDE_STEPS; ++lon) {
            double b0 = 2 * Math.PI * lon / LONGITUDE_STEPS;
            double b1 = 2 * Math.PI * (lon + 1) / LONGITUDE_STEPS;
            // Centre, then two rim points, all at FLOOR_Y, one fan triangle per longitude step.
            putVertex(data, 0.0, FLOOR_Y, 0.0);
            putVertex(data, Math.cos(b0) * RADIUS, FLOOR_Y, Math.sin(b0) * RADIUS);
            putVertex(data, Math.cos(b1) * RADIUS, FLOOR_Y, Math.sin(b1) * RADIUS);
        }
        data.flip();
        return data;
    }

    private static void putSpherePoint(ByteBuffer data, double latitude, double longitude) {
        // At latitude π/2 the ring is 0, so every top vertex lands at (0, RADIUS, 0).
        double ring = Math.cos(latitude);
        putVertex(data, Math.cos(longitude) * ring * RADIUS, Math.sin(latitude) * RADIUS,
                Math.sin(longitude) * ring * RADIUS);
    }

    /** Position followed by an opaque white colour. */
    private static void putVertex(ByteBuffer data, double x, double y, double z) {
        data.putFloat((float) x).putFloat((float) y).putFloat((float) z);
        // Byte -1 is 0xFF, so each channel is 255.
        data.put((byte) -1).put((byte) -1).put((byte) -1).put((byte) -1);
    }

    private static GpuBuffer upload(String label, ByteBuffer data) {
        return RenderSystem.getDevice().createBuffer(() -> label, 32, data);
    }

    static DomainExpansionEntity activeDomain(ClientLevel level, Vec3 cam) {
        DomainExpansionEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The comparison is strict, so on equal distance the earlier entity is kept; the result is
        // null when no domain contains the camera.
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof DomainExpansionEntity domain) || domain.isRemoved()) continue;
            Vec3 center = domain.position();
            if (!insideDomain(cam, center)) continue;
            double distance = center.distanceToSqr(cam);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = domain;
            }
        }
        return best;
    }

    static boolean insideDomain(Vec3 cam, Vec3 center) {
        Vec3 d = cam.subtract(center);
        if (d.y < INSIDE_BELOW || d.y > INSIDE_ABOVE) return false;
        // Below the centre (down to -2) only horizontal distance counts. Example: d = (10, 5, 0)
        // gives 100 + 25 = 125, which is within the limit.
        double h = Math.max(0.0d, d.y);
        return d.x * d.x + h * h + d.z * d.z <= INSIDE_RADIUS_SQ;
    }

    static float visualAge(Minecraft minecraft, DomainExpansionEntity domain, float partial) {
        // The local tick count is the fallback when no start tick has been synced.
        float age = domain.tickCount + partial;
        // Prefer the synced start tick over the entity's local tick count when one is known.
        if (minecraft.level != null && domain.getVisualStartTick() >= 0) {
            age = Math.max(0f, minecraft.level.getGameTime() + partial - domain.getVisualStartTick());
        }
        if (!domain.isShortDomain()) return age;
        // Short domains run through the opening in a few ticks.
        if (age < 1f) return age * 22f;
        // Example: age 0.5 gives 11, and age 2 gives lerp(0.5, 24, 139) = 81.5.
        if (age < 3f) return Mth.lerp((age - 1f) / 2f, 24f, 139f);
        // At age 3 the value jumps from 139 to 151, past STABLE_AGE, so a short domain's interior
        // is drawn from that moment on.
        return 151f + (age - 3f);
    }
}
