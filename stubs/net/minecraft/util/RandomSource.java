/** Stand-in for Minecraft's RandomSource (not the real class): a seedable random number source. */
package net.minecraft.util;

import java.util.Random;

/** Random numbers; {@link #create()} seeds from the clock, {@link #create(long)} is repeatable. */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(seed);
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** A new source seeded from this one. */
    default RandomSource fork() {
        return create(nextLong());
    }

    /** A value in [min, max). */
    default int nextInt(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return min + nextInt(max - min);
    }

    /** A value around {@code mean} within {@code spread}, triangle-distributed. */
    default double triangle(double mean, double spread) {
        return mean + spread * (nextDouble() - nextDouble());
    }

    /** A value around {@code mean} within {@code spread}, triangle-distributed. */
    default float triangle(float mean, float spread) {
        return mean + spread * (nextFloat() - nextFloat());
    }

    /** The plain implementation over java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
