package com.ralvivio.v1.limitless;

/**
 * Client-side actions that common code can call without naming client-only
 * classes. No-op by default.
 */
public final class LimitlessClientHooks {
    private LimitlessClientHooks() {}

    /**
     * Replaced on the client; calling it elsewhere does nothing.
     */
    public static Runnable openGuide = () -> {};

}
