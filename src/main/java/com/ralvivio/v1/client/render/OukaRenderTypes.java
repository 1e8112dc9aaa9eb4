/*
 * Builds every RenderType that the mod's shader visuals draw with, during class initialisation,
 * and exposes each one as a constant. Each type pairs a render pipeline with its OIT counterpart
 * and binds at most one texture, under the sampler name that pipeline reads. Most types come from
 * the OukaPipelines pairs; one is built on vanilla pipelines. The small helpers (glow, shade,
 * sunGlow, sunPhoto) differ only in their name prefix, their pipeline pair and whether they
 * request sorting on upload. Field initialisers and static blocks run in source order, so the
 * texture identifiers and the photosphere frame array must be set before the code that builds
 * types from them.
 */
package com.ralvivio.v1.client.render;

import com.ralvivio.v1.OukaMod;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/**
 * The RenderType singletons for the Ouka shader visuals, created once in
 * static init.
 *
 * <p>Every type carries an order-independent-transparency pipeline variant
 * alongside its regular pipeline.
 */
public final class OukaRenderTypes {
    /**
     * These are declared above the glow and shade fields so that they already hold values when
     * those initialisers call glow and shade.
     */
    public static final Identifier RING = OukaMod.id("textures/entity/circle/ring.png");
    public static final Identifier CORE = OukaMod.id("textures/entity/circle/core.png");
    public static final Identifier HALO = OukaMod.id("textures/entity/circle/halo.png");
    public static final Identifier SHOCKWAVE = OukaMod.id("textures/entity/circle/shockwave.png");

    /**
     * Ring, core, halo and shockwave each get a glow type, but only ring and core get a shade type
     * as well.
     */
    public static final RenderType RING_GLOW = glow("ring", RING);
    public static final RenderType CORE_GLOW = glow("core", CORE);
    public static final RenderType HALO_GLOW = glow("halo", HALO);
    public static final RenderType SHOCKWAVE_GLOW = glow("shockwave", SHOCKWAVE);
    public static final RenderType RING_SHADE = shade("ring", RING);
    public static final RenderType CORE_SHADE = shade("core", CORE);

    /**
     * One photosphere texture per animation frame. Each frame is a separate
     * texture, so each gets its own RenderType.
     */
    public static final Identifier[] SUN_PHOTO_FRAMES = new Identifier[8];
    public static final Identifier SUN_CORONA = OukaMod.id("textures/entity/sun/sun_corona.png");

    static {
        // Fills the eight frame identifiers, sun_photosphere_0 to sun_photosphere_7. This block
        // must stay above the later static block, which reads SUN_PHOTO_FRAMES and would otherwise
        // see null entries.
        for (int i = 0; i < SUN_PHOTO_FRAMES.length; i++) {
            SUN_PHOTO_FRAMES[i] = OukaMod.id("textures/entity/sun/sun_photosphere_" + i + ".png");
        }
    }

    /**
     * This is declared before the second static block, so SUN_PROMINENCE_GLOW is built from an
     * identifier that is already set.
     */
    public static final Identifier SUN_PROMINENCE = OukaMod.id("textures/entity/sun/sun_prominence.png");

    /**
     * These are assigned only in the static block below. Because they are final, each one must be
     * assigned exactly once there, or the class does not compile.
     */
    public static final RenderType[] SUN_PHOTO_GLOW;
    public static final RenderType SUN_CORONA_GLOW;
    public static final RenderType SUN_HALO_GLOW;
    public static final RenderType SUN_STREAMER_GLOW;
    public static final RenderType SUN_GLARE_GLOW;
    public static final RenderType SUN_CONDUIT_GLOW;
    public static final RenderType SUN_PROMINENCE_GLOW;

    public static final RenderType SHELTER_FIELD;
    public static final RenderType TESLA_ARC;
    public static final RenderType TRANSCEIVER_BEAM;
    public static final RenderType SMES_HOLO;
    public static final RenderType SMES_GLASS;
    public static final RenderType MOLTEN_METAL;
    public static final RenderType CHERENKOV;
    public static final RenderType CULTURE;
    public static final RenderType POOL_WATER;
    public static final RenderType SUNBEAM;
    public static final RenderType BLUEPRINT_GHOST;
    public static final RenderType CRYO_FLUID;
    public static final RenderType HOLLOW_PURPLE;

