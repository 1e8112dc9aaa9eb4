package com.ralvivio.v1.client.transceiver;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.firearm.OkeImmediate;
import com.ralvivio.v1.industry.transceiver.TransceiverTier;
import com.ralvivio.v1.oke.rig.RigModel;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.jspecify.annotations.Nullable;

/**
 * CPU skinning path for transceivers: each rig is bent on the CPU into a
 * per-tier lane, and every lane is submitted as one base batch and one
 * full-bright glow batch.
 */
final class TransceiverCpu {

    /**
     * One lane per TransceiverTier, indexed by ordinal; submit maps index i back through values().
     */
    private static final Lane[] LANES = newLanes();

    private static Lane[] newLanes() {
        Lane[] lanes = new Lane[TransceiverTier.values().length];
        for (int i = 0; i < lanes.length; i++) lanes[i] = new Lane();
        return lanes;
    }

    private static SubmitNodeCollector.CustomGeometryRenderer[] renderers(boolean glow) {
        SubmitNodeCollector.CustomGeometryRenderer[] out
                = new SubmitNodeCollector.CustomGeometryRenderer[LANES.length];
        for (int i = 0; i < out.length; i++) {
            Lane lane = LANES[i];
            // Each lambda captures its own Lane, so the renderers are built once and reused every
            // frame.
            out[i] = glow
                    ? (pose, consumer) -> emitGlow(lane, pose, consumer)
                    : (pose, consumer) -> emitBase(lane, pose, consumer);
        }
        return out;
    }

    /** Submit order of the glow pass, after the base pass. */
    static final int GLOW_ORDER = 1;

    private TransceiverCpu() {}

    private static Lane lane(int slot) {
        return LANES[slot];
    }

    /** Discard the arranged buffers: the next use re-sizes them to whatever rig
     *  is current, so a resource reload that swapped the model can never leave
     *  the bake indexing a stride the new vertex data no longer has. */
    static void forget() {
        for (Lane lane : LANES) {
            lane.arrangedFor = null;
            lane.models = 0;
            lane.drawRig = null;
        }
    }

    /** The frame begins empty. */
    static void begin() {
        for (Lane lane : LANES) lane.models = 0;
    }

    /** (Re)size a lane's buffers to {@code rig}. */
    private static void arrange(Lane lane, TransceiverRigs.Rig rig) {
        // Buffers are reallocated only when the rig object changes, so steady frames allocate
        // nothing.
        if (lane.arrangedFor == rig) return;
        RigModel model = rig.model;
        lane.vertexStride = model.vertexCount();
        lane.quadStride = model.quadCount();
        // The arrays are sized for MAX_FLYING models, so k must stay below 1024 or the skin
        // offsets run past the end.
        lane.positions = new float[MAX_FLYING * lane.vertexStride * 3];
        lane.normals = new float[MAX_FLYING * lane.quadStride * 3];
        // Twelve floats per bone, matching the scratch that skin is given.
        lane.scratch = new float[model.boneCount() * 12];
        lane.visible = new boolean[model.boneCount()];
        Arrays.fill(lane.visible, true);
        lane.lights = new int[MAX_FLYING];
        lane.glows = new boolean[MAX_FLYING];
        lane.glowLevels = new float[MAX_FLYING];
        lane.arrangedFor = rig;
    }

    /**
     * Bend one transceiver's current rig into slot {@code k}.
     */
    static void add(int k, int slot, TransceiverRigs.Rig rig,
                             float[] frame, float[] composed, int light, float glowLevel) {
        Lane lane = lane(slot);
        arrange(lane, rig);
        OkeImmediate.skin(rig.model, composed, frame, lane.scratch,
                lane.positions, k * lane.vertexStride * 3,
                lane.normals, k * lane.quadStride * 3);
        lane.lights[k] = light;
        // Glow quads are drawn only above half glow level.
        lane.glows[k] = glowLevel > 0.5F;
        lane.glowLevels[k] = glowLevel;
        lane.drawRig = rig;
        // max, not k + 1, because adds may come in any slot order; slots below k that were skipped
        // keep last frame's data.
        lane.models = Math.max(lane.models, k + 1);
    }

