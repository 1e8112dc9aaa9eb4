package com.ralvivio.v1.industry.phaseminer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/// The phase miner's area settings: the radius of the square it mines, how deep it digs,
/// whether it uses silk touch, and whether the area preview is shown.
public record PhaseMinerArea(int radius, int depth, boolean silkTouch, boolean preview) {

    public static final int MIN_RADIUS = 0;

    public static final int MAX_RADIUS = 4;

    public static final int DEFAULT_RADIUS = 1;

    public static final int MIN_DEPTH = 1;

    public static final int MAX_DEPTH = 32;

    public static final int DEFAULT_DEPTH = 8;

    /// Default settings: default radius and depth, no silk touch, preview on.
    public static final PhaseMinerArea DEFAULT = new PhaseMinerArea(
            DEFAULT_RADIUS, DEFAULT_DEPTH, false, true);

    /// Lenient optionals on every field: a missing or malformed key falls back to its default.
    public static final Codec<PhaseMinerArea> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.lenientOptionalFieldOf("radius", DEFAULT_RADIUS).forGetter(PhaseMinerArea::radius),
            Codec.INT.lenientOptionalFieldOf("depth", DEFAULT_DEPTH).forGetter(PhaseMinerArea::depth),
            Codec.BOOL.lenientOptionalFieldOf("silk_touch", false).forGetter(PhaseMinerArea::silkTouch),
            Codec.BOOL.lenientOptionalFieldOf("preview", true).forGetter(PhaseMinerArea::preview)
    ).apply(instance, PhaseMinerArea::new));

    /**
     * The network codec also builds through the constructor, so received values are clamped in the
     * same way.
     */
    public static final StreamCodec<ByteBuf, PhaseMinerArea> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PhaseMinerArea::radius,
            ByteBufCodecs.VAR_INT, PhaseMinerArea::depth,
            ByteBufCodecs.BOOL, PhaseMinerArea::silkTouch,
            ByteBufCodecs.BOOL, PhaseMinerArea::preview,
            PhaseMinerArea::new
    );

    public PhaseMinerArea {
        // Every construction path, including the with-methods, clamps here, so radius stays within
        // 0..4 and depth within 1..32.
        radius = Math.clamp(radius, MIN_RADIUS, MAX_RADIUS);
        depth = Math.clamp(depth, MIN_DEPTH, MAX_DEPTH);
    }

    /// Side length of the square area; radius 0 gives a 1x1 area.
    public int side() {
        // For example, radius 4 gives a side of 9.
        return 2 * radius + 1;
    }

    public int volume() {
        // The maximum is 9 * 9 * 32 = 2592 blocks, and the default is 3 * 3 * 8 = 72.
        return this.side() * this.side() * depth;
    }

    /// True for the default radius and depth with the preview on; silk touch is ignored.
    public boolean defaultSettings() {
        return radius == DEFAULT_RADIUS && depth == DEFAULT_DEPTH && preview;
    }

    public PhaseMinerArea withRadius(final int radius) {
        return new PhaseMinerArea(radius, this.depth, this.silkTouch, this.preview);
    }

    public PhaseMinerArea withDepth(final int depth) {
        return new PhaseMinerArea(this.radius, depth, this.silkTouch, this.preview);
    }

    public PhaseMinerArea withPreview(final boolean preview) {
        return new PhaseMinerArea(this.radius, this.depth, this.silkTouch, preview);
    }

    public PhaseMinerArea withSilkTouch(final boolean silkTouch) {
        return new PhaseMinerArea(this.radius, this.depth, silkTouch, this.preview);
    }

    /// Adopt every setting of the given area except silk touch, which is kept from this one.
    public PhaseMinerArea withSettingsOf(final PhaseMinerArea settings) {
        return new PhaseMinerArea(settings.radius, settings.depth, this.silkTouch, settings.preview);
    }
}
