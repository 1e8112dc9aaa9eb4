package com.ralvivio.v1.washitsu.furnishing;

/**
 * What a lit fixture does when a hand reaches for it.
 */
public final class LitDecision {
    /** How the fixture is switched. */
    public enum Control {
        /** A bare hand toggles it. */
        HAND,
        /** Lit with flint and steel or a fire charge, put out with a shovel
         *  or a water bucket. */
        FIRE
    }

    /** What the hand holds. */
    public enum Held {
        EMPTY, FLINT_AND_STEEL, FIRE_CHARGE, SHOVEL, WATER_BUCKET, OTHER
    }

    public enum Action {
        /** Nothing happens. */
        NONE,
        /** Toggle the lit state. */
        TOGGLE,
        /** Lit with flint and steel (one point off its durability). */
        LIGHT_FLINT,
        /** Lit with a fire charge (one off the stack). */
        LIGHT_CHARGE,
        /** Put out with a shovel (one point off its durability). */
        PUT_OUT_TOOL,
        /** Put out with water — the bucket comes back empty. */
        PUT_OUT_WATER,
        /** Leave it to the item's own use. */
        PASS_ITEM
    }

    private LitDecision() {
    }

    /**
     * This is a pure function of its inputs; LitBlock maps each action to its side effects.
     */
    public static Action decide(Control control, boolean lit, Held held, boolean mayBuild) {
        return switch (control) {
            case HAND ->
                held == Held.EMPTY ? (mayBuild ? Action.TOGGLE : Action.NONE) : Action.PASS_ITEM;
            case FIRE -> fire(lit, held, mayBuild);
        };
    }

    private static Action fire(boolean lit, Held held, boolean mayBuild) {
        // Without build permission nothing is changed, but an item may still act on its own.
        if (!mayBuild) {
            return held == Held.EMPTY ? Action.NONE : Action.PASS_ITEM;
        }
        return switch (held) {
            // On a FIRE fixture a bare hand never toggles it, whatever the lit state.
            case EMPTY -> Action.NONE;
            // A gesture whose result already holds leaves the item to its own use.
            case FLINT_AND_STEEL -> lit ? Action.PASS_ITEM : Action.LIGHT_FLINT;
            case FIRE_CHARGE -> lit ? Action.PASS_ITEM : Action.LIGHT_CHARGE;
            case SHOVEL -> lit ? Action.PUT_OUT_TOOL : Action.PASS_ITEM;
            case WATER_BUCKET -> lit ? Action.PUT_OUT_WATER : Action.PASS_ITEM;
            case OTHER -> Action.PASS_ITEM;
        };
    }
}
