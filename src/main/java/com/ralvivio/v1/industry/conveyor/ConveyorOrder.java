/*
 * Orders conveyor node ids so that every node comes before the nodes that feed it. Ids are sorted
 * and replaced by dense indices, and edges are built in index order with unknown targets and
 * self-loops dropped. An iterative Tarjan search emits strongly connected components as they
 * finish, which puts sinks first. Single nodes are written directly, while cycles go through
 * writeCycle, which orders their members by breadth-first distance.
 */
package com.ralvivio.v1.industry.conveyor;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.function.LongFunction;

/**
 * コンベヤのノードを下流から先に並べる順序付け。
 *
 * <p>グラフは循環しうるので、Tarjan の強連結成分分解で並べ、循環（成分）の中は決定的な順に並べる。
 * 入力の並びによらず、同じグラフなら同じ結果になる。
 */
public final class ConveyorOrder {
    private ConveyorOrder() {
    }

    /**
     * 全ノードを下流が上流より先になるように並べる。
     *
     * @param nodes      ノードのID
     * @param downstream IDから送り先IDの配列（null なら送り先なし）
     * @return 下流から順に並んだ、同じID集合
     */
    public static long[] downstreamFirst(long[] nodes, LongFunction<long[]> downstream) {
        // ID の昇順を添字にして、入力の並びに依存しないようにする。
        long[] sorted = nodes.clone();
        Arrays.sort(sorted);
        Long2IntOpenHashMap index = new Long2IntOpenHashMap(sorted.length);
        // -1 marks an id outside the node set, so edges to such ids are ignored.
        index.defaultReturnValue(-1);
        for (int i = 0; i < sorted.length; i++) {
            index.put(sorted[i], i);
        }

        int n = sorted.length;
        int[][] out = new int[n][];
        for (int i = 0; i < n; i++) {
            // A null result gives no edges; edges to unknown ids or back to the node itself are
            // removed, and the array is trimmed.
            long[] next = downstream.apply(sorted[i]);
            int[] edges = new int[next == null ? 0 : next.length];
            int count = 0;
            for (int k = 0; k < edges.length; k++) {
                int j = index.get(next[k]);
                if (j >= 0 && j != i) {
                    edges[count++] = j;
                }
            }
            int[] trimmed = Arrays.copyOf(edges, count);
            Arrays.sort(trimmed); // 辺の順も添字順に揃える。
            out[i] = trimmed;
        }

        // Tarjan の強連結成分分解を、再帰を使わず明示的なスタックで行う。
        int[] order = new int[n];          // 成分の完了順＝下流から
        int written = 0;
        int[] low = new int[n];            // low-link
        int[] num = new int[n];            // 訪問順（-1＝未訪問）
        Arrays.fill(num, -1);
        boolean[] onStack = new boolean[n];
        int[] stack = new int[n];
        int top = 0;
        // 呼び出しスタック：頂点と、次に見る辺の添字
        int[] callNode = new int[n];
        int[] callEdge = new int[n];
        int counter = 0;

        for (int root = 0; root < n; root++) {
            if (num[root] >= 0) {
                continue;
            }
            int depth = 0;
            callNode[0] = root;
            callEdge[0] = 0;
            // low starts at the visit number and drops to the smallest visit number reachable
            // among vertices still on the stack.
            low[root] = num[root] = counter++;
            stack[top++] = root;
            onStack[root] = true;

            while (depth >= 0) {
                int v = callNode[depth];
                if (callEdge[depth] < out[v].length) {
                    // callEdge is advanced before descending, so work at this depth resumes at the
                    // next edge when control returns.
                    int w = out[v][callEdge[depth]++];
                    if (num[w] < 0) {
                        low[w] = num[w] = counter++;
                        stack[top++] = w;
                        onStack[w] = true;
                        callNode[++depth] = w;
                        callEdge[depth] = 0;
                    } else if (onStack[w]) {
                        // An edge to a vertex still on the stack stays inside the current
                        // component, so that vertex's visit number can lower low.
                        low[v] = Math.min(low[v], num[w]);
                    }
                } else {
                    // When low equals num, v roots a finished component, and everything pushed
                    // after it belongs to that component.
                    if (low[v] == num[v]) {
                        // v を根とする成分をスタックから取り出す。
                        int start = top;
                        do {
                            start--;
                        } while (stack[start] != v);

                        int size = top - start;
                        if (size == 1) {
                            order[written++] = v;
                            onStack[v] = false;
                        } else {
                            written = writeCycle(stack, start, top, out, onStack, order, written);
                        }
                        // Popping after writing leaves only unfinished vertices on the stack.
                        top = start;
                    }
                    depth--;
                    if (depth >= 0) {
                        // Returning to the parent passes the child's low upward, as recursion
                        // would.
                        low[callNode[depth]] = Math.min(low[callNode[depth]], low[v]);
                    }
                }
            }
        }

        // For example, ids [30, 10, 20] with 10→20 and 20→30 become indices 0→1→2; the search
        // finishes 2, then 1, then 0, giving [30, 20, 10].
        long[] result = new long[n];
        for (int i = 0; i < n; i++) {
            result[i] = sorted[order[i]];
        }
        return result;
    }

    /** 循環する成分を書き出す。最小添字の頂点からの距離が遠い順、同距離は添字順に並べる。 */
    private static int writeCycle(int[] stack, int start, int top, int[][] out, boolean[] onStack, int[] order, int written) {
        // Sorting lets binarySearch test membership and makes members[0] the smallest index.
        int[] members = Arrays.copyOfRange(stack, start, top);
        Arrays.sort(members);
        // 最小添字の頂点から成分内を幅優先探索して距離を測る。
        Int2IntOpenHashMap distance = new Int2IntOpenHashMap(members.length);
        distance.defaultReturnValue(-1);
        IntArrayList queue = new IntArrayList(members.length);
        distance.put(members[0], 0);
        queue.add(members[0]);
        // The search follows only edges to members; in a strongly connected component every member
        // is reachable from members[0], so each one gets a distance.
        for (int head = 0; head < queue.size(); head++) {
            int v = queue.getInt(head);
            for (int w : out[v]) {
                if (Arrays.binarySearch(members, w) >= 0 && distance.get(w) < 0) {
                    distance.put(w, distance.get(v) + 1);
                    queue.add(w);
                }
            }
        }
        Integer[] byDistance = Arrays.stream(members).boxed().toArray(Integer[]::new);
        // For a cycle 0→1→2→0 the distances are 0, 1 and 2, so the members are written 2, 1, 0.
        Arrays.sort(byDistance, (a, b) -> {
            int da = distance.get(a), db = distance.get(b);
            return da != db ? Integer.compare(db, da) : Integer.compare(a, b); // 遠い順、同距離は添字順。
        });
        for (int v : byDistance) {
            order[written++] = v;
            onStack[v] = false;
        }
        return written;
    }
}
