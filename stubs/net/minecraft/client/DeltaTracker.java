/** Stand-in for Minecraft's DeltaTracker (not the real class): the partial tick between game ticks. */
package net.minecraft.client;

/** Time between ticks, as a fraction of a tick. */
public interface DeltaTracker {
    /** A tracker that always reports the given partial tick. */
    DeltaTracker ONE = new Fixed(1.0F);
    DeltaTracker ZERO = new Fixed(0.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A tracker with a fixed partial tick. */
    record Fixed(float value) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaTicks() {
            return value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return value;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return value;
        }
    }
}
