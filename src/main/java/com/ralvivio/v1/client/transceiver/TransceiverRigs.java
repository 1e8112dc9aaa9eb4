package com.ralvivio.v1.client.transceiver;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.oke.OkeMeshGroups;
import com.ralvivio.v1.industry.transceiver.TransceiverTier;
import com.ralvivio.v1.oke.rig.RigAnimations;
import com.ralvivio.v1.oke.rig.RigClip;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/**
 * The .geo + .animation pair behind the matter transceiver, loaded from the client resources and validated
 * against the runtime's constraints.
 *
 * <p>Everything below is written inside {@link Rig}'s limits and refused outside them:</p>
 * <ul>
 *   <li>the two rings are driven purely by <em>rotation about z</em>, and neither has a rest rotation about
 *       x or y;</li>
 *   <li>the static group (frame, base, body, lens, emitter) is not animated, has no rest rotation and
 *       composes to the identity at rest.</li>
 * </ul>
 *
 * <p>A typo in either file, a bone the code no longer names, or a clip that breaks the constraints above fails
 * loudly here -- on every reload -- rather than later on screen. A failed load logs the error and leaves the
 * rig {@code null}.</p>
 */
public final class TransceiverRigs {

    public static final Identifier GEO =
        OukaMod.id("geckolib/models/block/matter_transceiver.geo.json");
    public static final Identifier ANIMATIONS =
        OukaMod.id("geckolib/animations/block/matter_transceiver.animation.json");
    public static final Identifier TEXTURE = OukaMod.id("textures/block/matter_transceiver.png");
    /**
     * The same UV layout as the texture; any texel with alpha marks the quads covering it as glowing.
     */
    public static final Identifier GLOW_TEXTURE =
        OukaMod.id("textures/block/matter_transceiver_glowmask.png");
    public static final Identifier TEXTURE_MAX = OukaMod.id("textures/block/matter_transceiver_max.png");
    public static final Identifier GLOW_TEXTURE_MAX =
        OukaMod.id("textures/block/matter_transceiver_max_glowmask.png");

    public static final String IDLE = "animation.matter_transceiver.idle";
    public static final String ACTIVE = "animation.matter_transceiver.active";

    public static final String FAILED = "OUKA-TRANSCEIVER-RIG-FAILED";

    /** Bone names of the two rings. */
    public static final String RING_OUTER = "ring_outer";
    public static final String RING_INNER = "ring_inner";

    /** Bone names per draw group: the static group first, then each ring. */
    public static final String[][] GROUPS = {
        {"matter_transceiver", "base", "body", "lens", "emitter"},
        {RING_OUTER},
        {RING_INNER},
    };

    /** The largest per-entry deviation from the identity matrix accepted for a static bone at rest. */
    static final float IDENTITY_TOLERANCE = 1.0e-6f;

    /** Sample times, in seconds, at which the ring clips are checked. */
    private static final double[] CHECK_TIMES = {0.0, 0.25, 0.5, 1.0, 1.7, 3.3, 7.9};

    private static final @Nullable Rig[] RIGS = new Rig[TransceiverTier.values().length];
    private static int generation;

    private TransceiverRigs() {}

    /**
     * This returns the NORMAL tier's rig.
     */
    public static @Nullable Rig rig() {
        return RIGS[TransceiverTier.NORMAL.ordinal()];
    }

    public static @Nullable Rig rig(TransceiverTier tier) {
        return RIGS[tier.ordinal()];
    }

    /** The texture for {@code tier}, by the block's own id. */
    public static Identifier texture(TransceiverTier tier) {
        return OukaMod.id("textures/block/" + tier.blockId() + ".png");
    }

    public static Identifier glowTexture(TransceiverTier tier) {
        return OukaMod.id("textures/block/" + tier.blockId() + "_glowmask.png");
    }

    /** The geometry, by tier; every tier shares the same model. */
    public static Identifier geoFor(TransceiverTier tier) {
        return GEO;
    }

