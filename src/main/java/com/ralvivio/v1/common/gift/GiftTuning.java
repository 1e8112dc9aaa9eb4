package com.ralvivio.v1.common.gift;

/**
 * Constants and the code check of the apology chest. The roll itself is {@link GiftRoll}.
 */
public final class GiftTuning {

    /** The apology code. */
    public static final String CODE = "OUKA-5567";

    /** One vanilla double chest. */
    public static final int CHEST_SLOTS = 54;

    /** How far from the player the chest may be placed. */
    public static final int PLACEMENT_REACH = 3;

    /** Lateral offsets tried in order when looking for a place for the chest. */
    public static final int[] LATERAL_STARTS = {0, 1, -1, 2, -2};

    /**
     * Resource path of the pool read by the gift roll.
     */
    public static final String POOL_PATH = "gift/apology_pool.json";

    /** Ledger id of the apology gift. */
    public static final String LEDGER_ID = "apology_gift";

    // Group shares.
    public static final int WEIGHT_OUKA = 33;
    /**
     * The five group shares add up to 100, so each reads directly as a percentage before orphaned
     * shares are redistributed.
     */
    public static final int WEIGHT_VANILLA = 34;
    public static final int WEIGHT_HALIA = 8;
    public static final int WEIGHT_CHERRY = 8;
    public static final int WEIGHT_TSUBOMI = 17;

    // Rarity shares.
    public static final int WEIGHT_RARE = 2;
    /**
     * These are the relative draw weights of entries in pickEntry, so a higher-rarity entry is
     * drawn more often than a lower one within its group.
     */
    public static final int WEIGHT_EPIC = 3;
    public static final int WEIGHT_LEGENDARY = 4;

    /** The largest stack count an entry of the pool may have. */
    public static final int MAX_STACK_IN_POOL = 64;

    // Translation keys — the player-facing prose lives behind these, never inline.
    public static final String KEY_CHEST_NAME = "ouka.gift.chest_name";
    public static final String KEY_USAGE = "ouka.gift.usage";
    public static final String KEY_ARRIVED = "ouka.gift.arrived";
    public static final String KEY_INVALID = "ouka.gift.invalid";
    public static final String KEY_ALREADY = "ouka.gift.already";
    public static final String KEY_NO_SPACE = "ouka.gift.no_space";
    public static final String KEY_UNAVAILABLE = "ouka.gift.unavailable";

    /**
     * Holds constants only; never instantiated.
     */
    private GiftTuning() {
    }

    /**
     * Whether {@code typed} is the apology code. Case is ignored — "OUKA-5567" and
     * "ouka-5567" are the same code.
     */
    public static boolean codeMatches(String typed) {
        // Calling equalsIgnoreCase on the constant makes a null input return false instead of
        // throwing.
        return CODE.equalsIgnoreCase(typed);
    }
}
