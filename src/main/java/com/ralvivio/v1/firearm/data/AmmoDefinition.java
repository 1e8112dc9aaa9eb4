package com.ralvivio.v1.firearm.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/**
 * The ballistic and tracer settings of one ammunition class.
 *
 * @param damageMultiplier      damage multiplier of the round.
 * @param penetrationMultiplier penetration multiplier of the round.
 * @param velocityMultiplier    velocity multiplier of the round.
 * @param gravity               the round's gravity.
 * @param drag                  the round's drag.
 * @param tracer                how a live round of this class is rendered in flight.
 * @param crack                 the crack cue for this class.
 */
public record AmmoDefinition(
        float damageMultiplier,
        float penetrationMultiplier,
        float velocityMultiplier,
        float gravity,
        float drag,
        Tracer tracer,
        Identifier crack
) {

    /** The rendering style of an in-flight round's marker. */
    public enum TracerStyle {
        NONE,
        STREAK,
        PLASMA,
        SMOKE
    }

    /** How a live round shows in flight. */
    public record Tracer(TracerStyle style, int color) {
        /**
         * The color is read through StrictCodecs.color with its own path, so a bad color reports
         * under "tracer.color".
         */
        static Codec<Tracer> codec(StrictCodecs.Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.choice("style", TracerStyle.values()).forGetter(Tracer::style),
                    f.required("color", StrictCodecs.color(f.path("color"))).forGetter(Tracer::color)
            ).apply(instance, Tracer::new)));
        }
    }

    /**
     * FIELDS is kept public alongside CODEC, so callers get the same root path this codec decodes
     * against.
     */
    public static final StrictCodecs.Fields FIELDS = StrictCodecs.Fields.root();
    public static final Codec<AmmoDefinition> CODEC = codec(FIELDS);

    /**
     * Each field is range-checked at decode time, and close is applied around the whole record.
     */
    private static Codec<AmmoDefinition> codec(StrictCodecs.Fields f) {
        // The tracer codec gets a child path so its errors report under "tracer".
        var tracer = Tracer.codec(f.child("tracer"));
        return f.close(RecordCodecBuilder.create(instance -> instance.group(
                f.number("damage_multiplier", 0.1D, 4.0D).forGetter(AmmoDefinition::damageMultiplier),
                f.number("penetration_multiplier", 0.0D, 4.0D).forGetter(AmmoDefinition::penetrationMultiplier),
                f.number("velocity_multiplier", 0.1D, 4.0D).forGetter(AmmoDefinition::velocityMultiplier),
                f.number("gravity", 0.0D, 100.0D).forGetter(AmmoDefinition::gravity),
                f.number("drag", 0.0D, 10.0D).forGetter(AmmoDefinition::drag),
                f.required("tracer", tracer).forGetter(AmmoDefinition::tracer),
                f.id("crack").forGetter(AmmoDefinition::crack)
        ).apply(instance, AmmoDefinition::new)));
    }
}
