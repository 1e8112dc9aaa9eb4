package com.ralvivio.v1.washitsu.sliding.proof;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame surround as quads: jambs either side of the row plus a
 * per-panel sill and lintel.
 *
 * <p>{@link #v16} builds the V1.6 shikii + kamoi from the model JSONs on
 * the classpath; {@link #v14} the V1.4 kamoi as two boxes;
 * {@link #jambsOnly} the jambs alone.
 */
public final class Surround {

    /**
     * Jambs reach out far enough that no sampled ray can slip round their outer ends.
     */
    private static final double BIG = 100_000.0;

    private static final String SILL = "assets/ouka/models/block/shikii_sill.json";
    private static final String KAMOI = "assets/ouka/models/block/kamoi_lintel.json";
    private static final double[][] V14_KAMOI_BOXES = {{0, 0, 2, 16, 4, 14}, {0, 4, 5, 16, 16, 11}};

    private final String label;
    private final List<Quad> perCell;   // per panel, cell-local

    private Surround(String label, List<Quad> perCell) {
        this.label = label;
        this.perCell = List.copyOf(perCell);
    }

    /** Two infinite jambs, no sill or lintel. */
    public static Surround jambsOnly() {
        return new Surround("jambs only", List.of());
    }

    /** V1.4: a flat sill top and the two-box kamoi. */
    public static Surround v14() {
        List<Quad> perCell = new ArrayList<>();
        // The sill top sits one cell below the screen, its upper face at y=0 where the screen
        // starts.
        perCell.add(Quad.of("up", new double[]{0, -16, 0}, new double[]{16, 0, 16}));
        // Kamoi boxes, lifted above the screen.
        double[][] boxes = V14_KAMOI_BOXES;
        for (Quad q : Quad.box(low(boxes[0]), high(boxes[0]), List.of("down", "up", "north", "south")))
            perCell.add(q.shifted(0, 32, 0));
        for (Quad q : Quad.box(low(boxes[1]), high(boxes[1]), List.of("up", "north", "south")))
            perCell.add(q.shifted(0, 32, 0));
        return new Surround("V1.4", perCell);
    }

    /** Copies of the V1.4 kamoi boxes, as {@code {x0, y0, z0, x1, y1, z1}}. */
    public static List<double[]> v14KamoiBoxes() {
        List<double[]> out = new ArrayList<>();
        // Each box is cloned so callers cannot alter the shared table.
        for (double[] box : V14_KAMOI_BOXES) out.add(box.clone());
        return out;
    }

    /** V1.6: the shikii + kamoi JSONs read from {@code loader}. */
    public static Surround v16(ClassLoader loader) {
        return fromModels(read(SILL, loader), read(KAMOI, loader));
    }

    /**
     * A surround from block model JSONs: the sill below the screen, the
     * kamoi above it.  Elements textured only with {@code #nageshi} and
     * faces culled west or east are left out.
     */
    public static Surround fromModels(com.google.gson.JsonObject sillModel,
            com.google.gson.JsonObject kamoiModel) {
        List<Quad> perCell = new ArrayList<>();
        // Same placement as V1.4: the sill one cell down, the kamoi 32 up above the screen.
        for (Quad q : modelQuads(sillModel)) perCell.add(q.shifted(0, -16, 0));
        for (Quad q : modelQuads(kamoiModel)) perCell.add(q.shifted(0, 32, 0));
        return new Surround("V1.6", perCell);
    }

    public String label() { return label; }

    /** Surround quads in full world coordinates for a row of {@code cells} panels. */
    public List<Quad> quads(int cells) {
        double width = 16.0 * cells;
        List<Quad> quads = new ArrayList<>();
        // Jambs either side of the row, their inner faces toward it.
        quads.addAll(Quad.box(new double[]{-BIG, -16, 0}, new double[]{0, 64, 16},
                List.of("north", "south", "east")));
        quads.addAll(Quad.box(new double[]{width, -16, 0}, new double[]{BIG, 64, 16},
                List.of("north", "south", "west")));
        for (int i = 0; i < cells; i++)
            for (Quad q : perCell) quads.add(q.shifted(16.0 * i, 0, 0));
        return quads;
    }

    // Every element is taken as an axis-aligned box.
    private static List<Quad> modelQuads(com.google.gson.JsonObject model) {
        List<Quad> quads = new ArrayList<>();
        com.google.gson.JsonArray elements = model.get("elements") != null
                && model.get("elements").isJsonArray()
                        ? model.get("elements").getAsJsonArray() : null;
        // Missing or non-array elements are rejected rather than yielding an empty surround.
        if (elements == null) throw new IllegalArgumentException("a block model needs an elements array");
        for (com.google.gson.JsonElement element : elements) {
            com.google.gson.JsonObject el = element.getAsJsonObject();
            com.google.gson.JsonObject faces = el.getAsJsonObject("faces");
            // Elements whose every face uses #nageshi are skipped entirely; one other texture
            // keeps the whole element.
            if (onlyNageshi(faces)) continue;
            double[] from = triple(el.getAsJsonArray("from"));
            double[] to = triple(el.getAsJsonArray("to"));
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> face : faces.entrySet()) {
                com.google.gson.JsonObject f = face.getValue().getAsJsonObject();
                // A face with no cullface gets an empty string and is always kept.
                String cull = f.has("cullface") ? f.get("cullface").getAsString() : "";
                // Faces culled west or east touch the neighbouring cell in a row and would wrongly
                // block between cells.
                if (cull.equals("west") || cull.equals("east")) continue;   // faces against neighbouring cells
                quads.add(Quad.of(face.getKey(), from, to));
            }
        }
        return quads;
    }

    private static boolean onlyNageshi(com.google.gson.JsonObject faces) {
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> face : faces.entrySet()) {
            // Assumes every face has a texture entry; a face without one throws.
            if (!face.getValue().getAsJsonObject().get("texture").getAsString().equals("#nageshi"))
                return false;
        }
        return true;
    }

    private static double[] triple(com.google.gson.JsonArray a) {
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()};
    }

    private static double[] low(double[] b) { return new double[]{b[0], b[1], b[2]}; }
    private static double[] high(double[] b) { return new double[]{b[3], b[4], b[5]}; }

    private static com.google.gson.JsonObject read(String path, ClassLoader loader) {
        try (java.io.InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException(path + " is not on the classpath");
            try (java.io.Reader reader = new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)) {
                com.google.gson.JsonElement root = com.google.gson.JsonParser.parseReader(reader);
                if (!root.isJsonObject()) throw new IllegalArgumentException(path + " is not a JSON object");
                return root.getAsJsonObject();
            }
        } catch (java.io.IOException | com.google.gson.JsonParseException e) {
            // IO and parse failures are both reported as IllegalArgumentException, keeping the
            // resource path in the message.
            throw new IllegalArgumentException(path + " cannot be read: " + e.getMessage(), e);
        }
    }
}
