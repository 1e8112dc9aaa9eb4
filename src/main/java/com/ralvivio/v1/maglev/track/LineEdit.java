/*
 * Builds new node arrays from existing ones: it grows a line at either end, joins two lines end to
 * end after turning each the right way, and cuts a line at a node into the parts still long enough
 * to keep.
 */
package com.ralvivio.v1.maglev.track;

/**
 * 线路节点序列的结构编辑。每个方法都返回新数组, 不改动传入的数组。
 */
public final class LineEdit {

    private LineEdit() {}

    /** 把 {@code node} 接在线尾。 */
    public static long[] appendNode(long[] line, long node) {
        long[] grown = new long[line.length + 1];
        System.arraycopy(line, 0, grown, 0, line.length);
        grown[line.length] = node;
        return grown;
    }

    /** 把 {@code node} 接在线头。 */
    public static long[] prependNode(long[] line, long node) {
        long[] grown = new long[line.length + 1];
        grown[0] = node;
        System.arraycopy(line, 0, grown, 1, line.length);
        return grown;
    }

    /**
     * 两条线首尾相接成一条: 必要时翻转 a 使 {@code aEnd} 在末尾, 翻转 b 使 {@code bEnd} 在开头。
     *
     * @param aEnd a 的哪个端点接到 b 上
     * @param bEnd b 的哪个端点接到 a 上
     */
    public static long[] join(long[] a, long[] b, long aEnd, long bEnd) {
        // A single-node line counts as a tail here, so it is never reversed; both arrays must be
        // non-empty. Example: a=[1,2,3], b=[4,5], aEnd=1 and bEnd=5 give [3,2,1,5,4], with no
        // shared node merged.
        boolean aTail = a[a.length - 1] == aEnd;
        if (!aTail && a[0] != aEnd) throw new IllegalArgumentException("aEnd is not an end of a");
        boolean bHead = b[0] == bEnd;
        if (!bHead && b[b.length - 1] != bEnd) throw new IllegalArgumentException("bEnd is not an end of b");

        long[] tail = aTail ? a : reversed(a);
        long[] head = bHead ? b : reversed(b);

        long[] joined = new long[tail.length + head.length];
        System.arraycopy(tail, 0, joined, 0, tail.length);
        System.arraycopy(head, 0, joined, tail.length, head.length);
        return joined;
    }

    /**
     * 删掉第 {@code i} 个节点, 线从这里断开。两边各自至少还剩两个节点才保留, 前段在前、后段在后。
     */
    public static long[][] removeNode(long[] line, int i) {
        long[] head = slice(line, 0, i);
        long[] tail = slice(line, i + 1, line.length);
        // Parts shorter than two nodes are dropped. In [a,b,c,d,e], removing index 1 leaves only
        // [c,d,e], removing index 2 leaves [a,b] and [d,e], and the result can be an empty array.
        int keep = (head.length >= 2 ? 1 : 0) + (tail.length >= 2 ? 1 : 0);
        long[][] out = new long[keep][];
        int w = 0;
        if (head.length >= 2) out[w++] = head;
        if (tail.length >= 2) out[w] = tail;
        return out;
    }

    private static long[] slice(long[] line, int fromOffset, int toEndSomething) {
        // Math.max turns a reversed range into an empty part instead of a negative array size.
        long[] part = new long[Math.max(0, toEndSomething - fromOffset)];
        System.arraycopy(line, fromOffset, part, 0, part.length);
        return part;
    }

    private static long[] reversed(long[] line) {
        long[] out = new long[line.length];
        for (int k = 0; k < line.length; k++) out[k] = line[line.length - 1 - k];
        return out;
    }
}
