package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.UltracentrifugeModel;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * The ultracentrifuge: the rotor bone spins about its y axis over the static
 * cabinet, and the glow layer brightens with rotor speed.
 */
public class UltracentrifugeRenderer
        extends GeoBlockRenderer<UltracentrifugeBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 64;

    /** The pose the BE computed for this frame. */
    public record Pose(float spin) {}

    /** Carried into the render state; the custom bone updater reads it back. */
    public static final DataTicket<Pose> POSE = DataTicket.create("ouka_ultracentrifuge_pose", Pose.class);

    /** The live rotor speed, carried for the glow layer. */
    public static final DataTicket<Double> SPEED =
            DataTicket.create("ouka_ultracentrifuge_speed", Double.class);

    public UltracentrifugeRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new UltracentrifugeModel());
        // Glowing pixels brighten with rotor speed.
        this.withRenderLayer(UltracentrifugeGlowLayer::new);
    }

    @Override
    public void captureDefaultRenderState(UltracentrifugeBlockEntity machine, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // The rotor angle is sampled with partialTick. The speed is stored unchanged, because the
        // glow layer only reads it.
        state.addGeckolibData(POSE, new Pose((float) machine.renderAngle(partialTick)));
        state.addGeckolibData(SPEED, machine.speed());
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        // With no pose the rotor rests at angle 0.
        Pose pose = info.getOrDefaultGeckolibData(POSE, new Pose(0));
        // The spin is given in degrees and converted to radians about the rotor's y axis.
        info.addBoneUpdater((pass, bones) -> bones.ifPresent(
                "rotor", bone -> bone.setRotY((float) Math.toRadians(pose.spin()))));
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        // The cutout type draws the body without translucency.
        return RenderTypes.entityCutout(texture);
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
