/** Stand-in for Minecraft's ProblemReporter (not the real class): receives problems found while reading saved data. */
package net.minecraft.util;

/** Receives problems; {@link #DISCARDING} drops them. */
public interface ProblemReporter {
    /** Drops every problem. */
    ProblemReporter DISCARDING = problem -> {
    };

    /** Reports a problem. */
    void report(String problem);
}
