package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.LogisticsDroneModel;
import com.ralvivio.v1.industry.drone.DroneFlight;
import com.ralvivio.v1.industry.drone.DroneRun;
import com.ralvivio.v1.industry.drone.LogisticsDroneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Poses the drone from its flight path rather than its entity position, and
 * drives the hull, landing gear, rotors, clamp and cargo bones.
 */
public class LogisticsDroneRenderer extends GeoEntityRenderer<LogisticsDroneEntity, EntityRenderState> {

    /** The frame's flight solution, carried to the rotation and pose hooks. */
    public record Flight(float dx, float dy, float dz, float heading, float tilt,
                         float rotor, boolean loaded, float sink, float clamp) {}

    public static final DataTicket<Flight> FLIGHT =
            DataTicket.create("ouka_drone_flight", Flight.class);

    /** Height taken off the flight offset when posing the model. */
    public static final float GECKOLIB_ENTITY_LIFT = 0.01F;

    public LogisticsDroneRenderer(EntityRendererProvider.Context context) {
        // The default model; subclasses can pass another one through the protected constructor.
        this(context, new LogisticsDroneModel());
    }

    protected LogisticsDroneRenderer(EntityRendererProvider.Context context,
                                     DefaultedEntityGeoModel<LogisticsDroneEntity> model) {
        super(context, model);
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(LogisticsDroneEntity drone, Void related,
                                          EntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(drone, related, state, partialTick);
        // Partial ticks are added so the flight path is sampled between ticks and moves smoothly.
        double now = (double) drone.level().getGameTime() + partialTick;
        DroneRun<Boolean> run = drone.flight();
        double[] p = run.position(now);
        double bob = run.bob(now);
        // The offsets are relative to the interpolated entity position, because the pose already
        // sits at that origin.
        state.addGeckolibData(FLIGHT, new Flight(
                (float) (p[0] - state.x), (float) (p[1] + bob - state.y), (float) (p[2] - state.z),
                (float) run.headingDegrees(now), (float) run.tiltDegrees(now),
                (float) DroneFlight.rotorDegrees(now / 20.0), drone.loaded(),
                // Sink reaches 0.8 blocks at full compression.
                (float) (run.sink(now) * 0.8), (float) run.clampOpen(now)));
    }

    @Override
    protected void applyRotations(RenderPassInfo<EntityRenderState> info, PoseStack pose,
                                  float nativeScale) {
        Flight f = info.getGeckolibData(FLIGHT);
        // Without flight data the default GeckoLib rotation is used instead.
        if (f == null) {
            super.applyRotations(info, pose, nativeScale);
            return;
        }
        // Move from the entity origin to the flight position, less the small lift.
        pose.translate(f.dx(), f.dy() - GECKOLIB_ENTITY_LIFT, f.dz());
        // Turn the model to its heading; the model faces the other way by default.
        pose.rotateDegrees(Axis.YP, f.heading() + 180f);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<EntityRenderState> info) {
        super.adjustRenderPose(info);
        Flight f = info.getGeckolibData(FLIGHT);
        if (f == null) return;
        float sink = f.sink();
        // The clamp opens from 0 to 35 degrees as clampOpen goes from 0 to 1.
        float open = (float) Math.toRadians(35.0 * f.clamp());
        float spin = (float) Math.toRadians(f.rotor());
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("chassis_hull", b -> {
                b.setRotX((float) Math.toRadians(-f.tilt()));
                // The hull drops by the sink while the landing gear rises by the same amount, so
                // the gear stays in place as the hull lowers onto it.
                b.setTranslateY(-sink);
            });
            bones.ifPresent("landing_gear_left", b -> b.setTranslateY(sink));
            bones.ifPresent("landing_gear_right", b -> b.setTranslateY(sink));
            // Diagonal rotor pairs spin in opposite directions.
            bones.ifPresent("rotor_fl", b -> b.setRotY(-spin));
            bones.ifPresent("rotor_br", b -> b.setRotY(-spin));
            bones.ifPresent("rotor_fr", b -> b.setRotY(spin));
            bones.ifPresent("rotor_bl", b -> b.setRotY(spin));
            // The clamp jaws open symmetrically.
            bones.ifPresent("clamp_left", b -> b.setRotZ(-open));
            bones.ifPresent("clamp_right", b -> b.setRotZ(open));
            // The cargo is only shown while the drone is loaded.
            bones.ifPresent("cargo", b -> b.skipRender(!f.loaded()));
        });
    }
}
