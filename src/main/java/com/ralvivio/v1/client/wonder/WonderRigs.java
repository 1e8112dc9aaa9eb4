package com.ralvivio.v1.client.wonder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.oke.rig.RigAnimation;
import com.ralvivio.v1.oke.rig.RigAnimations;
import com.ralvivio.v1.oke.rig.RigClip;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.wonder.WonderRoster;

import java.io.IOException;
import java.io.Reader;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/**
 * The loaded Wonder gun rigs, one per roster gun.
 *
 * <p>A rig is absent unless every file loads and parses: the model, the LOD model,
 * the animations and the display placement. A gun whose files are missing or broken
 * is logged and left without a rig.</p>
 */
public final class WonderRigs {

    /** The tag on rig loading failures in the log. */
    public static final String FAILED = "OUKA-WONDER-RIG-FAILED";

    /**
     * One loaded rig, parsed and bound. {@code model} is the geometry the renderer
     * draws and {@code lod} its low-detail variant; {@code staticIdle} is the rest clip;
     * {@code placement} is the display placement; {@code texture} and
     * {@code lodTexture} are the textures for {@link #model} and {@link #lod}.
     */
    public record Rig(WonderRoster gun, RigModel model, RigModel lod, RigAnimations animations,
                      Identifier texture, Identifier lodTexture, RigClip staticIdle,
                      @Nullable RigClip draw, @Nullable RigClip shoot,
                      Placement placement, Map<String, RigClip> clips) {
        /** The bound clip with the given name, or {@code null}. */
        public @Nullable RigClip clip(String name) {
            return clips.get(name);
        }
        boolean hasClipNamed(String name) {
            return clips.containsKey(name);
        }
    }

    /**
     * The display placement: the view, fixed, ground and third-person matrices
     * (each may be {@code null}), the uniform scales, and the iron-sights zoom.
     */
    public record Placement(float @Nullable [] idleView, float @Nullable [] ironView,
                            float @Nullable [] fixed, float @Nullable [] ground,
                            float @Nullable [] thirdHand,
                            float fixedScale, float groundScale, float thirdScale,
                            float ironZoom) {
    }

    /** The loaded rigs by gun, replaced wholesale on every reload. */
    private static final Map<WonderRoster, Rig> RIGS = new EnumMap<>(WonderRoster.class);

    /** Bumped on every reload. */
    private static int generation;

    private WonderRigs() {
    }

    /** The rig for a gun that has one loaded, or {@code null}. */
    public static @Nullable Rig rig(@Nullable WonderRoster gun) {
        return gun == null ? null : RIGS.get(gun);
    }

    public static int loaded() {
        return RIGS.size();
    }

    /** The rig generation: bumps on each reload. */
    public static int generation() {
        return generation;
    }

    /** Loads every roster gun's rig files and rebinds. A gun whose files are absent
     *  or broken is left without a rig. */
    public static void reload(ResourceManager manager) {
        // Clearing first means a gun that fails on this reload has no rig, not a stale one from
        // the previous load.
        RIGS.clear();
        for (WonderRoster gun : WonderRoster.values()) {
            String code = gun.codename();
            String file = "oke/wonder_" + code + ".geo.json";
            // file is reassigned before each read, so the error log names the file that was being
            // read when the failure happened.
            try {
                RigModel model = read(manager, file, RigModel::parse);
                file = "oke/wonder_" + code + ".lod.geo.json";
                RigModel lod = read(manager, file, RigModel::parse);
                file = "oke/wonder_" + code + ".anim.json";
                RigAnimations animations = read(manager, file, RigAnimations::parse);
                // static_idle is mandatory; if it is missing or fails to bind, the whole rig is
                // dropped.
                RigClip staticIdle = RigClip.bind(model, animations.require("static_idle"));
                // require is called only after find reports the clip exists, so a missing draw or
                // shoot leaves null without failing the rig.
                RigClip draw = animations.find("draw") == null ? null : RigClip.bind(model, animations.require("draw"));
                RigClip shoot = animations.find("shoot") == null ? null : RigClip.bind(model, animations.require("shoot"));
                file = "oke/wonder_" + code + ".display.json";
                Placement placement = read(manager, file, WonderRigs::parsePlacement);
                // Every animation is bound by name; a clip that fails to bind is dropped,
                // not the rig.
                Map<String, RigClip> clips = new HashMap<>();
                for (RigAnimation animation : animations.all()) {
                    try {
                        clips.put(animation.name(), RigClip.bind(model, animation));
                    } catch (RuntimeException clipFailure) {
                        // By now file is the display path, so a clip failure logs the display file
                        // name, not the animation file.
                        OukaMod.LOGGER.warn("{} {} clip {}: {}", FAILED, file, animation.name(), clipFailure.getMessage());
                    }
                }
                RIGS.put(gun, new Rig(gun, model, lod, animations,
                        OukaMod.id("textures/wonder/" + code + "/uv.png"),
                        OukaMod.id("textures/wonder/" + code + "/lod.png"), staticIdle, draw, shoot, placement,
                        Map.copyOf(clips)));
            } catch (IOException | RuntimeException failure) {
                // Any IOException or RuntimeException, including an absent resource or bad JSON,
                // drops only this gun; the loop carries on.
                OukaMod.LOGGER.error("{} {}: {}", FAILED, OukaMod.id(file), failure.getMessage());
            }
        }
        // Bumped even when every gun fails, so holders of cached rig data can tell that a reload
        // took place.
        generation++;
        OukaMod.LOGGER.info("OUKA Wonder: {} gun rig(s) loaded of {}", RIGS.size(), WonderRoster.values().length);
    }

