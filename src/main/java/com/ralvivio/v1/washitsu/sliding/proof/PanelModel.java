package com.ralvivio.v1.washitsu.sliding.proof;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralvivio.v1.washitsu.sliding.ScreenInterior;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A panel model read as geometry rather than as drawing order: its bones, their cubes and
 * the faces each cube has a uv entry for.
 *
 * Axes here are this model's own: X across, Y up. A cube's X range is mirrored on reading.
 */
public final class PanelModel {

    /** The original two shipped panels. */
    public static final List<String> SHIPPED = List.of("shoji_screen", "fusuma_screen");

    /** The v16 panels. */
    public static final List<String> SHIPPED_V16 = List.of(
            "hishi_goshi_shoji", "yukimi_shoji", "taiko_fusuma",
            "sembon_goshi_door", "asanoha_shoji", "amado_shutter");

    /** Every shipped panel, {@link #SHIPPED} and then {@link #SHIPPED_V16}. */
    private static final List<String> ALL_SHIPPED =
            Stream.concat(SHIPPED.stream(), SHIPPED_V16.stream()).toList();

    /**
     * Panels whose paper is seen from both sides, so a thin paper face also gets a back face.
     */
    private static final Set<String> PAPER_TWO_SIDED = Set.of(
            "shoji_screen", "hishi_goshi_shoji", "yukimi_shoji", "asanoha_shoji");

    private static final String ROOT = "assets/ouka/geckolib/models/block/";

    private final String id;
    private final List<Bone> bones;

    private record Bone(String name, boolean underPanel, List<Cube> cubes) { }

    private record Cube(double[] lo, double[] hi, List<String> faces) { }

    private PanelModel(String id, List<Bone> bones) {
        this.id = id;
        this.bones = bones;
    }

