/*
 * Sets up the client side of the mod once at startup. It points the workbench layout at the live
 * GUI height and runs a long fixed sequence of client init and register calls. It hooks a render
 * callback that draws the mod's opaque GPU batches each frame, and binds client particle providers
 * to six particle types from OukaParticles. The only per-frame work defined here is that callback;
 * everything else runs once, in the order written, and the closing log line marks that the whole
 * sequence returned.
 */
package com.ralvivio.v1;

import com.ralvivio.v1.client.CircleClientNetworking;
import com.ralvivio.v1.client.OukaClientNetworking;
import com.ralvivio.v1.client.firearm.FirearmClient;
import com.ralvivio.v1.client.heavy.HeavyAmbience;
import com.ralvivio.v1.client.hud.CircleFlashHud;
import com.ralvivio.v1.client.limitless.InfiniteVoidOverlay;
import com.ralvivio.v1.client.limitless.LimitlessHud;
import com.ralvivio.v1.client.limitless.LimitlessKeys;
import com.ralvivio.v1.client.maglev.RyuseiClient;
import com.ralvivio.v1.client.mesh.OukaMeshDraw;
import com.ralvivio.v1.client.particle.IncenseSmokeParticle;
import com.ralvivio.v1.client.particle.SawdustParticle;
import com.ralvivio.v1.client.particle.SteamParticle;
import com.ralvivio.v1.client.particle.TachyonSparkParticle;
import com.ralvivio.v1.client.particle.TipVortexParticle;
import com.ralvivio.v1.client.particle.WeldSparkParticle;
import com.ralvivio.v1.client.render.BeltItemInstancer;
import com.ralvivio.v1.client.render.BlueprintGhosts;
import com.ralvivio.v1.client.render.DomainOpeningFeel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.client.render.HollowNukeSphere;
import com.ralvivio.v1.client.render.InfiniteVoidDome;
import com.ralvivio.v1.client.render.LapseBlueWarp;
import com.ralvivio.v1.client.render.LaserBeam;
import com.ralvivio.v1.client.render.MalevolentShrineVisual;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.client.renderer.CryoThermalCoreRenderer;
import com.ralvivio.v1.client.renderer.MhdMagmaChannelRenderer;
import com.ralvivio.v1.client.renderer.OukaRenderers;
import com.ralvivio.v1.client.renderer.ThermoacousticResonatorRenderer;
import com.ralvivio.v1.client.renderer.TpvThermalCellRenderer;
import com.ralvivio.v1.client.shelter.ShelterLamps;
import com.ralvivio.v1.client.sorcery.SorceryClient;
import com.ralvivio.v1.client.sound.DroneAmbience;
import com.ralvivio.v1.client.sound.LaserHum;
import com.ralvivio.v1.client.sound.MachineAmbience;
import com.ralvivio.v1.client.sovereign.SovereignClient;
import com.ralvivio.v1.client.transceiver.TransceiverClient;
import com.ralvivio.v1.client.transceiver.TransceiverDraw;
import com.ralvivio.v1.client.washitsu.GlassFurinAmbience;
import com.ralvivio.v1.client.washitsu.SuikinkutsuAmbience;
import com.ralvivio.v1.client.washitsu.WashitsuAmbience;
import com.ralvivio.v1.client.wind.HayateClient;
import com.ralvivio.v1.client.wind.WindClient;
import com.ralvivio.v1.client.wonder.WonderClient;
import com.ralvivio.v1.client.wonder.WonderMeleeKeys;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.wonder.workbench.WorkbenchLayout;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;

import java.util.Optional;
import java.util.OptionalDouble;

/** OUKA Fabric client entry point. */
public final class OukaClient implements ClientModInitializer {
    /**
     * Fabric calls this once on the physical client, after the main entrypoints including
     * OukaMod.onInitialize, so registry fields such as those in OukaParticles are already set up
     * when they are referenced below.
     */
    @Override
    public void onInitializeClient() {
        // The workbench layout reads the current GUI-scaled window height.
        WorkbenchLayout.setHeightSource(
                () -> Minecraft.getInstance().getWindow().getGuiScaledHeight());
        OukaRenderers.init();
        OukaPipelines.init();
        OukaClientNetworking.init();
        CircleClientNetworking.init();
        CircleFlashHud.init();
        HeatHaze.init();
        LapseBlueWarp.init();
        InfiniteVoidDome.init();
        HollowNukeSphere.init();
        MalevolentShrineVisual.init();
        MachineAmbience.init();
        DroneAmbience.init();
        LaserBeam.init();
        BlueprintGhosts.init();
        BeltItemInstancer.init();
        LaserHum.init();
        WashitsuAmbience.init();
        GlassFurinAmbience.init();
        SuikinkutsuAmbience.init();
        FirearmClient.init();
        WonderClient.init();
        WindClient.init();
        HayateClient.init();
        TransceiverClient.init();
        ThermoacousticResonatorRenderer.register();
        CryoThermalCoreRenderer.register();
        TpvThermalCellRenderer.register();
        MhdMagmaChannelRenderer.register();
        // The machine meshes, transceiver bodies and belt items upload in COLLECT_SUBMITS; they are
        // opaque, so they are drawn here, before water and the other translucent terrain.
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.register(context -> {
            // The target is looked up inside the callback on every frame rather than captured
            // once, so the pass always writes to whatever the game renderer's main target is at
            // draw time.
            RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
            // The empty clear-colour and clear-depth arguments leave the terrain already drawn in
            // the target untouched. The try block closes the pass after the three draws, ending it
            // before the event handler returns.
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "ouka opaque batches", target.getColorTextureView(), Optional.empty(),
                    target.getDepthTextureView(), OptionalDouble.empty())) {
                // All three batch sets share this one pass with the same colour and depth views.
                // Another opaque batch has to be drawn inside this try block so that it is
                // submitted before the pass closes.
                OukaMeshDraw.drawAll(pass);
                TransceiverDraw.drawGpu(pass);
                BeltItemInstancer.draw(pass);
            }
        });
        SovereignClient.init();
        ShelterLamps.init();
        HeavyAmbience.init();
        RyuseiClient.init();
        SorceryClient.init();
        WonderMeleeKeys.init();
        LimitlessKeys.init();
        LimitlessHud.init();
        InfiniteVoidOverlay.init();
        DomainOpeningFeel.init();
        // Providers built with new are registered as ready instances. The constructor references
        // are factories that the registry calls later with the particle type's sprite set.
        ParticleProviderRegistry.getInstance().register(OukaParticles.INCENSE_SMOKE, new IncenseSmokeParticle.Provider());
        ParticleProviderRegistry.getInstance().register(OukaParticles.WELD_SPARK, WeldSparkParticle.Provider::new);
        ParticleProviderRegistry.getInstance().register(OukaParticles.STEAM, SteamParticle.Provider::new);
        ParticleProviderRegistry.getInstance().register(OukaParticles.TIP_VORTEX, TipVortexParticle.Provider::new);
        ParticleProviderRegistry.getInstance().register(OukaParticles.SAWDUST, new SawdustParticle.Provider());
        ParticleProviderRegistry.getInstance().register(OukaParticles.TACHYON_SPARK, TachyonSparkParticle.Provider::new);
        // Logged only after every call above has returned, since any exception thrown during setup
        // propagates out of this method first.
        OukaMod.LOGGER.info("OUKA client initialised");
    }
}
