package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The area miner's settings: radius, depth, the silk touch toggle and the preview flag.
 */
public record MinerAreaComponent(int radius, int depth, boolean silkTouch, boolean preview) {
    public static final int MIN_RADIUS = 0;
    public static final int MAX_RADIUS = 2;
    public static final int DEFAULT_RADIUS = 1;
    public static final int MIN_DEPTH = 1;
    public static final int MAX_DEPTH = 16;
    public static final int DEFAULT_DEPTH = 8;

    /** 3x3 at radius 1, 8 deep, no silk touch, preview on. */
    public static final MinerAreaComponent DEFAULT = new MinerAreaComponent(DEFAULT_RADIUS, DEFAULT_DEPTH, false, true);

    /**
     * Missing or invalid fields take the defaults; values outside range are then clamped by the
     * constructor.
     */
    public static final Codec<MinerAreaComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.lenientOptionalFieldOf("radius", DEFAULT_RADIUS).forGetter(MinerAreaComponent::radius),
            Codec.INT.lenientOptionalFieldOf("depth", DEFAULT_DEPTH).forGetter(MinerAreaComponent::depth),
            Codec.BOOL.lenientOptionalFieldOf("silk_touch", false).forGetter(MinerAreaComponent::silkTouch),
            Codec.BOOL.lenientOptionalFieldOf("preview", true).forGetter(MinerAreaComponent::preview)
    ).apply(instance, MinerAreaComponent::new));

    public static final StreamCodec<ByteBuf, MinerAreaComponent> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MinerAreaComponent::radius,
            ByteBufCodecs.VAR_INT, MinerAreaComponent::depth,
            ByteBufCodecs.BOOL, MinerAreaComponent::silkTouch,
            ByteBufCodecs.BOOL, MinerAreaComponent::preview,
            MinerAreaComponent::new
    );

    // Out-of-range values clamp instead of failing.
    public MinerAreaComponent {
        radius = Math.clamp(radius, MIN_RADIUS, MAX_RADIUS);
        depth = Math.clamp(depth, MIN_DEPTH, MAX_DEPTH);
    }

    /** The edge length of the horizontal layer: 2 * radius + 1. */
    public int side() {
        return 2 * radius + 1;
    }

    /**
     * Number of block positions covered: at the maximum, 5 * 5 * 16 = 400; at the default, 3 * 3 *
     * 8 = 72.
     */
    public int volume() {
        return side() * side() * depth;
    }

    /** True when radius, depth and preview are at their defaults; silk touch is not considered. */
    public boolean defaultSettings() {
        return radius == DEFAULT_RADIUS && depth == DEFAULT_DEPTH && preview;
    }

    /**
     * Each with-method goes through the constructor, so out-of-range arguments are clamped rather
     * than rejected.
     */
    public MinerAreaComponent withRadius(int radius) {
        return new MinerAreaComponent(radius, depth, silkTouch, preview);
    }

    public MinerAreaComponent withDepth(int depth) {
        return new MinerAreaComponent(radius, depth, silkTouch, preview);
    }

    public MinerAreaComponent withPreview(boolean preview) {
        return new MinerAreaComponent(radius, depth, silkTouch, preview);
    }

    public MinerAreaComponent withSilkTouch(boolean silkTouch) {
        return new MinerAreaComponent(radius, depth, silkTouch, preview);
    }

    /** Takes radius, depth and preview from the given settings and keeps this silk touch value. */
    public MinerAreaComponent withSettingsOf(MinerAreaComponent settings) {
        return new MinerAreaComponent(settings.radius, settings.depth, silkTouch, settings.preview);
    }
}