    /** Incremented on every reload, so per-render caches notice when the rig objects they hold have been swapped. */
    public static int generation() {
        return generation;
    }

    /** Load, validate and store the rigs of every tier.
     * An absent file is indistinguishable from a malformed one here: both leave the rig null and both are logged. */
    public static void reload(ResourceManager manager) {
        int loaded = 0;
        for (TransceiverTier tier : TransceiverTier.values()) {
            // Every tier loads the same geometry and animations; only the texture and glow mask
            // differ per tier. One tier failing leaves just that slot null.
            RIGS[tier.ordinal()] = load(manager, GEO, texture(tier), glowTexture(tier));
            loaded += RIGS[tier.ordinal()] == null ? 0 : 1;
        }
        // The draw side is told before the generation moves, and only after every slot has been
        // rewritten, so nothing sees a mix of old and new rigs.
        TransceiverDraw.rigChanged();
        // This bumps even when every load failed, because the held rigs were still replaced, here
        // by null.
        generation++;
        OukaMod.LOGGER.info("OUKA transceiver: {} rig(s) loaded", loaded);
    }

    private static @Nullable Rig load(ResourceManager manager,
            Identifier geo, Identifier texture, Identifier glow) {
        try {
            RigModel model;
            try (Reader reader = manager.getResource(geo)
                    .orElseThrow(() -> new IOException("not found")).openAsReader()) {
                model = RigModel.parse(reader, geo.toString());
            }
            RigAnimations animations;
            try (Reader reader = manager.getResource(ANIMATIONS)
                    .orElseThrow(() -> new IOException("not found")).openAsReader()) {
                animations = RigAnimations.parse(reader, ANIMATIONS.toString());
            }
            // A missing or unreadable glow mask does not fail the rig; Rig.build then marks every
            // quad as glowing.
            return Rig.build(model, animations, readGlowQuads(manager, model, glow));
        } catch (IOException | RuntimeException exception) {
            OukaMod.LOGGER.error("{} {}: {}", FAILED, geo, exception.getMessage());
            return null;
        }
    }

    /** Read the glow mask and turn it into the per-quad flags; {@code null} -- with a warning -- when it cannot be. */
    private static boolean @Nullable [] readGlowQuads(ResourceManager manager,
            RigModel model, Identifier glow) {
        try {
            try (InputStream in = manager.getResource(glow)
                    .orElseThrow(() -> new IOException("not found")).open()) {
                BufferedImage image = ImageIO.read(in);
                // ImageIO.read returns null rather than throwing when no reader recognises the
                // format.
                if (image == null) {
                    throw new IOException("not an image");
                }
                return glowQuads(model, image);
            }
        } catch (IOException | RuntimeException exception) {
            OukaMod.LOGGER.warn(
                    "OUKA transceiver: the glow mask {} could not be read ({}); every quad will"
                    + " be offered to the glow layer", glow, exception.getMessage());
            return null;
        }
    }

