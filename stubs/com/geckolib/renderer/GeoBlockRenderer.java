/** Stand-in for GeckoLib's GeoBlockRenderer (not the real class): runs a block entity's animations, draws nothing. */
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.dataticket.DataTicket;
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
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Block entity renderer for a GeckoLib model. Extracting the render state records the block's facing under
 * {@link #DIRECTION_FACING}, runs the block entity's animation controllers and {@link #captureDefaultRenderState};
 * each submit runs the pose and bone hooks over the model's bones and its layers, and draws nothing.
 */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState & GeoRenderState>
        implements GeoRenderer<T, Void, R>, BlockEntityRenderer<T, R> {
    /** The block's facing (its facing property, NORTH when it has none), added to every extracted state. */
    public static final DataTicket<Direction> DIRECTION_FACING = DataTicket.create("direction_facing", Direction.class);

    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T, Void, R>> layers = new ArrayList<>();

    public GeoBlockRenderer(BlockEntityRendererProvider.Context context, GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** Adds a render layer built from this renderer. */
    public GeoBlockRenderer<T, R> withRenderLayer(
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
        return (R) new BlockEntityRenderState();
    }

    /** Extracts the state: the game's part, then one animation frame, then {@link #captureDefaultRenderState}. */
    @Override
    public void extractRenderState(T blockEntity, R renderState, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTick, cameraPos,
                crumblingOverlay);
        renderState.getDataMap().clear();
        renderState.addGeckolibData(DIRECTION_FACING, facingOf(blockEntity.getBlockState()));
        Level level = blockEntity.getLevel();
        double tick = (level == null ? 0 : level.getGameTime()) + partialTick;
        blockEntity.getAnimatableInstanceCache().<T>getManager().processControllers(blockEntity, false, tick);
        captureDefaultRenderState(blockEntity, null, renderState, partialTick);
    }

    private static Direction facingOf(BlockState state) {
        if (state == null) {
            return Direction.NORTH;
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.getValue(BlockStateProperties.FACING);
        }
        return Direction.NORTH;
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

    /** Turns the model to the block's facing; the stand-in draws nothing, so the pose is left as it is. */
    protected void tryRotateByBlockstate(RenderPassInfo<R> renderPassInfo, PoseStack poseStack) {
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        RenderPassInfo<R> info = new RenderPassInfo<>(poseStack, renderState);
        poseStack.pushPose();
        adjustRenderPose(info);
        tryRotateByBlockstate(info, poseStack);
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