    // Regular and additive variants of the nuke data and crown passes, each with
    // its own pipeline; the data passes sample the NukeData texture.
    public static final RenderType HOLLOW_NUKE_DATA;
    public static final RenderType HOLLOW_NUKE_DATA_ADD;
    public static final RenderType HOLLOW_NUKE_CROWN;
    public static final RenderType HOLLOW_NUKE_CROWN_ADD;

    /**
     * Same shape as glow, but on the SUN_PHOTO pipeline pair. The name suffix keeps each frame's
     * type distinct: sunPhoto("disc_3", frame 3) yields "ouka_sun_photo_disc_3", which samples
     * sun_photosphere_3.png.
     */
    private static RenderType sunPhoto(String name, Identifier texture) {
        return RenderType.create("ouka_sun_photo_" + name, RenderSetup.builder(OukaPipelines.SUN_PHOTO)
                .withTexture("Sampler0", texture).setOitPipelines(OukaPipelines.SUN_PHOTO_OIT).createRenderSetup());
    }

    /**
     * Uses the same CIRCLE_GLOW pipeline pair as glow, and only the ouka_sun_glow_ prefix differs.
     * Because of that prefix, sunGlow("halo") and glow("halo") still get distinct type names.
     */
    private static RenderType sunGlow(String name, Identifier texture) {
        return RenderType.create("ouka_sun_glow_" + name, RenderSetup.builder(OukaPipelines.CIRCLE_GLOW)
                .withTexture("Sampler0", texture).setOitPipelines(OukaPipelines.CIRCLE_GLOW_OIT).createRenderSetup());
    }

