/** Stand-in for Minecraft's DamageType (not the real class): a data-driven damage kind read from damage_type files. */
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A damage kind: death message id, difficulty scaling, hunger exhaustion, effects and message style. */
public record DamageType(String msgId, String scaling, float exhaustion, String effects, String deathMessageType) {
    /** The damage_type file format. */
    public static final Codec<DamageType> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            Codec.STRING.optionalFieldOf("scaling", "when_caused_by_living_non_player").forGetter(DamageType::scaling),
            Codec.FLOAT.optionalFieldOf("exhaustion", 0.0F).forGetter(DamageType::exhaustion),
            Codec.STRING.optionalFieldOf("effects", "hurt").forGetter(DamageType::effects),
            Codec.STRING.optionalFieldOf("death_message_type", "default").forGetter(DamageType::deathMessageType)
    ).apply(i, DamageType::new));

    /**
     * These fields are plain strings here; Minecraft uses enums that reject unknown names.
     */
    public DamageType(String msgId, float exhaustion) {
        this(msgId, "when_caused_by_living_non_player", exhaustion, "hurt", "default");
    }
}
