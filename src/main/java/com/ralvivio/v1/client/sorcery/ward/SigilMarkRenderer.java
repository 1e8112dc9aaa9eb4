/*
 * Supplies the block entity renderer for sigil marks, which copies only the base render state and
 * queues no geometry, so these blocks add nothing to the frame by themselves.
 */
package com.ralvivio.v1.client.sorcery.ward;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.sorcery.ward.SigilMarkBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * The sigil-mark block entity draws nothing of its own; its halo is
 * recorded by {@link WardClient} and drawn elsewhere.
 */
public class SigilMarkRenderer implements BlockEntityRenderer<SigilMarkBlockEntity, BlockEntityRenderState> {

    /**
     * The context is unused; the constructor takes it only to match the shape a
     * BlockEntityRendererProvider expects.
     */
    public SigilMarkRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public BlockEntityRenderState createRenderState() {
        // A bare base state is enough because no mark-specific data is ever drawn.
        return new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(SigilMarkBlockEntity mark, BlockEntityRenderState state, float partialTick,
                                   Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // Only the interface's default extraction runs; nothing from the mark is copied into the
        // state.
        BlockEntityRenderer.super.extractRenderState(mark, state, partialTick, cameraPosition, breakProgress);
    }

    /**
     * Left empty, so no render nodes are queued for sigil marks.
     */
    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
    }
}
