package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.SkyportModel;
import com.ralvivio.v1.industry.skyport.SkyportBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class SkyportRenderer extends GeoBlockRenderer<SkyportBlockEntity, BlockEntityRenderState> {

    /** How far away the skyport is still rendered. */
    public static final int VIEW_DISTANCE = 96;

    /**
     * Each mask holds one bit per bay, bit i for bay i; only the three low bits are read.
     */
    public static final DataTicket<Integer> AWAY = DataTicket.create("ouka_skyport_away", Integer.class);
    public static final DataTicket<Integer> CRATE = DataTicket.create("ouka_skyport_crate", Integer.class);
    public static final DataTicket<Double> TIME = DataTicket.create("ouka_skyport_time", Double.class);

    /** Length of one ring breath. */
    static final double BREATH_SECONDS = 3.0;
    /** The ring is lit while the breath sine is above this value. */
    static final double BREATH_LIT_ABOVE = -0.3;
    static final double SENSOR_DEGREES_PER_SECOND = 60.0;

    /**
     * Bone names are built once, so no strings are concatenated per frame.
     */
    private static final String[] RING = new String[3];
    private static final String[] HULL = new String[3];
    private static final String[] GEAR_LEFT = new String[3];
    private static final String[] GEAR_RIGHT = new String[3];
    private static final String[] CARGO = new String[3];

    static {
        for (int i = 0; i < 3; i++) {
            RING[i] = "ring_" + i;
            HULL[i] = "park_" + i + "_chassis_hull";
            GEAR_LEFT[i] = "park_" + i + "_landing_gear_left";
            GEAR_RIGHT[i] = "park_" + i + "_landing_gear_right";
            CARGO[i] = "park_" + i + "_cargo";
        }
    }

    public SkyportRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SkyportModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    /** Captures the away and crate bay masks and the time in seconds for the bone updater. */
    @Override
    public void captureDefaultRenderState(SkyportBlockEntity port, Void relatedObject, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(port, relatedObject, state, partialTick);

        // When there is no level, time stays at 0, so the sensor and breath sit at their starting
        // phase.
        double now = port.getLevel() == null ? 0 : (double) port.getLevel().getGameTime() + partialTick;

        state.addGeckolibData(AWAY, port.awayMaskForRender());
        state.addGeckolibData(CRATE, port.crateMaskForRender());
        // Converted to seconds at 20 ticks per second.
        state.addGeckolibData(TIME, now / 20.0);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);

        int away = renderPassInfo.getOrDefaultGeckolibData(AWAY, 0);
        int crate = renderPassInfo.getOrDefaultGeckolibData(CRATE, 0);
        double seconds = renderPassInfo.getOrDefaultGeckolibData(TIME, 0.0);

        // Taken modulo 360 before the conversion, so the angle stays small even after long play
        // time.
        float sensorAngle = (float) Math.toRadians(seconds * SENSOR_DEGREES_PER_SECOND % 360.0);

        renderPassInfo.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("sensor", b -> b.setRotY(sensorAngle));

            for (int i = 0; i < 3; ++i) {
                boolean isAway = (away >> i & 1) != 0;
                boolean isCrate = (crate >> i & 1) != 0;
                // A bay whose drone is away hides the parked drone.
                bones.ifPresent(HULL[i], b -> b.skipRender(isAway).skipChildrenRender(isAway));
                bones.ifPresent(GEAR_LEFT[i], b -> b.skipRender(isAway));
                bones.ifPresent(GEAR_RIGHT[i], b -> b.skipRender(isAway));
                // Cargo shows only on a parked drone carrying a crate.
                bones.ifPresent(CARGO[i], b -> b.skipRender(isAway || !isCrate));
                // The ring stays lit for a parked drone and breathes while the drone is away.
                boolean lit = !isAway || breathLit(seconds);
                bones.ifPresent(RING[i], b -> b.skipRender(!lit));
            }
        });
    }

    /** True while the breathing ring is in its lit phase. */
    static boolean breathLit(double seconds) {
        // The sine has a period of BREATH_SECONDS. Since it exceeds -0.3 for a little over half
        // the cycle, the ring is lit for about 60% of each breath.
        return Math.sin(2.0 * Math.PI * seconds / BREATH_SECONDS) > BREATH_LIT_ABOVE;
    }
}
