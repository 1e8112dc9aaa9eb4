package com.ralvivio.v1.oke.rig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Bedrock geometry file ({@code .geo.json}) baked for drawing: its bones (name, parent, pivot, rest
 * rotation), the quads of their cubes grouped by bone, four vertices per quad, and its locators.
 *
 * <p>Everything is in the renderer's frame as GeckoLib draws it: lengths in blocks (a file pixel is
 * 1/16), X mirrored, rotations in degrees with X and Y negated. {@link #compose} turns a {@link RigPose}
 * into one 3x4 transform per bone, mapping rest-pose model points to posed ones.
 */
public final class RigModel {
    /**
     * One file pixel in blocks: 8 pixels are 0.5 blocks.
     */
    private static final double PIXEL = 1.0 / 16.0;

    private final String source;
    private final String[] boneNames;
    /**
     * -1 marks a root bone.
     */
    private final int[] parents;
    /** Bone indices with every parent before its children. */
    private final int[] order;
    private final float[] pivots;
    private final float[] restRotations;
    /**
     * Each bone's quads sit together, starting at this quad index, because they are baked in bone
     * order.
     */
    private final int[] firstQuad;
    private final int[] quadCounts;
    /**
     * Three floats a vertex, four vertices a quad.
     */
    private final float[] positions;
    private final float[] uvs;
    /**
     * One normal a quad, shared by its four corners.
     */
    private final float[] normals;
    private final int[] vertexBones;
    private final Map<String, Integer> boneByName = new HashMap<>();
    /**
     * Locator names only, in file order, unique across the whole file.
     */
    private final List<String> locators;

    private RigModel(String source, List<Bone> bones, List<String> locators) {
        this.source = source;
        int count = bones.size();
        boneNames = new String[count];
        parents = new int[count];
        pivots = new float[count * 3];
        restRotations = new float[count * 3];
        firstQuad = new int[count];
        quadCounts = new int[count];
        int quads = 0;
        for (int b = 0; b < count; b++) {
            Bone bone = bones.get(b);
            boneNames[b] = bone.name;
            // Names are unique (parse refuses duplicates), so each name maps to one index.
            boneByName.put(bone.name, b);
            System.arraycopy(bone.pivot, 0, pivots, b * 3, 3);
            System.arraycopy(bone.rotation, 0, restRotations, b * 3, 3);
            firstQuad[b] = quads;
            // Four corners make one quad.
            quadCounts[b] = bone.quads.size() / 4;
            quads += quadCounts[b];
        }
        // A second pass, since a bone may name a parent that comes later in the file.
        for (int b = 0; b < count; b++) {
            String parent = bones.get(b).parent;
            // No parent means a root (-1). An unknown name gives null and is refused.
            Integer index = parent == null ? Integer.valueOf(-1) : boneByName.get(parent);
            if (index == null) {
                throw new RigFormatException(source + ": the bone '" + boneNames[b] + "' names the parent '"
                        + parent + "', which the file does not have");
            }
            parents[b] = index;
        }
        order = new int[count];
        // 0 not yet visited, 1 on the path being placed, 2 placed.
        int[] state = new int[count];
        // A one-element array, so the recursion shares and advances one counter.
        int[] next = {0};
        for (int b = 0; b < count; b++) {
            place(b, state, next);
        }
        // Twelve position floats and eight uv floats a quad (four corners each), three normal
        // floats a quad, one bone a vertex.
        positions = new float[quads * 12];
        uvs = new float[quads * 8];
        normals = new float[quads * 3];
        vertexBones = new int[quads * 4];
        for (int b = 0; b < count; b++) {
            List<float[]> corners = bones.get(b).quads;
            for (int c = 0; c < corners.size(); c++) {
                // With firstQuad 5 and corner 6, this is vertex 26: quad 6, corner 2.
                int v = firstQuad[b] * 4 + c;
                float[] corner = corners.get(c);
                System.arraycopy(corner, 0, positions, v * 3, 3);
                uvs[v * 2] = corner[3];
                uvs[v * 2 + 1] = corner[4];
                vertexBones[v] = b;
                // All four corners carry the same normal, so the first corner's is kept.
                if (c % 4 == 0) {
                    System.arraycopy(corner, 5, normals, (v / 4) * 3, 3);
                }
            }
        }
        this.locators = locators;
    }

    /** Depth-first placement of a bone after its ancestors, refusing a parent loop. */
    private void place(int bone, int[] state, int[] next) {
        // Already placed, which keeps a bone reached through several children to one slot in
        // order.
        if (state[bone] == 2) return;
        // Met again while its own ancestors are being placed, so the parent chain loops.
        if (state[bone] == 1) {
            throw new RigFormatException(source + ": the bone '" + boneNames[bone] + "' is its own ancestor");
        }
        state[bone] = 1;
        if (parents[bone] >= 0) place(parents[bone], state, next);
        state[bone] = 2;
        order[next[0]++] = bone;
    }

    /**
     * Parse and bake one geometry file holding one geometry.
     *
     * @param source a name for the file, used in error messages
     * @throws RigFormatException when the file is not a geometry OKE can draw as GeckoLib would
     */
    public static RigModel parse(Reader reader, String source) {
        JsonObject root = RigJson.parseObject(reader, source);
        // Any other top-level key is refused.
        RigJson.onlyKeys(root, source, "format_version", "minecraft:geometry");
        RigJson.string(root.get("format_version"), source + ": format_version");
        JsonArray geometries = RigJson.array(root.get("minecraft:geometry"), source + ": minecraft:geometry");
        if (geometries.size() != 1) {
            throw new RigFormatException(source + ": minecraft:geometry must hold exactly one geometry, not "
                    + geometries.size());
        }
        String where = source + ": the geometry";
        JsonObject geometry = RigJson.object(geometries.get(0), where);
        RigJson.onlyKeys(geometry, where, "description", "bones");
        JsonObject description = RigJson.object(geometry.get("description"), where + " description");
        RigJson.onlyKeys(description, where + " description", "identifier", "texture_width", "texture_height",
                "visible_bounds_width", "visible_bounds_height", "visible_bounds_offset");
        double width = RigJson.number(description.get("texture_width"), where + " texture_width");
        double height = RigJson.number(description.get("texture_height"), where + " texture_height");
        // The texture size divides every uv, so zero or negative sizes are refused up front.
        if (width <= 0 || height <= 0) {
            throw new RigFormatException(where + " has a texture size of " + width + " x " + height);
        }
        List<Bone> bones = new ArrayList<>();
        List<String> locators = new ArrayList<>();
        // A geometry without bones bakes to a model with no bones and no quads.
        JsonArray list = geometry.has("bones") ? RigJson.array(geometry.get("bones"), where + " bones") : new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            Bone bone = readBone(RigJson.object(list.get(i), where + " bone " + i), where + " bone " + i,
                    width, height, locators);
            // A duplicate name would make boneByName and parent lookups ambiguous.
            for (Bone other : bones) {
                if (other.name.equals(bone.name)) {
                    throw new RigFormatException(source + ": two bones are named '" + bone.name + "'");
                }
            }
            bones.add(bone);
        }
        return new RigModel(source, bones, locators);
    }

    private static Bone readBone(JsonObject json, String where, double width, double height, List<String> locators) {
        RigJson.onlyKeys(json, where, "name", "parent", "pivot", "rotation", "cubes", "locators", "mirror");
        RigJson.refuseMirror(json, where);
        Bone bone = new Bone();
        bone.name = RigJson.string(json.get("name"), where + " name");
        where = where + " ('" + bone.name + "')";
        bone.parent = json.has("parent") ? RigJson.string(json.get("parent"), where + " parent") : null;
        double[] pivot = RigJson.optionalVector3(json, "pivot", 0.0, where);
        double[] rotation = RigJson.optionalVector3(json, "rotation", 0.0, where);
        // File pixels to blocks, with X mirrored: a pivot of (8, 24, 0) becomes (-0.5, 1.5, 0).
        bone.pivot = new float[] {(float) (-pivot[0] * PIXEL), (float) (pivot[1] * PIXEL), (float) (pivot[2] * PIXEL)};
        // X and Y negated, Z kept, matching the renderer's frame.
        bone.rotation = new float[] {(float) -rotation[0], (float) -rotation[1], (float) rotation[2]};
        if (json.has("cubes")) {
            JsonArray cubes = RigJson.array(json.get("cubes"), where + " cubes");
            for (int c = 0; c < cubes.size(); c++) {
                readCube(RigJson.object(cubes.get(c), where + " cube " + c), where + " cube " + c, width, height,
                        bone.quads);
            }
        }
        if (json.has("locators")) {
            JsonObject named = RigJson.object(json.get("locators"), where + " locators");
            for (Map.Entry<String, JsonElement> entry : named.entrySet()) {
                // Locators are checked across all bones, not just this one.
                if (locators.contains(entry.getKey())) {
                    throw new RigFormatException(where + " repeats the locator '" + entry.getKey() + "'");
                }
                locators.add(entry.getKey());
            }
        }
        return bone;
    }

    /** The six faces: outward normal in the file's frame and the corner offsets (0 or 1 per axis) from the face's top-left, clockwise seen from outside. */
    private static final String[] FACES = {"north", "south", "east", "west", "up", "down"};
    private static final int[][] FACE_NORMALS = {{0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
    private static final int[][][] FACE_CORNERS = {
            {{1, 1, 0}, {0, 1, 0}, {0, 0, 0}, {1, 0, 0}},
            {{0, 1, 1}, {1, 1, 1}, {1, 0, 1}, {0, 0, 1}},
            {{1, 1, 1}, {1, 1, 0}, {1, 0, 0}, {1, 0, 1}},
            {{0, 1, 0}, {0, 1, 1}, {0, 0, 1}, {0, 0, 0}},
            {{0, 1, 0}, {1, 1, 0}, {1, 1, 1}, {0, 1, 1}},
            {{0, 0, 1}, {1, 0, 1}, {1, 0, 0}, {0, 0, 0}}};

    private static void readCube(JsonObject json, String where, double width, double height, List<float[]> out) {
        RigJson.onlyKeys(json, where, "origin", "size", "uv", "inflate", "pivot", "rotation", "mirror");
        RigJson.refuseMirror(json, where);
        double[] origin = RigJson.vector(json.get("origin"), 3, where + " origin");
        double[] size = RigJson.vector(json.get("size"), 3, where + " size");
        // Inflate pushes every face out by the same amount. A negative value pulls them in.
        double inflate = json.has("inflate") ? RigJson.number(json.get("inflate"), where + " inflate") : 0.0;
        double[] pivot = RigJson.optionalVector3(json, "pivot", 0.0, where);
        double[] rotation = RigJson.optionalVector3(json, "rotation", 0.0, where);
        // The cube's own rotation about its pivot, in the file's frame (mirrored with the rest below).
        float[] turn = new float[12];
        // The pivot stays in pixels here, so the turn must come before the scaling to blocks.
        rotationAbout(-pivot[0], pivot[1], pivot[2], -rotation[0], -rotation[1], rotation[2], turn);
        JsonElement uv = json.get("uv");
        for (int f = 0; f < 6; f++) {
            double[] rect = faceUv(uv, f, size, where);
            // Only a per-face uv without this face gives null, and the face then adds no quad.
            if (rect == null) continue;
            float[] normal = new float[3];
            // The file's normal with X mirrored, the same mirroring the corners get.
            float[] n = {-FACE_NORMALS[f][0], FACE_NORMALS[f][1], FACE_NORMALS[f][2]};
            // Only the 3x3 part turns a direction.
            normal[0] = turn[0] * n[0] + turn[1] * n[1] + turn[2] * n[2];
            normal[1] = turn[4] * n[0] + turn[5] * n[1] + turn[6] * n[2];
            normal[2] = turn[8] * n[0] + turn[9] * n[1] + turn[10] * n[2];
            // The corners run clockwise seen from outside in the file's frame, so counter-clockwise once X is mirrored.
            for (int k = 0; k < 4; k++) {
                int[] corner = FACE_CORNERS[f][k];
                float[] vertex = new float[8];
                double[] file = new double[3];
                for (int a = 0; a < 3; a++) {
                    // Offset 0 takes the low side minus inflate, 1 the high side plus it: origin
                    // 0, size 4, inflate 0.5 gives -0.5 and 4.5.
                    file[a] = corner[a] == 0 ? origin[a] - inflate : origin[a] + size[a] + inflate;
                }
                RigMath.transformPoint(turn, 0, (float) -file[0], (float) file[1], (float) file[2], vertex, 0);
                // Pixels to blocks only after the turn, whose pivot is in pixels.
                for (int a = 0; a < 3; a++) vertex[a] *= (float) PIXEL;
                // Corners 0..3 run from the face's top-left: u grows to the right, v downwards.
                vertex[3] = (float) ((rect[0] + (k == 0 || k == 3 ? 0 : rect[2])) / width);
                // Corners 0 and 1 take the top edge, corners 2 and 3 the bottom.
                vertex[4] = (float) ((rect[1] + (k < 2 ? 0 : rect[3])) / height);
                System.arraycopy(normal, 0, vertex, 5, 3);
                out.add(vertex);
            }
        }
    }

    /** The face's texture rectangle {u, v, width, height} in texels, or {@code null} when the face is not drawn. */
    private static double[] faceUv(JsonElement uv, int face, double[] size, String where) {
        if (uv == null) {
            throw new RigFormatException(where + " has no uv");
        }
        if (uv.isJsonArray()) {
            // Box UV: the faces unfold around the cube's top-left texel.
            double[] at = RigJson.vector(uv, 2, where + " uv");
            // Box UV floors the size: a cube 4.5 wide takes 4 texels.
            double x = Math.floor(size[0]), y = Math.floor(size[1]), z = Math.floor(size[2]);
            return switch (face) {
                // With the uv at (0, 0) and a size of 4, 8, 2, north is the 4 x 8 rectangle at (2,
                // 2).
                case 0 -> new double[] {at[0] + z, at[1] + z, x, y};
                case 1 -> new double[] {at[0] + z + x + z, at[1] + z, x, y};
                case 2 -> new double[] {at[0], at[1] + z, z, y};
                case 3 -> new double[] {at[0] + z + x, at[1] + z, z, y};
                case 4 -> new double[] {at[0] + z, at[1], x, z};
                // A negative height, so the down face's v runs upwards from its bottom edge at row
                // at[1] + z.
                default -> new double[] {at[0] + z + x, at[1] + z, x, -z};
            };
        }
        JsonObject faces = RigJson.object(uv, where + " uv");
        RigJson.onlyKeys(faces, where + " uv", FACES);
        // An absent face is not drawn.
        if (!faces.has(FACES[face])) return null;
        String at = where + " uv " + FACES[face];
        JsonObject one = RigJson.object(faces.get(FACES[face]), at);
        RigJson.onlyKeys(one, at, "uv", "uv_size", "material_instance");
        double[] origin = RigJson.vector(one.get("uv"), 2, at + " uv");
        double[] extent = RigJson.vector(one.get("uv_size"), 2, at + " uv_size");
        return new double[] {origin[0], origin[1], extent[0], extent[1]};
    }

    /** {@code T(pivot) * Rz * Ry * Rx * T(-pivot)}, angles in degrees, into a 3x4 transform. */
    private static void rotationAbout(double px, double py, double pz, double rx, double ry, double rz, float[] m) {
        double sx = RigMath.sinDeg(rx), cx = RigMath.cosDeg(rx);
        double sy = RigMath.sinDeg(ry), cy = RigMath.cosDeg(ry);
        double sz = RigMath.sinDeg(rz), cz = RigMath.cosDeg(rz);
        // Rz * Ry * Rx, so X turns first.
        double[] r = {
                cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                -sy, cy * sx, cy * cx};
        for (int row = 0; row < 3; row++) {
            m[row * 4] = (float) r[row * 3];
            m[row * 4 + 1] = (float) r[row * 3 + 1];
            m[row * 4 + 2] = (float) r[row * 3 + 2];
            double p = row == 0 ? px : row == 1 ? py : pz;
            // The translation p - R p keeps the pivot fixed. With no rotation it is zero.
            m[row * 4 + 3] = (float) (p - (r[row * 3] * px + r[row * 3 + 1] * py + r[row * 3 + 2] * pz));
        }
    }

    // -- composing ---------------------------------------------------------------------------------

    /**
     * One 3x4 transform per bone into {@code out} from {@code off} (twelve floats a bone): the parent's
     * transform times the bone's own (about its pivot: offset, rest plus posed rotation, scale). Also
     * fills in the pose's visibility: a bone is cut off under a parent that hides its children, and
     * visible unless cut off or hidden itself.
     *
     * @throws IllegalArgumentException when the pose belongs to another model
     */
    public void compose(RigPose pose, float[] out, int off) {
        // The pose's arrays are indexed by this model's bones.
        if (pose.model() != this) {
            throw new IllegalArgumentException("cannot compose a pose of " + pose.model().source() + " with " + source);
        }
        float[] local = new float[12];
        // Parents come before children in order, so a parent's transform is already in out.
        for (int bone : order) {
            int l = bone * RigPose.LOCAL_FLOATS;
            float[] p = pose.local;
            double px = pivots[bone * 3], py = pivots[bone * 3 + 1], pz = pivots[bone * 3 + 2];
            // Rotation about the origin only. The pivot is folded in below, where the scale also
            // needs it.
            rotationAbout(0, 0, 0,
                    restRotations[bone * 3] + p[l], restRotations[bone * 3 + 1] + p[l + 1],
                    restRotations[bone * 3 + 2] + p[l + 2], local);
            // local = T(pivot + offset) * R * S * T(-pivot)
            double ox = px - p[l + RigPose.OFFSET] * PIXEL;
            double oy = py + p[l + RigPose.OFFSET + 1] * PIXEL;
            double oz = pz + p[l + RigPose.OFFSET + 2] * PIXEL;
            double[] pivot = {px, py, pz};
            double[] shift = {ox, oy, oz};
            for (int row = 0; row < 3; row++) {
                double t = shift[row];
                for (int col = 0; col < 3; col++) {
                    // Scaling column col makes the 3x3 part R * S.
                    local[row * 4 + col] *= p[l + RigPose.SCALE + col];
                    // t ends as (pivot + offset) - R S pivot.
                    t -= local[row * 4 + col] * pivot[col];
                }
                local[row * 4 + 3] = (float) t;
            }
            int parent = parents[bone];
            int at = off + bone * RigMath.MATRIX_FLOATS;
            if (parent < 0) {
                System.arraycopy(local, 0, out, at, RigMath.MATRIX_FLOATS);
            } else {
                // Parent transform times local, written over this bone's slot in out.
                RigMath.multiply(out, off + parent * RigMath.MATRIX_FLOATS, local, 0, out, at);
            }
            // Relies on the parent's flag set earlier in this pass, so hiding children reaches
            // every descendant.
            pose.cutOff[bone] = parent >= 0 && (pose.isHidingChildren(parent) || pose.cutOff[parent]);
            pose.visible[bone] = !pose.cutOff[bone] && !pose.isHiddenSelf(bone);
        }
        pose.composed = true;
    }

    /** Every vertex through its bone's transform in {@code bones} (twelve floats a bone from {@code bonesOff}). */
    public void skinPositions(float[] bones, int bonesOff, float[] out, int outOff) {
        // out needs three floats a vertex from outOff.
        for (int v = 0; v < vertexBones.length; v++) {
            RigMath.transformPoint(bones, bonesOff + vertexBones[v] * RigMath.MATRIX_FLOATS,
                    positions[v * 3], positions[v * 3 + 1], positions[v * 3 + 2], out, outOff + v * 3);
        }
    }

    /** Every quad normal turned by its bone's transform and renormalised (kept as is when it degenerates). */
    public void skinNormals(float[] bones, int bonesOff, float[] out, int outOff) {
        for (int q = 0; q < normals.length / 3; q++) {
            // The quad's first corner gives its bone, since all four share one.
            int m = bonesOff + vertexBones[q * 4] * RigMath.MATRIX_FLOATS;
            float nx = normals[q * 3], ny = normals[q * 3 + 1], nz = normals[q * 3 + 2];
            // Only the 3x3 part turns a direction; the translation does not apply.
            float wx = bones[m] * nx + bones[m + 1] * ny + bones[m + 2] * nz;
            float wy = bones[m + 4] * nx + bones[m + 5] * ny + bones[m + 6] * nz;
            float wz = bones[m + 8] * nx + bones[m + 9] * ny + bones[m + 10] * nz;
            double len = Math.sqrt((double) wx * wx + (double) wy * wy + (double) wz * wz);
            int o = outOff + q * 3;
            // A length near zero, as under a zero scale, keeps the rest normal.
            boolean ok = len > 1e-12;
            out[o] = ok ? (float) (wx / len) : nx;
            out[o + 1] = ok ? (float) (wy / len) : ny;
            out[o + 2] = ok ? (float) (wz / len) : nz;
        }
    }

    // -- queries -----------------------------------------------------------------------------------

    /** The name the file was parsed under. */
    public String source() { return source; }

    public int boneCount() { return boneNames.length; }

    public String boneName(int bone) { return boneNames[bone]; }

    /** The bone's index, or -1 when the file has no bone of that name. */
    public int boneIndex(String name) {
        Integer index = boneByName.get(name);
        return index == null ? -1 : index;
    }

    /** The bone's index, or an error naming the file. */
    public int requireBone(String name) {
        int index = boneIndex(name);
        if (index < 0) throw new IllegalArgumentException(source + " has no bone named '" + name + "'");
        return index;
    }

    /** The parent bone, or -1 for a root bone. */
    public int boneParent(int bone) { return parents[bone]; }

    /** One axis (0-2) of the bone's pivot, in blocks. */
    public float bonePivot(int bone, int axis) { return pivots[bone * 3 + axis]; }

    /** One axis (0-2) of the bone's rest rotation, in degrees. */
    public float boneRestRotation(int bone, int axis) { return restRotations[bone * 3 + axis]; }

    public int boneFirstQuad(int bone) { return firstQuad[bone]; }

    public int boneQuadCount(int bone) { return quadCounts[bone]; }

    public int quadCount() { return normals.length / 3; }

    /** Four a quad: quad {@code q} owns vertices {@code 4q..4q+3}. */
    public int vertexCount() { return vertexBones.length; }

    public float vertexPosition(int vertex, int axis) { return positions[vertex * 3 + axis]; }

    /** One texture coordinate (0 u, 1 v), as a fraction of the texture's size. */
    public float vertexUv(int vertex, int axis) { return uvs[vertex * 2 + axis]; }

    public int vertexBone(int vertex) { return vertexBones[vertex]; }

    public float quadNormal(int quad, int axis) { return normals[quad * 3 + axis]; }

    /** The locator's index among the file's locators, or -1 when there is none of that name. */
    public int locatorIndex(String name) { return locators.indexOf(name); }

    /** A bone while parsing: its quads are four corners each of x, y, z, u, v, nx, ny, nz. */
    private static final class Bone {
        String name;
        String parent;
        float[] pivot;
        float[] rotation;
        final List<float[]> quads = new ArrayList<>();
    }
}
