package com.ralvivio.v1.washitsu.furnishing;

/**
 * The furnishing hand rule: an empty hand acts on the furnishing, an occupied hand passes
 * the interaction on to the held item.
 */
public final class HandAction {

    private HandAction() {}

    public enum Result { NONE, ACT, PASS_ITEM }

    /** An empty hand acts only when the player may build; otherwise nothing happens. */
    public static Result decide(boolean handEmpty, boolean mayBuild) {
        // An occupied hand passes the interaction on to the item even when the player may not
        // build.
        if (!handEmpty) return Result.PASS_ITEM;
        return mayBuild ? Result.ACT : Result.NONE;
    }
}