    /**
     * Which quads the glow mask lights: per axis, the quad's UV bounds are scaled to pixels, the lower bound
     * floored and the upper bound ceiled (each nudged inward slightly so a face lying exactly on a texel
     * boundary does not claim the next texel), and a quad is lit when any texel in that box has alpha.
     * Texels outside the image are ignored.
     */
    public static boolean[] glowQuads(RigModel model, BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        boolean[] out = new boolean[model.quadCount()];
        for (int q = 0; q < out.length; q++) {
            float minU = Float.MAX_VALUE;
            float maxU = -Float.MAX_VALUE;
            float minV = Float.MAX_VALUE;
            float maxV = -Float.MAX_VALUE;
            for (int k = 0; k < 4; k++) {
                // Each quad owns four consecutive vertices, so vertex indices run q*4 to q*4+3.
                float u = model.vertexUv(q * 4 + k, 0);
                float v = model.vertexUv(q * 4 + k, 1);
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
            }
            // Both edges are nudged inward by 1e-4 of a pixel and clamped to [0, width]. With
            // width 64 and a face spanning u 0.25 to 0.5, this gives x0 = floor(16.0001) = 16 and
            // x1 = ceil(31.9999) = 32, so texels 16..31 are covered and texel 32 is not.
            int x0 = Math.clamp((long) Math.floor(minU * width + 1.0e-4), 0, width);
            int x1 = Math.clamp((long) Math.ceil(maxU * width - 1.0e-4), 0, width);
            int y0 = Math.clamp((long) Math.floor(minV * height + 1.0e-4), 0, height);
            int y1 = Math.clamp((long) Math.ceil(maxV * height - 1.0e-4), 0, height);
            boolean lit = false;
            // An empty box, where x0 == x1 or y0 == y1 (zero-width UVs or UVs wholly outside the
            // image), checks no texels and leaves the quad unlit.
            for (int y = y0; y < y1 && !lit; y++) {
                for (int x = x0; x < x1; x++) {
                    // Only the alpha byte is tested, so a fully transparent texel of any colour
                    // never lights the quad.
                    if ((image.getRGB(x, y) >>> 24) != 0) {
                        lit = true;
                        break;
                    }
                }
            }
            out[q] = lit;
        }
        return out;
    }

    /**
     * One validated rig. Instances are immutable and shared.
     */
    public static final class Rig {
        public final RigModel model;
        /** {@code animation.matter_transceiver.idle}. */
        public final RigClip idle;
        /** {@code animation.matter_transceiver.active}. */
        public final RigClip active;
        /** The outer ring's bone. */
        public final int ringOuter;
        /** The inner ring's bone. */
        public final int ringInner;
        /** The bones of each draw group ({@link #GROUPS}). */
        public final int[][] groupBones;
        /** The baked per-group quad ranges. */
        public final OkeMeshGroups.Group[] groups;
        /** Which quads the glow layer carries; every quad when the mask was unreadable. */
        public final boolean[] glowQuad;

        private Rig(RigModel model, RigClip idle, RigClip active,
                int ringOuter, int ringInner,
                int[][] groupBones, OkeMeshGroups.Group[] groups, boolean[] glowQuad) {
            this.model = model;
            this.idle = idle;
            this.active = active;
            this.ringOuter = ringOuter;
            this.ringInner = ringInner;
            this.groupBones = groupBones;
            this.groups = groups;
            this.glowQuad = glowQuad;
        }

        public static Rig build(RigModel model, RigAnimations animations, boolean @Nullable [] glowQuad) {
            int[][] groupBones = new int[GROUPS.length][];
            for (int g = 0; g < GROUPS.length; g++) {
                groupBones[g] = new int[GROUPS[g].length];
                for (int i = 0; i < GROUPS[g].length; i++) {
                    // requireBone throws on an unknown name, so a renamed bone fails the load
                    // instead of drawing a group that is silently empty.
                    groupBones[g][i] = model.requireBone(GROUPS[g][i]);
                }
            }
            OkeMeshGroups.Group[] groups = OkeMeshGroups.build(model, groupBones);

            RigClip idle = RigClip.bind(model, animations.require(IDLE));
            RigClip active = RigClip.bind(model, animations.require(ACTIVE));
            int outer = model.requireBone(RING_OUTER);
            int inner = model.requireBone(RING_INNER);

            // Group 0 is the static group, as fixed by the order of GROUPS.
            requireStaticGroup(model, groupBones[0], idle, active);
            requireRotationZOnly(model, outer, idle, active);
            requireRotationZOnly(model, inner, idle, active);
            boolean[] glow;
            if (glowQuad == null) {
                glow = new boolean[model.quadCount()];
                Arrays.fill(glow, true);
            } else {
                // A mask read for a different model would misalign flag and quad, so a length
                // mismatch is refused.
                if (glowQuad.length != model.quadCount()) {
                    throw new IllegalArgumentException(model.source() + " has " + model.quadCount()
                            + " quads, but the glow table has " + glowQuad.length);
                }
                // The table is cloned so that a later write to the caller's array cannot change a
                // shared Rig.
                glow = glowQuad.clone();
            }
            return new Rig(model, idle, active, outer, inner, groupBones, groups, glow);
        }

