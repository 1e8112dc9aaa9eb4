/** Stand-in for Minecraft's Util (not the real class): the clock helper the mod uses. */
package net.minecraft.util;

/** Misc helpers. */
public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
