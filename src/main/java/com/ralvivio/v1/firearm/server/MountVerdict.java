/*
 * Outcomes of a request to mount or unmount a part on a gun; succeeded treats three values as
 * success and all others, DROPPED included, as failure.
 */
package com.ralvivio.v1.firearm.server;

/**
 * 装卸配件的判决。
 */
public enum MountVerdict {
    MOUNTED,
    UNMOUNTED,
    /** 装配无变化。不算失败。 */
    UNCHANGED,
    DROPPED,
    NO_GUN,
    WRONG_SLOT,
    CANNOT_USE,
    NO_DEFINITION,
    BAD_REQUEST,
    UNKNOWN_PART,
    NO_SOCKET,
    REFUSED_BY_GUN,
    BUSY,
    NOT_CARRIED;

    /**
     * MOUNTED / UNMOUNTED / UNCHANGED 视为成功。
     */
    public static boolean succeeded(MountVerdict v) {
        return v == MOUNTED || v == UNMOUNTED || v == UNCHANGED;
    }
}
