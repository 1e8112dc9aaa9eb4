/*
 * Loads the turbine model from GEO on each client resource reload, resolves the named bones and
 * locators the renderer needs into a Rig, and publishes it along with a generation counter. An IO
 * or runtime failure while reading, parsing or resolving leaves no rig and logs FAILED. Either
 * way, HayateDraw.resize receives the result and the generation advances, which makes HayateDraw
 * re-check its buffers on its next collect.
 */
package com.ralvivio.v1.client.wind;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import java.io.IOException;
import java.io.Reader;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/**
 * Owns the loaded turbine rig.
 */
public final class HayateRigs {

    public static final Identifier GEO =
            OukaMod.id("oke/wind_turbine_hayate.geo.json");
    public static final Identifier TEXTURE =
            OukaMod.id("textures/oke/wind_turbine_hayate.png");

    /** The emissive mask. */
    public static final Identifier GLOW =
            OukaMod.id("textures/oke/wind_turbine_hayate_glow.png");

    /** Log marker for a failed rig load. */
    public static final String FAILED = "OUKA-HAYATE-RIG-FAILED";

    /** Nothing until {@link #reload} has run; the renderer then draws nothing. */
    private static @Nullable Rig rig;
    /**
     * Incremented on every reload, including failed ones.
     */
    private static int generation;

    private HayateRigs() {
    }

    public static @Nullable Rig rig() {
        return rig;
    }

    public static int generation() {
        return generation;
    }

    /** Replaces the rig wholesale; a failed load leaves none. */
    public static void reload(ResourceManager manager) {
        // Cleared first, so a failed load cannot leave the previous rig in place.
        rig = null;
        try {
            RigModel model;
            // A missing resource becomes an IOException, and try-with-resources closes the reader
            // even if parsing throws.
            try (Reader reader = manager.getResource(GEO)
                    .orElseThrow(() -> new IOException("not found")).openAsReader()) {
                model = RigModel.parse(reader, GEO.toString());
            }
            // Can throw IllegalArgumentException for a missing locator, which the RuntimeException
            // branch catches.
            rig = new Rig(model);
        } catch (IOException | RuntimeException exception) {
            OukaMod.LOGGER.error(FAILED + " {}: {}", GEO, exception.getMessage());
        }
        // The draw buffers are resized to follow the rig.
        HayateDraw.resize(rig);
        // Bumped after resize, so a collect that sees the new generation finds arrays already
        // sized for this rig.
        generation++;
        OukaMod.LOGGER.info("OUKA hayate: {} turbine rig(s) loaded", rig == null ? 0 : 1);
    }

    /** One loaded model and the bone and locator indices resolved from it. Built once
     *  per reload. */
    public static final class Rig {

        public final RigModel model;

        public final int nacelle;
        public final int rotor;
        /**
         * Indices of bones mount_0 to mount_2; the constructor requires each of them to exist.
         */
        public final int[] mount = new int[3];
        public final int[] blade = new int[3];

        /** Hidden from LOD 1 on. */
        public final int[] nearBones;

        /** Hidden from LOD 2 on. */
        public final int[] midBones;

        /**
         * Locator index of hub, also required to exist.
         */
        public final int hub;
        /** Locator index of {@code tip_i}. */
        public final int[] tip = new int[3];

        /**
         * One pose and two matrix buffers per rig, reused in turn for every turbine drawn.
         */
        final RigPose pose;
        final float[] composed;
        final float[] scratch;

        Rig(RigModel model) {
            this.model = model;
            nacelle = model.requireBone("nacelle");
            rotor = model.requireBone("rotor");
            hub = requireLocator(model, "hub");
            for (int k = 0; k < 3; k++) {
                mount[k] = model.requireBone("mount_" + k);
                blade[k] = model.requireBone("blade_" + k);
                tip[k] = requireLocator(model, "tip_" + k);
            }
            int bones = model.boneCount();
            int near = 0;
            int middle = 0;
            // The first pass counts and the second fills, so both arrays have exact lengths. A
            // name starting with near_ is never also added to midBones.
            for (int b = 0; b < bones; b++) {
                String name = model.boneName(b);
                if (name.startsWith("near_")) near++;
                else if (name.startsWith("mid_")) middle++;
            }
            nearBones = new int[near];
            midBones = new int[middle];
            near = 0;
            middle = 0;
            for (int b = 0; b < bones; b++) {
                String name = model.boneName(b);
                if (name.startsWith("near_")) nearBones[near++] = b;
                else if (name.startsWith("mid_")) midBones[middle++] = b;
            }
            pose = new RigPose(model);
            // 12 floats per bone, one 3x4 matrix each.
            composed = new float[bones * 12];
            scratch = new float[bones * 12];
        }

        private static int requireLocator(RigModel model, String name) {
            int index = model.locatorIndex(name);
            // A negative index means the model has no locator of that name.
            if (index < 0) {
                throw new IllegalArgumentException(
                        model.source() + " has no locator named '" + name + "'");
            }
            return index;
        }
    }
}