    private static <T> T read(ResourceManager manager, String path, Parser<T> parser) throws IOException {
        Identifier id = OukaMod.id(path);
        try (Reader reader = manager.getResource(id)
                .orElseThrow(() -> new IOException("not found")).openAsReader()) {
            return parser.parse(reader, id.toString());
        }
    }

    private interface Parser<T> {
        T parse(Reader reader, String source);
    }

    /** Reads the placement matrices, the uniform scales and the iron-sights zoom. */
    static Placement parsePlacement(Reader reader, String source) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        JsonObject placement = root.getAsJsonObject("placement");
        JsonObject scale = root.getAsJsonObject("transform").getAsJsonObject("scale");
        return new Placement(
                matrix(placement, "idle_view", source),
                matrix(placement, "iron_view", source),
                matrix(placement, "fixed", source),
                matrix(placement, "ground", source),
                matrix(placement, "thirdperson_hand", source),
                uniform(scale, "fixed", source),
                uniform(scale, "ground", source),
                uniform(scale, "thirdperson", source),
                ironZoom(root));
    }

    /** The iron-sights zoom from {@code iron_zoom}; 1 when the field is absent or null. */
    private static float ironZoom(JsonObject root) {
        JsonElement zoom = root.get("iron_zoom");
        // A present non-numeric value makes getAsFloat throw, which drops the rig.
        return zoom == null || zoom.isJsonNull() ? 1f : zoom.getAsFloat();
    }

    /** A 16-number matrix field, {@code null} when absent or null. */
    private static float @Nullable [] matrix(JsonObject placement, String key, String source) {
        JsonElement node = placement.get(key);
        if (node == null || node.isJsonNull()) {
            return null;
        }
        JsonArray values = node.getAsJsonArray();
        // Exactly 16 numbers for a 4x4 matrix; any other count rejects the whole display file and
        // so the rig.
        if (values.size() != 16) {
            throw new IllegalArgumentException(source + " placement " + key + " must have "
                    + 16 + " numbers, not " + values.size());
        }
        float[] matrix = new float[16];
        for (int i = 0; i < 16; i++) {
            matrix[i] = values.get(i).getAsFloat();
        }
        return matrix;
    }

    /** A uniform scale triple collapsed to its factor; a non-uniform triple is rejected. */
    private static float uniform(JsonObject scale, String key, String source) {
        // Exactly three entries are needed; a missing key or a short array throws and drops the
        // rig.
        JsonArray triple = scale.getAsJsonArray(key);
        float x = triple.get(0).getAsFloat();
        // Compared with exact float equality, so [2, 2, 2.0001] is rejected.
        if (triple.get(1).getAsFloat() != x || triple.get(2).getAsFloat() != x) {
            throw new IllegalArgumentException(source + " scale " + key + " must be uniform");
        }
        return x;
    }
}
