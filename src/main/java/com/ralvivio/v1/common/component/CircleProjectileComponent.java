package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The settings stored on a Circle projectile stack: colour, ring radius, spin speed
 * and trajectory mode.
 * <p>
 * {@code colorIndex} is an ordinal into {@link CircleColor}, kept numeric rather
 * than storing the enum itself.
 */
public record CircleProjectileComponent(int colorIndex, float ringRadius, float spinSpeed, TrajectoryMode mode) {
    /** Bounds and default of the ring radius. */
    public static final float MIN_RING_RADIUS = 0.25F;
    public static final float MAX_RING_RADIUS = 4.0F;
    public static final float DEFAULT_RING_RADIUS = 0.75F;

    /** Upper bound and default of the spin speed. */
    public static final float MAX_SPIN_SPEED = 8.0F;
    public static final float DEFAULT_SPIN_SPEED = 2.0F;

    public static final CircleProjectileComponent DEFAULT =
            new CircleProjectileComponent(0, DEFAULT_RING_RADIUS, DEFAULT_SPIN_SPEED, TrajectoryMode.STRAIGHT);

    /**
     * Missing fields take defaults; out-of-range values decoded here are then fixed by the
     * constructor.
     */
    public static final Codec<CircleProjectileComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.lenientOptionalFieldOf("color_index", 0).forGetter(CircleProjectileComponent::colorIndex),
            Codec.FLOAT.lenientOptionalFieldOf("ring_radius", DEFAULT_RING_RADIUS).forGetter(CircleProjectileComponent::ringRadius),
            Codec.FLOAT.lenientOptionalFieldOf("spin_speed", DEFAULT_SPIN_SPEED).forGetter(CircleProjectileComponent::spinSpeed),
            TrajectoryMode.CODEC.lenientOptionalFieldOf("mode", TrajectoryMode.STRAIGHT).forGetter(CircleProjectileComponent::mode)
    ).apply(instance, CircleProjectileComponent::new));

    /**
     * Decoded values go through the same constructor checks, so bad network numbers are normalised
     * too.
     */
    public static final StreamCodec<ByteBuf, CircleProjectileComponent> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CircleProjectileComponent::colorIndex,
            ByteBufCodecs.FLOAT, CircleProjectileComponent::ringRadius,
            ByteBufCodecs.FLOAT, CircleProjectileComponent::spinSpeed,
            TrajectoryMode.STREAM_CODEC, CircleProjectileComponent::mode,
            CircleProjectileComponent::new
    );

    /** Invalid numbers drop to their neutral value instead of poisoning the stack. */
    public CircleProjectileComponent {
        // An invalid index becomes 0, the same colour byIndex would fall back to.
        colorIndex = colorIndex >= 0 && colorIndex < CircleColor.COUNT ? colorIndex : 0;
        // A NaN or infinite value gets the default rather than a bound, since clamp cannot order
        // NaN.
        ringRadius = Float.isFinite(ringRadius) ? Math.clamp(ringRadius, MIN_RING_RADIUS, MAX_RING_RADIUS) : DEFAULT_RING_RADIUS;
        // Zero spin is allowed, but negative spin is clamped to zero.
        spinSpeed = Float.isFinite(spinSpeed) ? Math.clamp(spinSpeed, 0.0F, MAX_SPIN_SPEED) : DEFAULT_SPIN_SPEED;
        mode = Objects.requireNonNullElse(mode, TrajectoryMode.STRAIGHT);
    }

    public CircleColor color() {
        return CircleColor.byIndex(this.colorIndex);
    }
}
