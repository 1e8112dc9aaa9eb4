package com.ralvivio.v1;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Applies the mod's mixins when the test run opens, before any test class loads a class they target, as the
 * game's loader does before the game starts.
 */
public final class MixinSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // This runs once when the launcher session opens, so the mixins are applied once for the
        // whole run.
        standin.mixin.Mixins.apply();
    }
}
