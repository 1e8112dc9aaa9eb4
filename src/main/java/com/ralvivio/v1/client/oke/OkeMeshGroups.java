package com.ralvivio.v1.client.oke;

import com.ralvivio.v1.oke.rig.RigModel;

import java.util.Arrays;

/**
 * Splits a rig's quads into the given bone groups, each becoming one interleaved mesh.
 * Every bone with quads must belong to exactly one group.
 */
public final class OkeMeshGroups {

    /** Float count of one interleaved vertex: x y z u v n_x n_y n_z. */
    public static final int FLOATS_PER_VERTEX = 8;

    /** Quad count and interleaved vertices of one group. */
    public record Group(int quadCount, float[] vertices) {
    }

    /**
     * Static helpers only; never instantiated.
     */
    private OkeMeshGroups() {
    }

    /**
     * @param groupBones one entry per group, each the model's bone numbers
     */
    public static Group[] build(RigModel model, int[][] groupBones) {
        // owner[bone] holds the group that draws each bone, or -1 for none.
        int bones = model.boneCount();
        int[] owner = new int[bones];
        Arrays.fill(owner, -1);
        for (int g = 0; g < groupBones.length; g++) {
            for (int bone : groupBones[g]) {
                // A bone number outside the model is rejected rather than indexing out of range.
                if (bone < 0 || bone >= bones) {
                    throw new IllegalArgumentException(model.source()
                            + ": group " + g + " names the bone number " + bone
                            + ", which the model does not have");
                }
                // A bone in two groups would draw its quads twice.
                if (owner[bone] >= 0) {
                    throw new IllegalArgumentException(model.source()
                            + ": the bone '" + model.boneName(bone) + "' is in two groups (" + owner[bone] + " and " + g + ")");
                }
                owner[bone] = g;
            }
        }

        // Counted first so each group's buffer is exact and the vertex lines can be
        // written straight through.
        int[] quads = new int[groupBones.length];
        // Bones with no quads may belong to no group; bones with quads must have one.
        for (int bone = 0; bone < bones; bone++) {
            int count = model.boneQuadCount(bone);
            if (count == 0) {
                continue;
            }
            if (owner[bone] < 0) {
                throw new IllegalArgumentException(model.source()
                        + ": the bone '" + model.boneName(bone) + "' has " + count
                        + " quad(s) that no group draws");
            }
            quads[owner[bone]] += count;
        }

        Group[] out = new Group[groupBones.length];
        for (int g = 0; g < groupBones.length; g++) {
            // Four vertices per quad, eight floats each: 3 quads need 3 * 4 * 8 = 96 floats.
            float[] vertices = new float[quads[g] * 4 * FLOATS_PER_VERTEX];
            int at = 0;
            // Bones are walked in number order, so each group's quads keep the model's order.
            for (int bone = 0; bone < bones; bone++) {
                if (owner[bone] != g) {
                    continue;
                }
                int first = model.boneFirstQuad(bone);
                int last = first + model.boneQuadCount(bone);
                for (int q = first; q < last; q++) {
                    for (int k = 0; k < 4; k++) {
                        // Vertices of quad q are read as the four in a row starting at q * 4.
                        int v = q * 4 + k;
                        vertices[at++] = model.vertexPosition(v, 0);
                        vertices[at++] = model.vertexPosition(v, 1);
                        vertices[at++] = model.vertexPosition(v, 2);
                        vertices[at++] = model.vertexUv(v, 0);
                        vertices[at++] = model.vertexUv(v, 1);
                        // The quad's normal is repeated on each of its four vertices.
                        vertices[at++] = model.quadNormal(q, 0);
                        vertices[at++] = model.quadNormal(q, 1);
                        vertices[at++] = model.quadNormal(q, 2);
                    }
                }
            }
            out[g] = new Group(quads[g], vertices);
        }
        return out;
    }
}
