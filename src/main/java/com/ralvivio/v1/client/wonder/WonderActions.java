package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.firearm.GunAction;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.oke.rig.RigClip;

import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

public final class WonderActions {

    /** The chosen clip, how far in seconds, and the clip's name for diagnosis. */
    public record Pick(RigClip clip, double seconds, String name) {
    }

    /** Clip-name fallbacks, first match wins. */
    static final String[] RELOAD_EMPTY = {"reload_empty", "reload_empty_all", "reload_empty_clip",
            "reload_intro_empty_all"};
    static final String[] RELOAD_TACTICAL = {"reload_tactical", "reload_tactical_clip",
            "reload_empty", "reload_empty_clip"};
    static final String[] RELOAD_SHELL = {"reload_loop", "reload_loop_2", "reload_loop_semi"};
    static final String[] INTRO_EMPTY = {"reload_intro_empty", "reload_empty_intro"};
    static final String[] INTRO = {"reload_intro"};
    static final String[] LOOP = {"reload_loop", "reload_loop_2", "reload_loop_semi"};
    static final String[] END = {"reload_end"};
    static final String[] INSPECT_LOADED = {"inspect", "inspect_01"};
    static final String[] INSPECT_EMPTY = {"inspect_empty", "inspect"};

    private WonderActions() {
    }

    static @Nullable String firstPresent(final String[] chain, final Predicate<String> has) {
        for (final String name : chain) {
            if (has.test(name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Play the {@code intro} and {@code end} clips as one-shots at the window edges and
     * cycle {@code loop} across the middle. {@code null} when the rig has no loop clip.
     */
    static @Nullable Pick phased(final WonderRigs.Rig rig, final String[] intro, final double since, final double window) {
        final String loopName = firstPresent(LOOP, rig::hasClipNamed);
        final RigClip loop = loopName == null ? null : rig.clip(loopName);
        if (loop == null) {
            return null;
        }
        final String introName = firstPresent(intro, rig::hasClipNamed);
        final String endName = firstPresent(END, rig::hasClipNamed);
        final RigClip introClip = introName == null ? null : rig.clip(introName);
        final RigClip endClip = endName == null ? null : rig.clip(endName);
        // since and window are in ticks; dividing by 20 converts them to seconds.
        final double sec = since / 20.0;
        final double total = window / 20.0;
        final double introLen = introClip == null ? 0.0 : introClip.length();
        final double endLen = endClip == null ? 0.0 : endClip.length();

        if (introClip != null && sec < introLen) {
            return new Pick(introClip, sec, introName);
        }
        // The end clip plays in the window's last endLen seconds. For example, with a 3 s window
        // and a 0.5 s end clip it starts at 2.5 s.
        if (endClip != null && sec >= total - endLen) {
            return new Pick(endClip, Math.max(0.0, sec - (total - endLen)), endName);
        }
        final double loopLen = loop.length();
        // The loop is timed from the end of the intro, and a zero-length loop clip is held at 0 so
        // the modulo does not produce NaN.
        final double t = loopLen <= 0.0 ? 0.0 : (sec - introLen) % loopLen;
        return new Pick(loop, Math.max(0.0, t), loopName);
    }

    /** The time since the action started, stretched so the window spans the whole clip. */
    static double warp(final double since, final double window, final double clipLength) {
        // Stretch example: 10 ticks into a 40-tick window on a 2 s clip gives 0.5 s, whatever the
        // clip's native pace.
        return since / window * clipLength;
    }

    /**
     * Pick the clip for this frame, or {@code null} for none: no state, an action from
     * before the gun was held, an empty or elapsed reload window, or no matching clip on
     * the rig. Inspect plays only while neither sprinting nor aiming.
     */
    public static @Nullable Pick pick(final WonderRigs.Rig rig, final @Nullable GunState state,
                                      final double nowTicks, final long heldSince,
                                      final boolean sprinting, final boolean aiming) {
        if (state == null) {
            return null;
        }
        final GunAction action = state.lastAction();
        // An action stamped before the gun was held is left over from before and is not played.
        if (state.actionTick() < heldSince) {
            return null;
        }
        final double since = nowTicks - state.actionTick();
        if (since < 0.0) {
            return null;
        }
        if (action == GunAction.RELOAD_TACTICAL || action == GunAction.RELOAD_EMPTY
                || action == GunAction.RELOAD_SHELL) {
            final double window = state.busyUntil() - state.actionTick();
            // busyUntil sets the reload's length; once it has passed, no reload clip is picked.
            if (window <= 0.0 || since >= window) {
                return null;
            }
            final String[] names = action == GunAction.RELOAD_SHELL ? RELOAD_SHELL
                    : action == GunAction.RELOAD_EMPTY ? RELOAD_EMPTY : RELOAD_TACTICAL;
            // The first name in the chain that the rig has a clip for.
            final String name = firstPresent(names, n -> rig.clip(n) != null);
            if (name != null) {
                final RigClip clip = rig.clip(name);
                return new Pick(clip, warp(since, window, clip.length()), name);
            }
            // Shell reloads have no phased fallback.
            return action == GunAction.RELOAD_SHELL
                    ? null
                    : phased(rig, action == GunAction.RELOAD_EMPTY ? INTRO_EMPTY : INTRO, since, window);
        }
        if (action == GunAction.INSPECT && !sprinting && !aiming) {
            final String[] names = state.chambered() ? INSPECT_LOADED : INSPECT_EMPTY;
            for (final String name : names) {
                final RigClip clip = rig.clip(name);
                if (clip != null) {
                    final double seconds = since / 20.0;
                    // Inspect plays at its own speed and stops once the clip has played out, with
                    // no held last frame.
                    return seconds < clip.length() ? new Pick(clip, seconds, name) : null;
                }
            }
        }
        return null;
    }

}
