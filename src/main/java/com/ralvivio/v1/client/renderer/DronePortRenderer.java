package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.DronePortModel;
import com.ralvivio.v1.industry.drone.DronePortBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Renderer for the {@link DronePortBlockEntity}: shows the docked drone while it is not away, shows the cargo
 * crate while one is aboard, and opens the clamps when no crate is held.
 */
public class DronePortRenderer extends GeoBlockRenderer<DronePortBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 96;

    /** Whether the drone is in the port this frame: true = docked, false = away. */
    public static final DataTicket<Boolean> DOCKED =
            DataTicket.create("ouka_drone_docked", Boolean.class);

    /** Whether the drone carries its crate this frame. */
    public static final DataTicket<Boolean> CRATE =
            DataTicket.create("ouka_drone_docked_crate", Boolean.class);

    public DronePortRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new DronePortModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(DronePortBlockEntity port, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(port, related, state, partialTick);
        // Docked is stored as the negation of away.
        state.addGeckolibData(DOCKED, !port.away());
        state.addGeckolibData(CRATE, port.crateAboard());
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        boolean docked = info.getOrDefaultGeckolibData(DOCKED, true);
        boolean crateAboard = info.getOrDefaultGeckolibData(CRATE, false);

        // Clamps close on a carried crate and open 35 degrees otherwise; set every frame.
        float clamp = crateAboard ? 0f : (float) Math.toRadians(35);
        info.addBoneUpdater((pass, bones) -> {
            // Hiding the children too removes everything attached under the drone bone while it is
            // away.
            bones.ifPresent("docked_drone", bone -> bone.skipRender(!docked).skipChildrenRender(!docked));
            bones.ifPresent("docked_cargo", bone -> bone.skipRender(!crateAboard));
            // The left clamp uses the negated angle, so the two clamps open in mirror image.
            bones.ifPresent("docked_clamp_left", bone -> bone.setRotZ(-clamp));
            bones.ifPresent("docked_clamp_right", bone -> bone.setRotZ(clamp));
        });
    }

    /**
     * Blocks within this many blocks of the camera are drawn; returned from getViewDistance.
     */
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
