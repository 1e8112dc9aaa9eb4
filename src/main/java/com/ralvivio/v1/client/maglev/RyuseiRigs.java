package com.ralvivio.v1.client.maglev;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.maglev.cabin.CarKind;
import com.ralvivio.v1.maglev.cabin.CarLayout;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import java.io.IOException;
import java.io.Reader;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/**
 * The car rigs, one per car kind rather than per entity: every car of a kind shares one model,
 * with that car's pose fed in at draw time.
 */
public final class RyuseiRigs {
    /** Log marker for a rig that failed to load. */
    public static final String FAILED = "OUKA-RYUSEI-RIG-FAILED";

    private static final CarKind[] KINDS = CarKind.values();
    /**
     * Index k names the kind with ordinal k; draw code uses CarKind ordinals directly as indices
     * into these arrays.
     */
    private static final String[] NAMES = {"head", "passenger", "observation", "power"};

    private static final Identifier[] GEO = new Identifier[NAMES.length];
    private static final Identifier[] TEXTURE = new Identifier[NAMES.length];

    private static final @Nullable Rig[] RIGS = new Rig[NAMES.length];

    /** Bumps on every reload. */
    private static int generation;

    static {
        for (int k = 0; k < NAMES.length; k++) {
            GEO[k] = OukaMod.id("oke/ryusei_" + NAMES[k] + ".geo.json");
            TEXTURE[k] = OukaMod.id("textures/oke/ryusei_" + NAMES[k] + ".png");
        }
    }

    private RyuseiRigs() {
    }

    public static int kinds() {
        return NAMES.length;
    }

    public static @Nullable Rig rig(int kind) {
        return kind >= 0 && kind < RIGS.length ? RIGS[kind] : null;
    }

    public static Identifier texture(int kind) {
        return TEXTURE[kind];
    }

    public static int generation() {
        return generation;
    }

    /** Reloads every rig from the resource manager, then resizes the draw buffers. */
    public static void reload(ResourceManager manager) {
        int loaded = 0;
        for (int k = 0; k < NAMES.length; k++) {
            // Cleared first so a failed reload leaves that kind without a rig rather than the old
            // one.
            RIGS[k] = null;
            // Names without a matching CarKind get no rig.
            if (k >= KINDS.length) {
                continue;
            }
            try {
                RigModel model;
                try (Reader reader = manager.getResource(GEO[k])
                        .orElseThrow(() -> new IOException("not found"))
                        .openAsReader()) {
                    model = RigModel.parse(reader, GEO[k].toString());
                }
                // Rig building can throw at runtime for a missing required bone; the catch then
                // leaves this kind with no rig.
                RIGS[k] = Rig.build(model, KINDS[k]);
                loaded++;
            } catch (IOException | RuntimeException exception) {
                OukaMod.LOGGER.error("{} {}: {}", FAILED, GEO[k], exception.getMessage());
            }
        }
        // Bumped even when no rig loaded, so every reload invalidates caches keyed on the
        // generation.
        generation++;
        // Must run after all rigs are set, since the strides are the maxima over the new rigs.
        RyuseiDraw.resize();
        OukaMod.LOGGER.info("OUKA ryusei: {} of {} car rig(s) loaded", loaded, NAMES.length);
    }

    /** One kind: the model plus everything the draw needs without touching a string. */
    public static final class Rig {
        public final RigModel model;
        public final CarKind kind;
        /** Door bones, all left doors (door_l_N) first, then all right doors (door_r_N). */
        public final int[] doorBones;
        /** Side of each door bone: 1 left, 2 right. */
        public final int[] doorSides;
        /** Slide direction of each door bone: -1 for doors at positive z, +1 otherwise. */
        public final int[] doorSlides;
        public final int[] nearBones;
        public final int[] midBones;
        /** Bones at or below the "interior" bone. */
        public final boolean[] interior;
        final RigPose pose;
        final float[] composed;
        final float[] scratch;

        private Rig(RigModel model, CarKind kind) {
            this.model = model;
            this.kind = kind;
            model.requireBone("root");
            model.requireBone("shell");
            int interiorBone = model.requireBone("interior");

            int doors = CarLayout.doorCount(kind);
            // Left doors occupy indices 0 to doors-1, right doors the next doors indices. With 3
            // doors, door_r_1 is at index 4.
            doorBones = new int[doors * 2];
            doorSides = new int[doors * 2];
            doorSlides = new int[doors * 2];
            for (int side = 0; side < 2; side++) {
                for (int door = 0; door < doors; door++) {
                    int at = side * doors + door;
                    doorBones[at] = model.requireBone((side == 0 ? "door_l_" : "door_r_") + door);
                    doorSides[at] = side + 1;
                    // A door exactly at z = 0 counts as not positive and slides +1.
                    doorSlides[at] = CarLayout.doorZ(kind, door) > 0.0 ? -1 : 1;
                }
            }

            int bones = model.boneCount();
            int near = 0;
            int middle = 0;
            interior = new boolean[bones];
            for (int b = 0; b < bones; b++) {
                String name = model.boneName(b);
                // A bone is either near_ or mid_, never both; the same test order is used in both
                // passes so counts and fills match.
                if (name.startsWith("near_")) {
                    near++;
                } else if (name.startsWith("mid_")) {
                    middle++;
                }
                // Interiority follows the parent chain up to the "interior" bone.
                for (int up = b; up >= 0; up = model.boneParent(up)) {
                    if (up == interiorBone) {
                        interior[b] = true;
                        break;
                    }
                }
            }
            // Counted first and filled in a second pass, so each array is exactly sized and in
            // bone index order.
            nearBones = new int[near];
            midBones = new int[middle];
            near = 0;
            middle = 0;
            for (int b = 0; b < bones; b++) {
                String name = model.boneName(b);
                if (name.startsWith("near_")) {
                    nearBones[near++] = b;
                } else if (name.startsWith("mid_")) {
                    midBones[middle++] = b;
                }
            }

            pose = new RigPose(model);
            // Twelve floats per bone, matching a 3x4 matrix per bone.
            composed = new float[bones * 12];
            scratch = new float[bones * 12];
        }

        /** Package seam so tests can build rigs from synthetic models. */
        static Rig build(RigModel model, CarKind kind) {
            return new Rig(model, kind);
        }
    }
}
