package com.ralvivio.v1.maglev.track;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * One guideway line: the chain of node keys in drawing order, its speed cap, the
 * stop coils attached to it in order along the path, and the baked
 * {@link TrackPath} -- recomputed lazily whenever the revision changes.
 */
public final class TrackLine {

    /** Offset of a node's path point within its block: the center of the top face. */
    public static final double NODE_POINT_X = 0.5;
    public static final double NODE_POINT_Y = 1.0;
    public static final double NODE_POINT_Z = 0.5;

    public final int id;
    /** Bumped on every chain/coil change; a changed revision triggers a rebake. */
    public int revision;
    /** Node keys (BlockPos long) in drawing order. */
    public long[] nodes;
    /** Speed cap of the line, in blocks per tick. */
    public double speedCapBpt;
    /** Keys of the attached stop coils, in order along the path. */
    public long[] coils;

    /** The baked curve, null while the line is dormant. */
    private @Nullable TrackPath path;
    /** Line speed: {@link #speedCapBpt} limited by the tightest bend of the baked path. */
    private double lineSpeed;

    /**
     * MIN_VALUE never matches a real revision, so the first call to path() always bakes.
     */
    private int bakedRevision = Integer.MIN_VALUE;

    /** x,z pairs of the nodes, rebuilt with the path. */
    private int[] nodeXZ = new int[0];

    TrackLine(int id, int revision, long[] nodes, double speedCapBpt, long[] coils) {
        this.id = id;
        this.revision = revision;
        this.nodes = nodes;
        this.speedCapBpt = speedCapBpt;
        this.coils = coils;
    }

    /** The baked curve, or null while the chain breaks the node spacing or the guideway limits. */
    public @Nullable TrackPath path() {
        // Edits bump revision instead of clearing the path, so every reader rebakes lazily; a line
        // bakes at most once per revision.
        if (this.bakedRevision != this.revision) {
            rebake();
        }
        return this.path;
    }

    /** Line speed [blocks/tick]: the cap limited by the baked bend; 0 when dormant. */
    public double lineSpeed() {
        if (this.bakedRevision != this.revision) {
            rebake();
        }
        return this.lineSpeed;
    }

    /** Whether this line has no baked path, so no train runs on it until it is edited back within the limits. */
    public boolean dormant() {
        return path() == null;
    }

    /** The first node of the chain. */
    public long anchor() {
        return this.nodes[0];
    }

    /** Whether a node is the first or the last node of the chain. */
    public boolean isEnd(long node) {
        return this.nodes[0] == node || this.nodes[this.nodes.length - 1] == node;
    }

    /** Index of a node on the chain, -1 if absent. */
    public int indexOf(long node) {
        for (int i = 0; i < this.nodes.length; i++) {
            if (this.nodes[i] == node) {
                return i;
            }
        }
        return -1;
    }

    /** Index of a coil (station) on the chain, -1 if absent. */
    public int stationOf(long coil) {
        for (int i = 0; i < this.coils.length; i++) {
            if (this.coils[i] == coil) {
                return i;
            }
        }
        return -1;
    }

    private void rebake() {
        this.bakedRevision = this.revision;
        this.path = bake(this.nodes);
        // A dormant line gets speed 0, so a line that does not bake can never carry a train.
        this.lineSpeed = this.path == null ? 0.0 // dormant
                : TrackRules.lineSpeed(this.speedCapBpt, this.path.minRadius());
        // Node x,z pairs are cached with the bake, so a chain edit must also bump revision or
        // nearHorizontally reads stale nodes.
        int[] xz = new int[2 * this.nodes.length];
        for (int i = 0; i < this.nodes.length; i++) {
            BlockPos p = BlockPos.of(this.nodes[i]);
            xz[2 * i] = p.getX();
            xz[2 * i + 1] = p.getZ();
        }
        this.nodeXZ = xz;
    }

    /** Whether any node lies within {@code reach} of (x, z), measured horizontally. */
    public boolean nearHorizontally(int x, int z, int reach) {
        if (this.bakedRevision != this.revision) {
            rebake();
        }
        // Squared distances use long so large block coordinates cannot overflow int; reach 3 gives
        // a limit of 9.
        long limit = (long) reach * reach;
        for (int i = 0; i < this.nodeXZ.length; i += 2) {
            long dx = this.nodeXZ[i] - x;
            long dz = this.nodeXZ[i + 1] - z;
            if (dx * dx + dz * dz <= limit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bakes a chain into a path in world coordinates.
     *
     * @return the baked path, or null for fewer than two nodes or when the spacing or the limits do not hold
     */
    public static @Nullable TrackPath bake(long[] nodes) {
        if (nodes.length < 2) {
            return null;
        }
        double[] pts = relative(nodes);
        if (TrackRules.judgeSpacing(pts) != TrackRules.Link.OK) {
            return null;
        }
        BlockPos first = BlockPos.of(nodes[0]);
        // The points are relative to the first node and the bake origin puts them back in world
        // space.
        TrackPath baked = TrackBake.bake(first.getX(), first.getY(), first.getZ(), pts);
        return TrackRules.judgeBaked(baked) == TrackRules.Link.OK ? baked : null;
    }

    /** Node points relative to the first node (keeps precision far from the origin). */
    public static double[] relative(long[] nodes) {
        double[] out = new double[3 * nodes.length];
        if (nodes.length == 0) {
            return out;
        }
        BlockPos first = BlockPos.of(nodes[0]);
        for (int i = 0; i < nodes.length; i++) {
            BlockPos p = BlockPos.of(nodes[i]);
            // Each point is the top face center of its block; for nodes at (100,64,100) and
            // (103,64,104) this gives (0.5,1,0.5) and (3.5,1,4.5).
            out[3 * i] = p.getX() - first.getX() + NODE_POINT_X;
            out[3 * i + 1] = p.getY() - first.getY() + NODE_POINT_Y;
            out[3 * i + 2] = p.getZ() - first.getZ() + NODE_POINT_Z;
        }
        return out;
    }

    /** Projects a coil key onto the baked path; NaN when the line has no baked path. */
    public double coilS(long coilKey) {
        TrackPath baked = path();
        if (baked == null) {
            return Double.NaN;
        }
        BlockPos c = BlockPos.of(coilKey);
        // A coil is measured from the same top-face-center offset as nodes, so a coil block right
        // on a node projects onto that node.
        return baked.project(c.getX() + NODE_POINT_X, c.getY() + NODE_POINT_Y,
                c.getZ() + NODE_POINT_Z);
    }

    /** Distance from a coil to the baked path; INFINITY when dormant. */
    public double coilDistance(long coilKey, PathPoint scratch) {
        TrackPath baked = path();
        if (baked == null) {
            return Double.POSITIVE_INFINITY;
        }
        BlockPos c = BlockPos.of(coilKey);
        double x = c.getX() + NODE_POINT_X;
        double y = c.getY() + NODE_POINT_Y;
        double z = c.getZ() + NODE_POINT_Z;
        // scratch is overwritten; it is shared by the graph, so this must not run on two threads
        // at once.
        baked.sample(baked.project(x, y, z), scratch);
        double dx = x - scratch.x;
        double dy = y - scratch.y;
        double dz = z - scratch.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
