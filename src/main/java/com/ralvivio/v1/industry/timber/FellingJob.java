package com.ralvivio.v1.industry.timber;

import java.util.List;

/**
 * Progress of one felling: the leaves are cut first, then the logs.
 */
public final class FellingJob {
    /** How many wood pieces one log cut yields. */
    public static final int PLANKS_PER_LOG = 6;

    /** Cutter ticks per block broken. */
    public static final int TICKS_PER_LEAF = 1;
    public static final int TICKS_PER_LOG = 6;

    /**
     * One finished cut.
     *
     * @param pos block position
     * @param leaf whether the block was a leaf rather than a log
     */
    public record Cut(int[] pos, boolean leaf) {}

    /**
     * Indexes 0 to leaves.size() - 1 are leaves, and the rest map onto logs in order.
     */
    private final List<int[]> leaves;
    private final List<int[]> logs;
    private int next;
    private int progress;

    public FellingJob(TreeScan.Tree tree) {
        this.leaves = tree.leaves();
        this.logs = tree.logs();
    }

    public int total() {
        return leaves.size() + logs.size();
    }

    /** The block the cutter works next, or {@code null} once done. */
    public int[] target() {
        return done() ? null : at(next);
    }

    public boolean onLeaves() {
        return next < leaves.size();
    }

    private int[] at(int index) {
        return index < leaves.size() ? leaves.get(index) : logs.get(index - leaves.size());
    }

    public boolean done() {
        return next >= total();
    }

    /** Fraction of the felling done, counting the part of the current block already cut. */
    public double progress() {
        // An empty tree counts as fully done, which also avoids dividing by zero below.
        if (total() == 0) {
            return 1;
        }
        // A leaf block needs one tick, so its partial is always zero; a log at 3 of 6 ticks adds
        // 0.5 block.
        double partial = done() ? 0 : (double) progress / (onLeaves() ? TICKS_PER_LEAF : TICKS_PER_LOG);
        // The clamp keeps a restored progress larger than the block's need from reporting over 1.
        return Math.min(1, (next + partial) / total());
    }

    /**
     * One tick of work.
     *
     * @param powered whether the machine is powered this tick
     * @param room whether the drops fit
     * @return a cut to break and drop, or {@code null} while still on the same block
     */
    public Cut tick(boolean powered, boolean room) {
        if (done() || !powered) {
            return null;
        }
        boolean leaf = onLeaves();
        int need = leaf ? TICKS_PER_LEAF : TICKS_PER_LOG;

        // With one tick per leaf, a leaf is finished on the same tick it is started.
        if (progress + 1 < need) {
            progress++;
            return null;
        }

        if (!room) {
            // Hold on the finished block until drops fit, rather than deleting them for lack
            // of space.
            progress = need - 1;
            return null;
        }

        // The position is read before next advances, so the returned cut is the block just
        // finished.
        int[] pos = at(next);
        next++;
        progress = 0;
        return new Cut(pos, leaf);
    }

    /**
     * Abandon the current block and move on.
     */
    public void skip() {
        // After the last block, skip does nothing, so next never passes total().
        if (!done()) {
            next++;
            progress = 0;
        }
    }

    /**
     * Resume from a save. Out-of-range values clamp.
     *
     * @param next index of the block in progress
     * @param progress ticks spent on it so far
     */
    public void restore(int next, int progress) {
        // Clamping to total() lets a save from a smaller tree resume as already done.
        this.next = Math.clamp(next, 0, total());
        this.progress = Math.max(0, progress);
    }

    public int next() {
        return next;
    }

    public int cutProgress() {
        return progress;
    }
}
