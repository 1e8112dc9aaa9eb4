package com.ralvivio.v1.maglev.aboard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Where an aboard player stands, saved so he can be put back on rejoin: the
 * frame id, the local position in that frame and the yaw relative to it.
 */
public record AboardState(int frameId, double x, double y, double z, float yaw) {
    /**
     * Field names are those saved with the player; renaming one makes earlier saves unreadable.
     */
    public static final Codec<AboardState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("frame").forGetter(AboardState::frameId),
            Codec.DOUBLE.fieldOf("x").forGetter(AboardState::x),
            Codec.DOUBLE.fieldOf("y").forGetter(AboardState::y),
            Codec.DOUBLE.fieldOf("z").forGetter(AboardState::z),
            Codec.FLOAT.fieldOf("yaw").forGetter(AboardState::yaw)
    ).apply(i, AboardState::new));
}
