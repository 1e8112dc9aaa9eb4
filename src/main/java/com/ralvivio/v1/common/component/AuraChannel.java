package com.ralvivio.v1.common.component;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * What a beacon can project: one of ten vanilla status effects. The tuning component
 * stores each channel's level as a 0.00..5.00 value, keyed by the effect's {@link Identifier}.
 */
public enum AuraChannel {
    /**
     * The order of these constants is the order the tuning stream codec writes levels in;
     * reordering or inserting one breaks the wire layout.
     */
    SPEED("speed"),
    HASTE("haste"),
    STRENGTH("strength"),
    RESISTANCE("resistance"),
    REGENERATION("regeneration"),
    ABSORPTION("absorption"),
    FIRE_RESISTANCE("fire_resistance"),
    JUMP_BOOST("jump_boost"),
    NIGHT_VISION("night_vision"),
    SATURATION("saturation");

    private final Identifier effectId;

    AuraChannel(String vanillaEffect) {
        this.effectId = Identifier.withDefaultNamespace(vanillaEffect);
    }

    public Identifier effectId() {
        return this.effectId;
    }

    /**
     * The vanilla effect's translation key, so each channel names itself through
     * the same key its effect already ships.
     */
    public String translationKey() {
        // For example SPEED gives "effect.minecraft.speed".
        return "effect." + effectId.getNamespace() + "." + effectId.getPath();
    }

    /**
     * Linear scan over ten values; an unknown id yields empty rather than throwing.
     */
    public static Optional<AuraChannel> byEffectId(Identifier id) {
        for (AuraChannel channel : values()) {
            if (channel.effectId.equals(id)) {
                return Optional.of(channel);
            }
        }
        return Optional.empty();
    }
}
