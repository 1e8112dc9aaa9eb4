/*
 * Finds the 16-unit grid cells a route crosses in the x–z plane. walk steps cell by cell along one
 * straight segment and passes each cell to a Visitor. along cuts an arc range of a TrackPath into
 * chords 0.5 long, samples their ends and feeds each chord to walk through the shared Piece. Piece
 * drops a cell that repeats straight after itself and forwards the rest with the chord's starting
 * arc length. Either method stops as soon as a visitor returns false.
 */
package com.ralvivio.v1.maglev.track;

/**
 * 路线经过的区格 (16 格一格)。
 *
 * <p>两件事: {@link #walk} 给<b>两个点</b>之间的直线扫出它经过的每一个格;
 * {@link #along} 给<b>一条弧线</b>扫出所有格以及每格所在段的起点弧长。
 */
public final class LineChunks {

    private LineChunks() {}

    /** 一个点落进哪个区格: {@code floor(coordinate / 16)}。 */
    public static int cell(double coordinate) { return (int) Math.floor(coordinate / 16.0); }

    /** 访问区格 {@code [cx, cz]}; 返回 {@code false} 即收手。 */
    public interface Visitor {
        boolean visit(int cx, int cz);
    }

    /** 访问区格 {@code [cx, cz]}, {@code s} 是当前折线段起点的弧长; 返回 {@code false} 即收手。 */
    public interface ArcVisitor {
        boolean visit(int cx, int cz, double s);
    }

    /**
     * 依次给出从 {@code (x0, z0)} 到 {@code (x1, z1)} 的直线穿过的所有区格。
     * 扫完全程返回 {@code true}, 访问器收手时返回 {@code false}。
     */
    public static boolean walk(double x0, double z0, double x1, double z1, Visitor visitor) {
        // cell floors rather than truncates, so negative coordinates land in the right cell: -0.5
        // gives -1, not 0.
        int x = cell(x0);
        int z = cell(z0);
        int endX = cell(x1);
        int endZ = cell(z1);
        if (!visitor.visit(x, z)) return false;

        double dx = x1 - x0;
        double dz = z1 - z0;
        int stepX = Integer.compare(endX, x);
        int stepZ = Integer.compare(endZ, z);

        while (x != endX || z != endZ) {
            boolean moveX;
            boolean moveZ;
            // Once one axis has reached its end cell only the other can still move, so no crossing
            // is computed and no division by a zero dx or dz happens.
            if (x == endX) {
                moveX = false;
                moveZ = true;
            } else if (z == endZ) {
                moveX = true;
                moveZ = false;
            } else {
                double boundX = (stepX > 0 ? (x + 1) : x) * 16.0;
                double boundZ = (stepZ > 0 ? (z + 1) : z) * 16.0;
                // toX and toZ are the fractions of the segment at which the next x and z grid
                // lines are crossed. Example (0,0) to (40,20): toX 0.4 beats toZ 0.8, so the walk
                // goes to (1,0); then both are 0.8, so it jumps diagonally to (2,1) and stops.
                double toX = (boundX - x0) / dx;
                double toZ = (boundZ - z0) / dz;
                // 先碰到哪条格线就往哪边走; 同时碰到则两边一起走, 扫出对角格
                moveX = toX <= toZ;
                moveZ = toZ <= toX;
            }
            if (moveX) x += stepX;
            if (moveZ) z += stepZ;
            if (!visitor.visit(x, z)) return false;
        }
        return true;
    }

    /**
     * 把弧线 {@code [s0, s1]} (夹到线长之内) 按 0.5 的步长切成折线, 逐段扫描区格。
     * 访问器拿到的是该格所在折线段起点的弧长。访问器收手时返回 {@code false}。
     */
    public static boolean along(TrackPath path, double s0, double s1, ArcVisitor visitor) {
        double lo = Math.max(0, Math.min(s0, s1));
        double hi = Math.min(path.length(), Math.max(s0, s1));
        Piece piece = PIECE;   // 共享的静态实例, 非线程安全
        piece.reset(path, visitor);
        path.sample(lo, START);
        piece.at(START);
        double step = 0.5;
        double from = lo;
        // Breakpoints are the multiples of 0.5 strictly above lo, computed as k*step so they don't
        // drift; lo 1.2 and hi 2.3 give runs 1.2–1.5, 1.5–2.0 and a final 2.0–2.3.
        long k = (long) Math.floor(lo / step) + 1L;
        for (double next = k * step; next < hi; next = k * step) {
            if (!piece.run(from, next)) return false;
            from = next;
            k++;
        }
        return piece.run(from, hi);
    }

    /** 逐段扫描折线, 并把结果转给 {@link ArcVisitor}。 */
    private static final class Piece implements Visitor {

        private final PathPoint end = new PathPoint();

        private TrackPath path;
        private ArcVisitor visitor;
        private double ax;
        private double az;
        private double sFrom;

        // 相邻两段的接点会被两段各扫一次, 上一格重复出现时在这里滤掉
        private int lastX;
        private int lastZ;

        void reset(TrackPath path, ArcVisitor visitor) {
            this.path = path;
            this.visitor = visitor;
            this.lastX = Integer.MIN_VALUE;
            this.lastZ = Integer.MIN_VALUE;
        }

        void at(PathPoint start) {
            ax = start.x;
            az = start.z;
        }

        /** 扫过从当前点到 {@code sTo} 处的这一段。收手时返回 {@code false}。 */
        boolean run(double sFrom, double sTo) {
            path.sample(sTo, end);
            double bx = end.x;
            double bz = end.z;
            this.sFrom = sFrom;
            boolean more = walk(ax, az, bx, bz, this);
            ax = bx;
            az = bz;
            return more;
        }

        @Override
        public boolean visit(int cx, int cz) {
            // Only the cell just before is filtered, so a cell that is left and entered again
            // later is reported again.
            if (cx == lastX && cz == lastZ) return true;
            lastX = cx;
            lastZ = cz;
            return visitor.visit(cx, cz, sFrom);
        }
    }

    private static final PathPoint START = new PathPoint();
    private static final Piece PIECE = new Piece();
}
