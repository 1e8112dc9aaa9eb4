package com.ralvivio.v1.client.ui.orrery;

/**
 * A fixed-capacity undo/redo history of value transitions. When full, the oldest step is dropped.
 */
public final class UndoStack {

    /** The default depth. */
    public static final int DEFAULT_CAPACITY = 20;

    /** Each step stores the whole transition, so a redo restores exactly what was shown rather than
     *  re-converting it. */
    private final double[] before;
    private final double[] after;

    /**
     * A circular buffer. head is the oldest stored step, the next undoCount slots are the past,
     * and the redoCount slots after them are the future. undoCount + redoCount never exceeds
     * capacity.
     */
    private int head;
    private int undoCount;
    private int redoCount;

    public UndoStack() {
        this(DEFAULT_CAPACITY);
    }

    public UndoStack(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.before = new double[capacity];
        this.after = new double[capacity];
    }

    public int capacity() {
        return before.length;
    }

    public boolean canUndo() {
        return undoCount > 0;
    }

    public boolean canRedo() {
        return redoCount > 0;
    }

    /**
     * Records {@code from → to}. Any redo future is discarded.
     */
    public void push(double from, double to) {
        // A fresh edit invalidates any redo future,
        redoCount = 0;
        // so the slot it lands in is the current end of the stored past, dropping the oldest step
        // when the stack is full.
        int cap = before.length;
        int slot = (head + undoCount) % cap;
        if (undoCount == cap) {
            // Example with capacity 3, head 0 and undoCount 3: slot 0 is overwritten and head
            // moves to 1.
            slot = head;
            head = (head + 1) % cap;
        } else {
            undoCount++;
        }
        before[slot] = from;
        after[slot] = to;
    }

    /** The value to return to, or {@link Double#NaN} when there is nothing to undo. */
    public double undo() {
        if (undoCount == 0) {
            return Double.NaN;
        }
        int cap = before.length;
        // The newest past step is the last of the undoCount slots from head.
        int slot = (head + undoCount - 1) % cap;
        undoCount--;
        redoCount++;
        return before[slot];
    }

    /** The value to return to, or {@link Double#NaN} when there is nothing to redo. */
    public double redo() {
        if (redoCount == 0) {
            return Double.NaN;
        }
        int cap = before.length;
        // The first future step sits just past the stored past.
        int slot = (head + undoCount) % cap;
        redoCount--;
        undoCount++;
        return after[slot];
    }

    public void clear() {
        // The arrays keep stale values, but the counts bound what is ever read.
        head = 0;
        undoCount = 0;
        redoCount = 0;
    }
}