    static {
        // The array length follows SUN_PHOTO_FRAMES, so index i of SUN_PHOTO_GLOW always renders
        // frame i.
        SUN_PHOTO_GLOW = new RenderType[SUN_PHOTO_FRAMES.length];
        for (int i = 0; i < SUN_PHOTO_GLOW.length; i++) {
            SUN_PHOTO_GLOW[i] = sunPhoto("disc_" + i, SUN_PHOTO_FRAMES[i]);
        }
        SUN_CORONA_GLOW = sunGlow("corona", SUN_CORONA);
        SUN_HALO_GLOW = sunGlow("halo", OukaMod.id("textures/entity/sun/sun_halo.png"));
        // Streamers use their own STREAMER pipeline pair rather than the circle glow pair, so this
        // type is built inline instead of through sunGlow.
        SUN_STREAMER_GLOW = RenderType.create("ouka_sun_glow_streamers", RenderSetup.builder(OukaPipelines.STREAMER)
                .withTexture("Sampler0", OukaMod.id("textures/entity/sun/sun_streamers.png"))
                .setOitPipelines(OukaPipelines.STREAMER_OIT).createRenderSetup());
        SUN_GLARE_GLOW = sunGlow("glare", OukaMod.id("textures/entity/sun/sun_glare.png"));
        SUN_CONDUIT_GLOW = sunGlow("conduit", OukaMod.id("textures/entity/sun/sun_conduit.png"));
        SUN_PROMINENCE_GLOW = sunGlow("prominence", SUN_PROMINENCE);

        // The machine effects from here through BLUEPRINT_GHOST all bind the core circle texture
        // as Sampler0. SMES_GLASS, CULTURE, POOL_WATER and BLUEPRINT_GHOST also request
        // sortOnUpload.
        SHELTER_FIELD = RenderType.create("ouka_shelter_field", RenderSetup.builder(OukaPipelines.SHELTER_FIELD)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.SHELTER_FIELD_OIT).createRenderSetup());
        TESLA_ARC = RenderType.create("ouka_tesla_arc", RenderSetup.builder(OukaPipelines.TESLA_ARC)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.TESLA_ARC_OIT).createRenderSetup());
        TRANSCEIVER_BEAM = RenderType.create("ouka_transceiver_beam", RenderSetup.builder(OukaPipelines.TRANSCEIVER_BEAM)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.TRANSCEIVER_BEAM_OIT).createRenderSetup());
        SMES_HOLO = RenderType.create("ouka_smes_holo", RenderSetup.builder(OukaPipelines.SMES_HOLO)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.SMES_HOLO_OIT).createRenderSetup());
        SMES_GLASS = RenderType.create("ouka_smes_glass", RenderSetup.builder(OukaPipelines.SMES_GLASS)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.SMES_GLASS_OIT).sortOnUpload().createRenderSetup());
        MOLTEN_METAL = RenderType.create("ouka_molten_metal", RenderSetup.builder(OukaPipelines.MOLTEN_METAL)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.MOLTEN_METAL_OIT).createRenderSetup());
        CHERENKOV = RenderType.create("ouka_cherenkov", RenderSetup.builder(OukaPipelines.CHERENKOV)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.CHERENKOV_OIT).createRenderSetup());
        CULTURE = RenderType.create("ouka_culture", RenderSetup.builder(OukaPipelines.CULTURE)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.CULTURE_OIT).sortOnUpload().createRenderSetup());
        POOL_WATER = RenderType.create("ouka_pool_water", RenderSetup.builder(OukaPipelines.POOL_WATER)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.POOL_WATER_OIT).sortOnUpload().createRenderSetup());
        SUNBEAM = RenderType.create("ouka_sunbeam", RenderSetup.builder(OukaPipelines.SUNBEAM)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.SUNBEAM_OIT).createRenderSetup());
        BLUEPRINT_GHOST = RenderType.create("ouka_blueprint_ghost", RenderSetup.builder(OukaPipelines.BLUEPRINT_GHOST)
                .withTexture("Sampler0", CORE).setOitPipelines(OukaPipelines.BLUEPRINT_GHOST_OIT).sortOnUpload().createRenderSetup());
        // This is the only type built on vanilla pipelines. It samples the block atlas and turns
        // on the lightmap and overlay, which none of the custom types do.
        CRYO_FLUID = RenderType.create("ouka_cryo_fluid", RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT)
                .setOitPipelines(RenderPipelines.OIT_ENTITY).withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS)
                .useLightmap().useOverlay().sortOnUpload().createRenderSetup());
        // No texture is bound for this type, and none is bound for the two crown types either.
        HOLLOW_PURPLE = RenderType.create("ouka_hollow_purple", RenderSetup.builder(OukaPipelines.HOLLOW_PURPLE)
                .setOitPipelines(OukaPipelines.HOLLOW_PURPLE_OIT).createRenderSetup());
        // Binds the NukeData texture under its own sampler name instead of Sampler0, and both data
        // variants share that texture.
        HOLLOW_NUKE_DATA = RenderType.create("ouka_hollow_nuke_data", RenderSetup.builder(OukaPipelines.HOLLOW_NUKE_DATA)
                .withTexture("NukeData", NukeDataTexture.ID).setOitPipelines(OukaPipelines.HOLLOW_NUKE_DATA_OIT).createRenderSetup());
        HOLLOW_NUKE_DATA_ADD = RenderType.create("ouka_hollow_nuke_data_add", RenderSetup.builder(OukaPipelines.HOLLOW_NUKE_DATA_ADD)
                .withTexture("NukeData", NukeDataTexture.ID).setOitPipelines(OukaPipelines.HOLLOW_NUKE_DATA_ADD_OIT).createRenderSetup());
        HOLLOW_NUKE_CROWN = RenderType.create("ouka_hollow_nuke_crown", RenderSetup.builder(OukaPipelines.HOLLOW_NUKE_CROWN)
                .setOitPipelines(OukaPipelines.HOLLOW_NUKE_CROWN_OIT).createRenderSetup());
        HOLLOW_NUKE_CROWN_ADD = RenderType.create("ouka_hollow_nuke_crown_add", RenderSetup.builder(OukaPipelines.HOLLOW_NUKE_CROWN_ADD)
                .setOitPipelines(OukaPipelines.HOLLOW_NUKE_CROWN_ADD_OIT).createRenderSetup());
    }

    /**
     * The private constructor blocks instantiation, since the class only holds constants.
     */
    private OukaRenderTypes() {
    }

    private static RenderType glow(String name, Identifier texture) {
        return RenderType.create("ouka_circle_glow_" + name, RenderSetup.builder(OukaPipelines.CIRCLE_GLOW)
                .withTexture("Sampler0", texture).setOitPipelines(OukaPipelines.CIRCLE_GLOW_OIT).createRenderSetup());
    }

    /**
     * Unlike glow, shade types request sortOnUpload and use the CIRCLE_SHADE pipeline pair.
     */
    private static RenderType shade(String name, Identifier texture) {
        return RenderType.create("ouka_circle_shade_" + name, RenderSetup.builder(OukaPipelines.CIRCLE_SHADE)
                .withTexture("Sampler0", texture).setOitPipelines(OukaPipelines.CIRCLE_SHADE_OIT).sortOnUpload().createRenderSetup());
    }
}