        /**
         * The drawable-by-the-frame-alone rule, per bone, against the file's <em>rest</em> composition rather
         * than a baked constant. A bone that is animated (or has an animated ancestor), has a rest rotation,
         * or does not compose to the identity at rest is refused.
         */
        private static void requireStaticGroup(RigModel model, int[] bindingBones,
                RigClip idle, RigClip active) {
            float[] rest = new float[model.boneCount() * 12];
            model.compose(new RigPose(model), rest, 0);
            for (int bindingBone : bindingBones) {
                // The walk climbs to the root, which has parent below 0. An animated ancestor
                // moves its child too, so the whole chain must be unanimated.
                for (int bone = bindingBone; bone >= 0; bone = model.boneParent(bone)) {
                    if (idle.animates(bone) || active.animates(bone)) {
                        throw new IllegalArgumentException(model.source() + ": the static bone '"
                                + model.boneName(bindingBone) + "' (or its ancestor '"
                                + model.boneName(bone) + "') is animated, so it cannot be drawn with the frame alone");
                    }
                }
                for (int axis = 0; axis < 3; axis++) {
                    if (model.boneRestRotation(bindingBone, axis) != 0.0f) {
                        throw new IllegalArgumentException(model.source() + ": the static bone '"
                                + model.boneName(bindingBone) + "' has a rest rotation");
                    }
                }
                for (int i = 0; i < 12; i++) {
                    // The rest matrix is 12 floats per bone, and entries 0, 5 and 10 are the
                    // diagonal of its 3x3 part. All other entries, including translation, must be
                    // zero.
                    float expected = i == 0 || i == 5 || i == 10 ? 1.0f : 0.0f;
                    if (Math.abs(rest[bindingBone * 12 + i] - expected) > IDENTITY_TOLERANCE) {
                        throw new IllegalArgumentException(model.source() + ": the static bone '"
                                + model.boneName(bindingBone)
                                + "' does not compose to the identity matrix (entry " + i + ")");
                    }
                }
            }
        }

        /**
         * The ring's contract, per bone: the clips may animate only its rotation about z. A clip that moves
         * or scales the ring is refused, as is any rotation about x or y at the checked sample times, and
         * any rest rotation about x or y.
         */
        private static void requireRotationZOnly(RigModel model, int bone, RigClip idle, RigClip active) {
            RigPose pose = new RigPose(model);
            for (RigClip clip : new RigClip[] {idle, active}) {
                // Channels 1 and 2 are checked here; rotation, channel 0, is left to the sampled
                // check below.
                if (clip.animates(bone, 1) || clip.animates(bone, 2)) {
                    throw new IllegalArgumentException(model.source() + ": clip '" + clip.name()
                            + "' moves or scales the ring '" + model.boneName(bone)
                            + "'; only its rotation about z may be animated");
                }
                // Rotation is only sampled at CHECK_TIMES, so x/y rotation that is nonzero only
                // between those instants is not caught.
                for (double seconds : CHECK_TIMES) {
                    clip.sample(seconds, pose);
                    if (pose.rotX(bone) != 0.0f || pose.rotY(bone) != 0.0f) {
                        throw new IllegalArgumentException(model.source() + ": clip '" + clip.name()
                                + "' rotates the ring '" + model.boneName(bone)
                                + "' about x or y at " + seconds + " s");
                    }
                }
            }
            // Axes 0 and 1 are x and y. A rest rotation about z is allowed for a ring.
            for (int axis = 0; axis < 2; axis++) {
                if (model.boneRestRotation(bone, axis) != 0.0f) {
                    throw new IllegalArgumentException(model.source() + ": the ring '" + model.boneName(bone)
                            + "' has a rest rotation about x or y");
                }
            }
        }
    }
}
