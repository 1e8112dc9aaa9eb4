/*
 * Renders the shelter field entity as a six-faced cube shell centred on the entity, fading out
 * over its first 12 ticks. extractRenderState stores the entity's age including the partial tick,
 * and submit turns that age into a fade factor each frame. It then hands the faces to the
 * collector in a deferred lambda that captures only the final colour, and quad writes each face's
 * four vertices.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.common.shelter.ShelterFieldEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Draws the shelter field as a cube shell slightly larger than a block, fading out with age.
 */
public final class ShelterFieldRenderer extends EntityRenderer<ShelterFieldEntity, ShelterFieldRenderer.State> {
    public static final float LIFT = 0.505F;
    public static final float HALF = 0.52F;
    public static final int FIELD_RGB = 0x66D9FF;

    public ShelterFieldRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no ground shadow is drawn under the field.
        shadowRadius = 0.0F;
    }

    public static final class State extends EntityRenderState {
        public float age; // tickCount + partialTick
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ShelterFieldEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding partialTick keeps the fade smooth between ticks instead of stepping once per
        // tick.
        state.age = entity.tickCount + partialTick;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // t falls linearly from 1 at age 0 to 0 at age 12; for example, age 6 gives 0.5, and from
        // age 12 onward nothing is drawn.
        float t = 1.0F - state.age / 12.0F;
        if (t <= 0.0F) {
            return;
        }
        // The colour is worked out once per frame outside the lambda, because the geometry
        // callback runs later.
        final int argb = CircleQuads.argb(FIELD_RGB, t);
        // Six faces, each pushed LIFT out from the center and spanning HALF each way.
        collector.submitCustomGeometry(poseStack, OukaRenderTypes.SHELTER_FIELD, (p, vc) -> {
            // These locals shadow the class constants with the same values. Each face sits 0.505
            // out but spans 0.52, so it reaches 0.015 past its neighbours' planes.
            final float HALF = 0.52f, L = 0.505f;
            quad(p, vc, argb, -HALF, L, -HALF, -HALF, L, HALF, HALF, L, HALF, HALF, L, -HALF);   // +Y
            quad(p, vc, argb, -HALF, -L, -HALF, HALF, -L, -HALF, HALF, -L, HALF, -HALF, -L, HALF); // -Y
            quad(p, vc, argb, -HALF, -HALF, -L, -HALF, HALF, -L, HALF, HALF, -L, HALF, -HALF, -L); // -Z
            quad(p, vc, argb, -HALF, -HALF, L, HALF, -HALF, L, HALF, HALF, L, -HALF, HALF, L);    // +Z
            quad(p, vc, argb, -L, -HALF, -HALF, -L, -HALF, HALF, -L, HALF, HALF, -L, HALF, -HALF); // -X
            quad(p, vc, argb, L, -HALF, -HALF, L, HALF, -HALF, L, HALF, HALF, L, -HALF, HALF);    // +X
        });
    }

    /** One quad with UVs covering 0..1. */
    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, int colour,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // Vertices a, b, c and d map to UV corners (0,0), (0,1), (1,1) and (1,0), so the order the
        // caller passes sets how the texture is oriented on each face.
        consumer.addVertex(pose, ax, ay, az).setUv(0, 0).setColor(colour);
        consumer.addVertex(pose, bx, by, bz).setUv(0, 1).setColor(colour);
        consumer.addVertex(pose, cx, cy, cz).setUv(1, 1).setColor(colour);
        consumer.addVertex(pose, dx, dy, dz).setUv(1, 0).setColor(colour);
    }
}