    /**
     * Submits the base and glow geometry of every lane that received models
     * this frame.
     */
    static void submit(LevelRenderContext context, int count) {
        // A non-positive count skips every lane, even lanes that received adds this frame.
        if (count <= 0) return;
        for (int i = 0; i < LANES.length; i++) {
            Lane lane = LANES[i];
            if (lane.models <= 0 || lane.drawRig == null) continue;
            TransceiverTier tier = TransceiverTier.values()[i];
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(),
                    RenderTypes.entityCutout(TransceiverRigs.texture(tier)), BASE[i]);
            // The glow batch uses GLOW_ORDER, so it is submitted after the base batch drawn over
            // the same geometry.
            context.submitNodeCollector().order(GLOW_ORDER).submitCustomGeometry(context.poseStack(),
                    RenderTypes.entityCutout(TransceiverRigs.glowTexture(tier)), GLOW[i]);
        }
    }

    private static void emitBase(Lane lane, PoseStack.Pose pose,
                                             VertexConsumer consumer) {
        TransceiverRigs.Rig rig = lane.drawRig;
        if (rig == null) return;
        for (int k = 0; k < lane.models; k++) {
            OkeImmediate.emit(pose, consumer, rig.model, lane.visible, 0,
                    lane.positions, k * lane.vertexStride * 3,
                    lane.normals, k * lane.quadStride * 3, lane.lights[k]);
        }
    }

    /** Opaque grey ramping from black at glow level 0.5 to white at 1. */
    static int glowColour(float glowLevel) {
        // Level 0.75 gives round(0.5 × 255) = 128, so the colour is 0xFF808080; levels at or below
        // 0.5 give black.
        int g = Math.round(Math.clamp((glowLevel - 0.5F) * 2.0F, 0.0F, 1.0F) * 255.0F);
        return 0xFF000000 | g << 16 | g << 8 | g;
    }

    /**
     * Emit the glow quads only, at full brightness.
     */
    private static void emitGlow(Lane lane, PoseStack.Pose pose,
                                             VertexConsumer consumer) {
        TransceiverRigs.Rig rig = lane.drawRig;
        if (rig == null) return;
        RigModel model = rig.model;
        boolean[] lit = rig.glowQuad;
        for (int k = 0; k < lane.models; k++) {
            if (!lane.glows[k]) continue;
            int posOff = k * lane.vertexStride * 3;
            int colour = glowColour(lane.glowLevels[k]);
            for (int q = 0; q < lit.length; q++) {
                if (!lit[q]) continue;
                for (int corner = 0; corner < 4; corner++) {
                    // Each glow quad q owns four consecutive vertices, 4q to 4q+3, so glowQuad
                    // must follow the model's quad order.
                    int v = q * 4 + corner;
                    int p = posOff + v * 3;
                    consumer.addVertex(pose, lane.positions[p], lane.positions[p + 1],
                                    lane.positions[p + 2])
                            .setColor(colour)
                            .setUv(model.vertexUv(v, 0), model.vertexUv(v, 1))
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            // Full-bright packed light.
                            .setLight(15728880)
                            .setNormal(pose, 0.0f, 1.0f, 0.0f);
                }
            }
        }
    }

    /**
     * One tier's skinned models, CPU side. Resized when the rig changes, refilled
     * every frame.
     */
    private static final class Lane {
        /** {@code [MAX_FLYING][model vertices][xyz]}. */
        float[] positions = new float[0];
        /** {@code [MAX_FLYING][model quads][xyz]}. */
        float[] normals = new float[0];
        float[] scratch = new float[0];
        boolean[] visible = new boolean[0];
        int[] lights = new int[0];
        boolean[] glows = new boolean[0];
        float[] glowLevels = new float[0];
        int vertexStride;
        int quadStride;
        TransceiverRigs.@Nullable Rig arrangedFor;
        // The rig the last add() in the frame bent for: the emit passes
        // read the model through it. null = nothing to draw.
        TransceiverRigs.@Nullable Rig drawRig;
        int models;
    }

    /**
     * Most transceivers one lane holds per frame.
     */
    private static final int MAX_FLYING = 1024;
    /**
     * These are declared after MAX_FLYING and LANES because static initialisers run in textual
     * order, and renderers reads LANES.
     */
    private static final SubmitNodeCollector.CustomGeometryRenderer[] BASE = renderers(false);
    private static final SubmitNodeCollector.CustomGeometryRenderer[] GLOW = renderers(true);
}
