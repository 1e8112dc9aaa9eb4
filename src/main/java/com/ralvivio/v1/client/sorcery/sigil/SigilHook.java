package com.ralvivio.v1.client.sorcery.sigil;

/**
 * Which render hook carries the gameplay sigil pass.
 */
public enum SigilHook {
    /** Default: the end of the main pass. */
    END_MAIN,
    /** After the level has been rendered. */
    AFTER_LEVEL
}
