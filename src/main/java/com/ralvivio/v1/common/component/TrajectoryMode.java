/*
 * Lists the projectile trajectory modes. Each mode has a lowercase serialized name, which CODEC
 * uses for saved data, and an ordinal, which STREAM_CODEC sends over the network. byOrdinal backs
 * the stream decoder, so any index outside the declared range decodes as STRAIGHT instead of
 * failing.
 */
package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * 结界弹的弹道模式。
 * <ul>
 *     <li><b>STRAIGHT</b> 直线</li>
 *     <li><b>SPIRAL</b> 螺旋</li>
 *     <li><b>CONVERGING</b> 汇聚</li>
 *     <li><b>ORBITAL_GUARD</b> 环绕护卫</li>
 *     <li><b>HOMING</b> 追踪</li>
 * </ul>
 */
public enum TrajectoryMode implements StringRepresentable {
    /**
     * Declaration order sets the ordinals sent over the network, so reordering the constants
     * changes what already-encoded values mean.
     */
    STRAIGHT("straight"),
    SPIRAL("spiral"),
    CONVERGING("converging"),
    ORBITAL_GUARD("orbital_guard"),
    HOMING("homing");

    public static final Codec<TrajectoryMode> CODEC = StringRepresentable.fromEnum(TrajectoryMode::values);
    public static final StreamCodec<ByteBuf, TrajectoryMode> STREAM_CODEC =
            ByteBufCodecs.idMapper(TrajectoryMode::byOrdinal, TrajectoryMode::ordinal);

    private final String name;

    TrajectoryMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** 模式名的翻译键 */
    public String translationKey() {
        // The switch expression has no default branch, so adding a mode without giving it a key
        // here fails to compile.
        return switch (this) {
            case STRAIGHT -> "ouka.circle.mode.straight";
            case SPIRAL -> "ouka.circle.mode.spiral";
            case CONVERGING -> "ouka.circle.mode.converging";
            case ORBITAL_GUARD -> "ouka.circle.mode.orbital_guard";
            case HOMING -> "ouka.circle.mode.homing";
        };
    }

    /** 按序号取模式（与 idMapper 同序），越界回落 STRAIGHT */
    public static TrajectoryMode byOrdinal(int index) {
        TrajectoryMode[] modes = values();
        // Both 7 and -1 fall outside 0..4, so each returns STRAIGHT.
        return index >= 0 && index < modes.length ? modes[index] : STRAIGHT;
    }
}
