package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.model.SovereignModel;
import com.ralvivio.v1.sovereign.WroughtIronSovereignEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Renderer for the Wrought Iron Sovereign boss: the geo model with a glowmask layer, eye bones
 * shown only while the eyes are lit, and core bones shown only while the core is exposed.
 */
public final class SovereignRenderer extends GeoEntityRenderer<WroughtIronSovereignEntity, EntityRenderState> {

    public static final DataTicket<Boolean> EYES =
            DataTicket.create("ouka_sovereign_eyes", Boolean.class);

    /** True once the core is exposed; shows the {@link #CORE_BONES}. */
    public static final DataTicket<Boolean> EXPOSED =
            DataTicket.create("ouka_sovereign_exposed", Boolean.class);

    public SovereignRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SovereignModel());
        // Glowmask layer for the emissive parts of the textures.
        this.withRenderLayer(AutoGlowingGeoLayer::new);
        // A zero radius turns off the round ground shadow for this entity.
        this.shadowRadius = 0f;
    }

    @Override
    public void captureDefaultRenderState(WroughtIronSovereignEntity boss, Void relatedObject, EntityRenderState state, float tickDelta) {
        super.captureDefaultRenderState(boss, relatedObject, state, tickDelta);
        state.addGeckolibData(EYES, boss.eyesLit());
        state.addGeckolibData(EXPOSED, boss.coreExposed());
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);
        // A missing flag reads as false, which hides these bones by default.
        boolean eyes = renderPassInfo.getOrDefaultGeckolibData(EYES, false);
        boolean exposed = renderPassInfo.getOrDefaultGeckolibData(EXPOSED, false);

        // Eye bones follow the eyes flag, core bones follow the exposed flag.
        for (String bone : EYE_BONES) {
            if (eyes) {
                snapshots.ifPresent(bone, snap -> snap.skipRender(false));
            } else {
                // Hiding must be set on every pass, not only shown, because snapshots may carry
                // the previous frame's state.
                snapshots.ifPresent(bone, snap -> snap.skipRender(true));
            }
        }
        for (String bone : CORE_BONES) {
            if (exposed) {
                snapshots.ifPresent(bone, snap -> snap.skipRender(false));
            } else {
                snapshots.ifPresent(bone, snap -> snap.skipRender(true));
            }
        }
    }

    @Override
    protected void applyRotations(RenderPassInfo<EntityRenderState> renderPassInfo, PoseStack poseStack, float scaleModifier) {
        super.applyRotations(renderPassInfo, poseStack, scaleModifier);
        // This runs after the base rotations, so the offset is along the model's rotated Y axis.
        poseStack.translate(0, -GECKOLIB_ENTITY_LIFT, 0);
    }

    // Small downward offset applied to the whole model after the rotations.
    public static final float GECKOLIB_ENTITY_LIFT = 0.01f;

    /** Eye bones: shown only while EYES is set. */
    public static final String[] EYE_BONES = {"eye_glow_l", "eye_glow_r", "seam_glow"};

    /** Core bones: shown only while EXPOSED is set. */
    public static final String[] CORE_BONES = {"core_glow"};

}
