package com.ralvivio.v1.client.mesh;

import com.ralvivio.v1.client.oke.OkeMeshGroups;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * OUKA-MESH/1 — the format of a machine's external shape.
 *
 * <p>A machine's shape is this file, loaded from {@code mesh/<id>.mesh}. The layout is flat
 * little-endian ({@link ByteBuffer}):
 *
 * <pre>
 *   magic    "OKMS"                 4 bytes
 *   version  int32                  this constant
 *   groups   int32                  1..64
 *   per group:
 *     nameLen int32                 1..64, UTF-8 bytes follow
 *     quads   int32                 &gt;= 1
 *     quads * 4 vertices * 8 floats {x y z u v nx ny nz}
 * </pre>
 */
public final class OukaMesh {
    /** The first four bytes of every mesh file. */
    public static final String MAGIC = "OKMS";
    /** The only version this reads. */
    public static final int VERSION = 1;

    /**
     * Caps applied while parsing; names are capped in UTF-8 bytes, not characters.
     */
    static final int MAX_GROUPS = 64;
    static final int MAX_NAME_BYTES = 64;
    static final int VERTICES_PER_QUAD = 4;
    /**
     * Each vertex is {x y z u v nx ny nz}, so y is float 1 of every 8.
     */
    static final int FLOATS = 8;

    /** The marker a mesh that fails to load leaves in the log. */
    public static final String FAILED = "OUKA-MESH-FAILED";

    private OukaMesh() {
    }

    /**
     * A parsed model: named, grouped quad lists, each group's vertical centre, the model's height
     * and its radius about the middle of its vertical axis.
     */
    public record Model(String[] names, OkeMeshGroups.Group[] groups, float[] centreY, float height,
        float radius) {
        /** At least one group. */
        public int groupCount() {
            return groups.length;
        }

        public float centreY(final int g) {
            return centreY[g];
        }
    }

    /**
     * Parse the whole file, or refuse.
     */
    public static Model parse(final byte[] bytes, final String source) {
        // Twelve bytes is the magic, version and group count, all read before any length check.
        if (bytes.length < 12) {
            throw fail(source, "only " + bytes.length + " bytes, and the header alone is 12");
        }
        final ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

        final byte[] magic = new byte[4];
        in.get(magic);
        final String head = new String(magic, StandardCharsets.US_ASCII);
        if (!MAGIC.equals(head)) {
            throw fail(source, "not an OKMS mesh (the first four bytes are \"" + head
                + "\", expected \"" + MAGIC + "\")");
        }

        final int version = in.getInt();
        if (version != VERSION) {
            throw fail(source, "version " + version + ", but this game reads version " + VERSION);
        }

        final int groupCount = in.getInt();
        if (groupCount < 1 || groupCount > MAX_GROUPS) {
            throw fail(source, "group count " + groupCount + " is outside 1.." + MAX_GROUPS);
        }

        final String[] names = new String[groupCount];
        final OkeMeshGroups.Group[] groups = new OkeMeshGroups.Group[groupCount];
        final float[] centre = new float[groupCount];
        final Set<String> seen = new HashSet<>();
        float height = 0f;

        for (int g = 0; g < groupCount; g++) {
            need(in, Integer.BYTES, source, "the name length of group " + g);
            final int nameLength = in.getInt();
            // The remaining() check comes before the allocation, so a huge length cannot cause a
            // large array to be made.
            if (nameLength < 1 || nameLength > MAX_NAME_BYTES || nameLength > in.remaining()) {
                throw fail(source, "group " + g + " has a name length of " + nameLength);
            }
            final byte[] nameBytes = new byte[nameLength];
            in.get(nameBytes);
            final String name = new String(nameBytes, StandardCharsets.UTF_8);
            // Names must be unique because the loader matches them against an expected ordered
            // list.
            if (!seen.add(name)) {
                throw fail(source, "the group name '" + name + "' appears twice");
            }

            need(in, Integer.BYTES, source, "the quad count of group '" + name + "'");
            final int quads = in.getInt();
            if (quads < 1) {
                throw fail(source, "group '" + name + "' has " + quads + " quads");
            }
            // Dividing the remaining bytes avoids int overflow in quads * 128. For example, 1,280
            // bytes left allows at most 10 quads.
            if (quads > in.remaining() / (VERTICES_PER_QUAD * FLOATS * Float.BYTES)) {
                throw fail(source, "group '" + name + "' claims " + quads
                    + " quads, more than the file holds");
            }

            // This cannot overflow, because the check above bounds quads by the buffer's size.
            final float[] vertices = new float[quads * VERTICES_PER_QUAD * FLOATS];
            /* The lowest and highest y among the group's vertices. */
            float low = Float.POSITIVE_INFINITY;
            float top = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < vertices.length; i++) {
                final float value = in.getFloat();
                /* A value that is not finite cannot be drawn, so the whole file is refused. */
                if (!Float.isFinite(value)) {
                    throw fail(source, "group '" + name + "' has a value that is not a number"
                        + " at float " + i);
                }
                vertices[i] = value;
                // Only y values feed the group's vertical centre and the model's height.
                if (i % FLOATS == 1) {
                    low = Math.min(low, value);
                    top = Math.max(top, value);
                }
            }

            names[g] = name;
            groups[g] = new OkeMeshGroups.Group(quads, vertices);
            centre[g] = (low + top) / 2f;
            // The height is the highest y over all groups, measured from 0. A model lying wholly
            // below 0 keeps a height of 0.
            height = Math.max(height, top);
        }

        // Trailing bytes are refused, so a file is either exactly one model or an error.
        if (in.hasRemaining()) {
            throw fail(source, in.remaining() + " bytes after the last group");
        }

        /* The farthest vertex from the point halfway up the vertical axis. */
        float radius = 0f;
        // Vertex positions are model-space, so the midpoint is half the height above y = 0, not
        // halfway between the lowest and highest y.
        final float mid = height / 2f;
        for (final OkeMeshGroups.Group group : groups) {
            final float[] v = group.vertices();
            for (int i = 0; i < v.length; i += FLOATS) {
                final float dy = v[i + 1] - mid;
                radius = Math.max(radius,
                    (float) Math.sqrt(v[i] * v[i] + dy * dy + v[i + 2] * v[i + 2]));
            }
        }
        return new Model(names, groups, centre, height, radius);
    }

    private static void need(final ByteBuffer in, final int bytes, final String source,
        final String what) {
        if (in.remaining() < bytes) {
            throw fail(source, "the file ends where " + what + " should be");
        }
    }

    private static IllegalArgumentException fail(final String source, final String reason) {
        return new IllegalArgumentException(source + ": " + reason);
    }
}
