/** Stand-in for Minecraft's InteractionResult (not the real class): the outcome of a use or interaction. */
package net.minecraft.world;

/** Outcome of an interaction: whether it consumed the action, and which side should swing. */
public final class InteractionResult {
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS", true);
    public static final InteractionResult SUCCESS_SERVER = new InteractionResult("SUCCESS_SERVER", true);
    public static final InteractionResult CONSUME = new InteractionResult("CONSUME", true);
    public static final InteractionResult FAIL = new InteractionResult("FAIL", false);
    public static final InteractionResult PASS = new InteractionResult("PASS", false);
    public static final InteractionResult TRY_WITH_EMPTY_HAND = new InteractionResult("TRY_WITH_EMPTY_HAND", false);

    private final String name;
    private final boolean consumes;

    private InteractionResult(String name, boolean consumes) {
        this.name = name;
        this.consumes = consumes;
    }

    /** Whether the interaction was handled and stops further processing. */
    public boolean consumesAction() {
        return consumes;
    }

    @Override
    public String toString() {
        return name;
    }
}
