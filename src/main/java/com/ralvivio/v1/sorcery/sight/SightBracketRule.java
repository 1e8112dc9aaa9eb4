package com.ralvivio.v1.sorcery.sight;

/**
 * Whether the sight lens marks a target, free of every game type so it can be
 * checked without a game instance.
 */
public final class SightBracketRule {

    private SightBracketRule() {}

    /**
     * Whether one frame should draw a mark on a target: a hostile mob or boss
     * seen through the raised lens. A player is never marked.
     *
     * @param lensUp           the raised lens is what opens the mode
     * @param hostileOrBoss    the marked target must be a hostile mob or a boss
     * @param player           a player is never marked
     * @param lineOfSight      whether the target is in line of sight; not consulted
     */
    public static boolean shows(boolean lensUp, boolean hostileOrBoss,
                                boolean player, boolean lineOfSight) {
        // lineOfSight is taken so callers keep one signature but never changes the result.
        return lensUp && hostileOrBoss && !player;
    }
}