    /**
     * @param blockId file stem, e.g. {@code "shoji_screen"}
     * @param loader anything that can see {@code assets/ouka/geckolib/models/block/}
     */
    public static PanelModel load(String blockId, ClassLoader loader) {
        String path = ROOT + blockId + ".geo.json";
        PanelModel model;
        // The stream is closed by the try even when parsing throws.
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException(path + " is not on the classpath");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (!parsed.isJsonObject()) {
                    throw new IllegalArgumentException(path + " is not a JSON object");
                }
                model = parse(parsed.getAsJsonObject(), path);
            }
        } catch (IOException | JsonParseException e) {
            throw new IllegalArgumentException(path + " cannot be read: " + e.getMessage(), e);
        }
        return model;
    }

    public static PanelModel parse(JsonObject root, String source) {
        // Only the first geometry entry is read; an empty array throws from get(0) rather than
        // with a message.
        JsonObject geometry = object(array(root, "minecraft:geometry", source).get(0), source + " minecraft:geometry[0]");
        String identifier = string(object(geometry.get("description"), source + " description"), "identifier", source);
        // The id is the text after the last dot of the identifier, or the whole identifier when it
        // has no dot.
        String id = identifier.substring(identifier.lastIndexOf('.') + 1);

        Map<String, String> parentOf = new HashMap<>();
        JsonArray boneArray = array(geometry, "bones", source);
        for (JsonElement element : boneArray) {
            JsonObject bone = object(element, source + " a bone");
            // A bone without a parent maps to null, which ends the walk in underPanel. A repeated
            // name keeps only its last parent.
            parentOf.put(string(bone, "name", source), bone.has("parent") ? string(bone, "parent", source) : null);
        }

        List<Bone> bones = new ArrayList<>();
        for (JsonElement element : boneArray) {
            // The first pass has already checked every element is an object with a string name, so
            // this pass reads them directly.
            JsonObject bone = element.getAsJsonObject();
            String name = bone.get("name").getAsString();
            List<Cube> cubes = new ArrayList<>();
            if (bone.has("cubes")) {
                int index = 0;
                for (JsonElement c : array(bone, "cubes", source)) {
                    cubes.add(cube(object(c, source + " bone " + name + " cube " + index),
                            source + " bone " + name + " cube " + index));
                    index++;
                }
            }
            bones.add(new Bone(name, underPanel(name, parentOf), cubes));
        }
        // The bone list is copied so the model cannot change after it is parsed.
        return new PanelModel(id, List.copyOf(bones));
    }

    /** True when the bone is the panel or hangs off it. */
    private static boolean underPanel(String name, Map<String, String> parentOf) {
        String at = name;
        // The depth bound stops a parent cycle from looping forever; a chain longer than the bone
        // count must have repeated a bone.
        for (int depth = 0; at != null && depth <= parentOf.size(); depth++, at = parentOf.get(at)) {
            if (at.equals("panel")) {
                return true;
            }
        }
        return false;
    }

    private static Cube cube(JsonObject cube, String where) {
        // A rotated cube would not be axis-aligned, so it is refused rather than read as a box.
        if (cube.has("rotation")) {
            throw new IllegalArgumentException(where + " is rotated, which the proof does not read");
        }
        double[] origin = numbers(cube.get("origin"), where + " origin");
        double[] size = numbers(cube.get("size"), where + " size");
        // The X range is mirrored: a cube at origin x = 2 with width 3 spans -5 to -2 here, so lo
        // stays below hi.
        double[] lo = { -(origin[0] + size[0]), origin[1], origin[2] };
        double[] hi = { lo[0] + size[0], lo[1] + size[1], lo[2] + size[2] };
        JsonElement uv = cube.get("uv");
        // Only per-face uv objects are accepted, since the face list comes from their keys.
        if (uv == null || !uv.isJsonObject()) {
            throw new IllegalArgumentException(where + " has no uv object (a box UV is not read)");
        }
        List<String> faces = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : uv.getAsJsonObject().entrySet()) {
            // Face names are checked here so that Quad.of cannot fail later while quads are built.
            if (!Quad.ALL_FACES.contains(entry.getKey())) {
                throw new IllegalArgumentException(where + " has an unknown face " + entry.getKey());
            }
            faces.add(entry.getKey());
        }
        return new Cube(lo, hi, List.copyOf(faces));
    }

    public String id() {
        return id;
    }

    /** Every shipped panel, for a caller that should not know how many there are. */
    public static List<String> allShipped() {
        // The list is built once from List.toList, so a caller cannot change it.
        return ALL_SHIPPED;
    }

    /**
     * The faces this panel draws.
     *
     * <p>Only bones under the panel are read, and none whose name starts with {@code hikite},
     * nor the bone {@link ScreenInterior} exempts for this model. The meeting stiles and tenons
     * are dropped when their flag is false.
     *
     * @param stileLeft whether {@code meeting_stile_left} is kept
     * @param stileRight whether {@code meeting_stile_right} is kept
     * @param tenonTop whether {@code tenon_top} is kept
     * @param tenonBottom whether {@code tenon_bottom} is kept
     * @param stileClearancePx how far each meeting stile is narrowed in Z on both sides, in pixels
     */
    public List<Quad> quads(boolean stileLeft, boolean stileRight, boolean tenonTop,
                            boolean tenonBottom, double stileClearancePx) {
        boolean twoSided = PAPER_TWO_SIDED.contains(id);
        java.util.Optional<String> exempt = ScreenInterior.exemptBone(id);
        List<Quad> out = new ArrayList<>();
        for (Bone bone : bones) {
            // A bone outside the panel subtree, or any bone whose name starts with hikite, is
            // never drawn.
            if (!bone.underPanel() || bone.name().startsWith("hikite")) {
                continue;
            }
            // The bone ScreenInterior exempts for this model is not drawn.
            if (exempt.isPresent() && bone.name().equals(exempt.get())) {
                continue;
            }
            boolean stile = bone.name().equals("meeting_stile_left")
                    || bone.name().equals("meeting_stile_right");
            // Each flag drops its whole bone, and only that bone; every other bone is kept
            // whatever the flags are.
            if (bone.name().equals("meeting_stile_left") && !stileLeft
                    || bone.name().equals("meeting_stile_right") && !stileRight
                    || bone.name().equals("tenon_top") && !tenonTop
                    || bone.name().equals("tenon_bottom") && !tenonBottom) {
                continue;
            }
            for (Cube cube : bone.cubes()) {
                // A meeting stile is narrowed in Z by the clearance on both sides.
                double[] lo = cube.lo().clone();
                double[] hi = cube.hi().clone();
                if (stile) {
                    lo[2] += stileClearancePx;
                    hi[2] -= stileClearancePx;
                    // Equal bounds are allowed and make the stile a thin sheet; only a negative
                    // depth is refused.
                    if (hi[2] < lo[2]) {
                        // The clearance has eaten the whole stile.
                        throw new IllegalArgumentException(
                                "a clearance of " + stileClearancePx + " px leaves no stile");
                    }
                }
                // Equal Z bounds mark a paper sheet with no depth; only such a sheet can get a
                // back face below.
                boolean thin = hi[2] == lo[2];
                for (String face : cube.faces()) {
                    Quad quad = Quad.of(face, lo, hi);
                    out.add(quad);
                    // Only the Z-facing faces of a thin cube are doubled, and only for models in
                    // PAPER_TWO_SIDED.
                    if (twoSided && thin && (face.equals("south") || face.equals("north"))) {
                        // The back of the paper, facing the other way.
                        out.add(new Quad(quad.axis(), quad.coord(), -quad.normal(),
                                quad.lo(), quad.hi()));
                    }
                }
            }
        }
        // The interior ScreenInterior declares for this model, as two faces at z = 0, one each way.
        double[] interior = ScreenInterior.interiorOf(id).orElse(null);
        // The interior array is read as x low, y low, x high, y high; both faces sit at z = 0 with
        // opposite normals.
        if (interior != null) {
            for (int normal : new int[] { +1, -1 }) {
                out.add(new Quad(2, 0, normal,
                        new double[] { interior[0], interior[1], 0 },
                        new double[] { interior[2], interior[3], 0 }));
            }
        }
        return out;
    }

    // Read the shape the JSON already has, and say on failure which part of it was missing.

    private static JsonObject object(JsonElement element, String where) {
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException(where + " must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray array(JsonObject owner, String key, String where) {
        JsonElement element = owner.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new IllegalArgumentException(where + " must have an array " + key);
        }
        return element.getAsJsonArray();
    }

    private static String string(JsonObject owner, String key, String where) {
        JsonElement element = owner.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            throw new IllegalArgumentException(where + " must have a string " + key);
        }
        return element.getAsString();
    }

    private static double[] numbers(JsonElement element, String where) {
        if (element == null || !element.isJsonArray() || element.getAsJsonArray().size() != 3) {
            throw new IllegalArgumentException(where + " must be an array of 3 numbers");
        }
        JsonArray array = element.getAsJsonArray();
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) {
            // A non-numeric entry throws from Gson, not with this method's message.
            out[i] = array.get(i).getAsDouble();
        }
        return out;
    }
}
