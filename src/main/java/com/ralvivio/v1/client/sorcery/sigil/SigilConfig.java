package com.ralvivio.v1.client.sorcery.sigil;

import java.util.Locale;

/**
 * The render toggles of the sigil field, held as plain static flags.
 *
 * <ol>
 *   <li><b>Path ({@link SigilPath}).</b> Which pass draws a sigil: {@code decal} (the default),
 *       {@code mesh}, or {@code off}, which draws nothing. Set with
 *       {@code -Douka.sigil.path=...}.</li>
 *   <li><b>Hook ({@link SigilHook}).</b> Where the gameplay pass is hooked in: {@code end_main}
 *       (the default) or {@code after_level}. Set with {@code -Douka.sigil.hook=...}.</li>
 *   <li><b>Depth.</b> Whether the scene's own depth is read directly ({@code direct}) or through
 *       a copy ({@code copy}, the default). Set with {@code -Douka.sigil.depth=...}.</li>
 * </ol>
 *
 * <p>Each is read from a system property at class-init and has a matching setter; unknown values
 * fall back to the default.
 */
public final class SigilConfig {

    /** The default render path. */
    public static final SigilPath DEFAULT_PATH = SigilPath.DECAL;

    /** The default hook. */
    public static final SigilHook DEFAULT_HOOK = SigilHook.END_MAIN;

    /** Depth is read through a copy by default; the direct read is opt-in (-Douka.sigil.depth=direct). */
    public static final boolean DEFAULT_DIRECT_DEPTH = false;

    /**
     * Read once at class-init; later changes to the property have no effect, only the setters do.
     */
    private static SigilPath path = readPath(System.getProperty("ouka.sigil.path"));
    private static SigilHook hook = readHook(System.getProperty("ouka.sigil.hook"));
    private static boolean directDepth = readDepth(System.getProperty("ouka.sigil.depth"));

    private SigilConfig() {
    }

    public static SigilPath path() {
        return path;
    }

    public static SigilHook hook() {
        return hook;
    }

    /** Whether the scene's own depth buffer is read directly — see {@link #DEFAULT_DIRECT_DEPTH}. */
    public static boolean directDepth() {
        return directDepth;
    }

    public static void setPath(SigilPath next) {
        path = next;
    }

    public static void setHook(SigilHook next) {
        hook = next;
    }

    public static void setDirectDepth(boolean direct) {
        directDepth = direct;
    }

    /**
     * Property parse, null-safe: an absent property falls back to the default.
     */
    static SigilPath readPath(String word) {
        if (word == null) {
            return DEFAULT_PATH;
        }
        // Trimmed and lower-cased with the root locale, so " MESH " and "mesh" parse alike on any
        // default locale.
        return switch (word.trim().toLowerCase(Locale.ROOT)) {
            case "decal" -> SigilPath.DECAL;
            case "mesh" -> SigilPath.MESH;
            case "off" -> SigilPath.OFF;
            // An unknown word quietly falls back to the default rather than failing startup.
            default -> DEFAULT_PATH;
        };
    }

    static SigilHook readHook(String word) {
        if (word == null) {
            return DEFAULT_HOOK;
        }
        // Only the two listed words are recognised; anything else means end_main.
        return switch (word.trim().toLowerCase(Locale.ROOT)) {
            case "end_main" -> SigilHook.END_MAIN;
            case "after_level" -> SigilHook.AFTER_LEVEL;
            default -> DEFAULT_HOOK;
        };
    }

    static boolean readDepth(String word) {
        if (word == null) {
            return DEFAULT_DIRECT_DEPTH;
        }
        // Any value other than "direct" or "copy", such as "true", keeps the copy default.
        return switch (word.trim().toLowerCase(Locale.ROOT)) {
            case "direct" -> true;
            case "copy" -> false;
            default -> DEFAULT_DIRECT_DEPTH;
        };
    }
}
