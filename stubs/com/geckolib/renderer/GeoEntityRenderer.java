/** Stand-in for GeckoLib's GeoEntityRenderer (not the real class): runs an entity's animations, draws nothing. */
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Entity renderer for a GeckoLib model. Extracting the render state runs the entity's animation controllers (moving
 * when its motion is not zero) and {@link #captureDefaultRenderState}; each submit runs the rotation, pose and bone
 * hooks over the model's bones and its layers, and draws nothing.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T, Void, R>> layers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** Adds a render layer built from this renderer. */
    public GeoEntityRenderer<T, R> withRenderLayer(
            Function<? super GeoRenderer<T, Void, R>, ? extends GeoRenderLayer<T, Void, R>> layerFactory) {
        layers.add(layerFactory.apply(this));
        return this;
    }

    /** The layers added, in order. */
    public List<GeoRenderLayer<T, Void, R>> getRenderLayers() {
        return Collections.unmodifiableList(layers);
    }

    @SuppressWarnings("unchecked")
    @Override
    public R createRenderState() {
        return (R) new EntityRenderState();
    }

    @Override
    public void extractRenderState(T entity, R renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        renderState.getDataMap().clear();
        double tick = entity.level().getGameTime() + partialTick;
        boolean moving = entity.getDeltaMovement().lengthSqr() > 1.0E-6;
        entity.getAnimatableInstanceCache().<T>getManager().processControllers(entity, moving, tick);
        captureDefaultRenderState(entity, null, renderState, partialTick);
    }

    @Override
    public void captureDefaultRenderState(T animatable, Void relatedObject, R renderState, float partialTick) {
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
    }

    /** Turns the model to the entity's facing; the stand-in draws nothing, so the pose is left as it is. */
    protected void applyRotations(RenderPassInfo<R> renderPassInfo, PoseStack poseStack, float nativeScale) {
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(renderState, poseStack, collector, camera);
        RenderPassInfo<R> info = new RenderPassInfo<>(poseStack, renderState);
        poseStack.pushPose();
        applyRotations(info, poseStack, 1.0f);
        adjustRenderPose(info);
        BoneSnapshots snapshots = new BoneSnapshots(model.getBones(renderState));
        adjustModelBonesForRender(info, snapshots);
        info.applyBoneUpdaters(snapshots);
        getRenderType(renderState, getTextureLocation(renderState));
        for (GeoRenderLayer<T, Void, R> layer : layers) {
            layer.submitRenderTask(info, collector);
        }
        poseStack.popPose();
    }
}
