/*
 * Keeps the most recently accepted Six Eyes target payload, starting at NONE, in a volatile field
 * so a write is visible to readers on other threads.
 */
package com.ralvivio.v1.client.limitless;

import com.ralvivio.v1.limitless.net.SixEyesTargetSyncPayload;

/** Client-side copy of the last synced Six Eyes target. */
public final class SixEyesTargetClient {

    private static volatile SixEyesTargetSyncPayload target = SixEyesTargetSyncPayload.NONE;

    private SixEyesTargetClient() {
    }

    public static void accept(final SixEyesTargetSyncPayload payload) {
        target = payload;
    }

    public static SixEyesTargetSyncPayload target() {
        return target;
    }
}
