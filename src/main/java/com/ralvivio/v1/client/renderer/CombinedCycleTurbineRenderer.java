/*
 * Poses and decorates the combined-cycle turbine each frame. During state capture it records the
 * shared heavy-machine scene, advances the block entity's spin with the current nanosecond clock,
 * and stores the block entity itself under MACHINE. adjustRenderPose then applies the shared heavy
 * pose and turns the three rotor bones about X from the entity's angles. submit draws the model
 * and then offers heat haze above the stack, sized from the captured scene's load and progress.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.CombinedCycleTurbineModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.industry.heavy.tier3.CombinedCycleTurbineBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;

/**
 * Renderer for {@link CombinedCycleTurbineBlockEntity}: three rotors (compressor, gas turbine,
 * steam turbine) turned from the block entity's spin, and heat shimmer over the stack outlet
 * while the machine works.
 */
public class CombinedCycleTurbineRenderer
        extends GeoBlockRenderer<CombinedCycleTurbineBlockEntity, BlockEntityRenderState> {
    /**
     * Carries the block entity itself rather than a copy of its angles, so the bone updater reads
     * whatever rotor angles the entity holds when it runs.
     */
    public static final DataTicket<CombinedCycleTurbineBlockEntity> MACHINE =
            DataTicket.create("ouka_combined_cycle_turbine", CombinedCycleTurbineBlockEntity.class);

    public static final int VIEW_DISTANCE = 96;

    /** Full radius of the stack's heat shimmer, in blocks. */
    public static final float HAZE_RADIUS = 1f;

    /** Height of the haze above the stack's top, in blocks. */
    public static final double HAZE_ABOVE = 0.35;

    public CombinedCycleTurbineRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CombinedCycleTurbineModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(CombinedCycleTurbineBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        HeavyRenderParts.capture(machine, state, partialTick);
        // Advanced with the nanosecond clock once per captured frame, before the entity is stored;
        // the rotor angles read in adjustRenderPose reflect this call.
        machine.advanceSpin(System.nanoTime());
        state.addGeckolibData(MACHINE, machine);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        HeavyRenderParts.pose(info);

        CombinedCycleTurbineBlockEntity machine = info.getGeckolibData(MACHINE);
        // Without captured machine data, no rotor updater is added and the rotors stay in the
        // model's default pose.
        if (machine == null) return;
        info.addBoneUpdater((p, b) -> {
            b.ifPresent("rotor_compressor",
                    bone -> bone.setRotX((float) Math.toRadians(machine.compressorDegrees())));
            b.ifPresent("rotor_turbine",
                    bone -> bone.setRotX((float) Math.toRadians(machine.turbineDegrees())));
            b.ifPresent("rotor_steam",
                    bone -> bone.setRotX((float) Math.toRadians(machine.steamDegrees())));
        });
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    /**
     * Heat shimmer over the stack outlet, sized by the lesser of load and progress; nothing
     * while either is zero.
     */
    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector nodes,
                       CameraRenderState camera) {
        // The model is submitted first, and the haze is offered after it.
        super.submit(state, pose, nodes, camera);
        HeavyScene scene = state.getGeckolibData(HeavyRenderParts.SCENE);
        if (scene == null || camera.pos == null) return;
        // Example: a load of 0.8 and a progress of 0.5 give a radius of 0.5 blocks; a zero in
        // either gives 0, and the method returns.
        float radius = HAZE_RADIUS * Math.min(scene.load, scene.progress);
        if (radius <= 0f) return;
        // The outlet position turns with the machine's facing.
        Direction facing = scene.facing;
        double x = state.blockPos.getX() + 0.5 + HazePlacement.offsetX(facing, 0.0, 15.0);
        // Example: for a block at y 64, the haze sits at 64 + 5.8125 + 0.35 = 70.1625.
        double y = state.blockPos.getY() + 5.8125 + HAZE_ABOVE;
        double z = state.blockPos.getZ() + 0.5 + HazePlacement.offsetZ(facing, 0.0, 15.0);
        // HeatHaze takes positions relative to the camera, hence the subtraction of camera.pos,
        // which the earlier null check guards.
        HeatHaze.offer(camera, x - camera.pos.x, y - camera.pos.y, z - camera.pos.z, radius, false);
    }

}
