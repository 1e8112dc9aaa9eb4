package com.ralvivio.v1.industry.assembly;

/**
 * The pure rules of the Assembly Line's recipe selection: how the selection
 * becomes a {@link Mode}, what a mode allows, and which
 * {@link AssemblyStatus} a line settles on.
 *
 * <p>An empty id means no selection ({@link Mode#NONE}); a non-empty id that
 * does not resolve is {@link Mode#MISSING}. Only a {@link Mode#READY} line
 * starts assembling or accepts items.
 */
public final class AssemblySelection {

    /** The longest selected recipe id that is accepted. */
    public static final int MAX_ID_LENGTH = 256;

    /** Whether the line has a recipe selected and whether it resolves. */
    public enum Mode {
        /** No recipe selected. */
        NONE,
        /** A recipe is selected and resolves. */
        READY,
        /** A recipe is selected but cannot be resolved. */
        MISSING
    }

    private AssemblySelection() {}

    /** The mode given whether an id is selected and whether it resolves. */
    public static Mode mode(boolean hasId, boolean resolves) {
        // Without an id the mode is NONE even when resolves is true.
        if (!hasId) {
            return Mode.NONE;
        }
        return resolves ? Mode.READY : Mode.MISSING;
    }

    /** Whether assembly may start: only a ready line with a complete set of inputs. */
    public static boolean starts(Mode mode, boolean exactSnapshotComplete) {
        // A NONE or MISSING line never starts, whatever inputs it holds.
        return mode == Mode.READY && exactSnapshotComplete;
    }

    /** Whether an item is accepted: only by a ready line whose selected recipe uses it. */
    public static boolean accepts(Mode mode, boolean usedByShapedSelection) {
        // A line that is not READY refuses every item, including ones its last recipe used.
        return mode == Mode.READY && usedByShapedSelection;
    }

    /** The status a line settles on, most pressing cause first. */
    public static AssemblyStatus status(boolean running, boolean blockedAtStart, Mode mode,
            boolean progressEmpty, boolean recipeComplete, boolean inputEmpty, boolean powered) {
        // The checks run in priority order: a running line reports RUNNING even with no selection,
        // and BLOCKED outranks every selection problem.
        if (running) {
            return AssemblyStatus.RUNNING;
        }
        if (blockedAtStart) {
            return AssemblyStatus.BLOCKED;
        }
        if (mode == Mode.NONE) {
            return AssemblyStatus.NO_SELECTION;
        }
        if (mode == Mode.MISSING) {
            return AssemblyStatus.MISSING_RECIPE;
        }
        // Power is only reported once there is progress or a complete recipe; an unpowered line
        // with nothing to assemble shows IDLE or INCOMPLETE instead.
        if (progressEmpty && !recipeComplete) {
            // Nothing to assemble yet: idle when the intake is empty, otherwise incomplete.
            return inputEmpty ? AssemblyStatus.IDLE : AssemblyStatus.INCOMPLETE;
        }
        if (!powered) {
            return AssemblyStatus.UNPOWERED;
        }
        return AssemblyStatus.IDLE;
    }
}
