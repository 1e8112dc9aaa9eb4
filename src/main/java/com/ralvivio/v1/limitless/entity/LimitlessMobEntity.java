/*
 * Monster subclass shared by the technique entities. Its three overrides together mark each
 * instance as needing custom persistence, keep it from far-away removal and keep it out of saves,
 * so it lasts only until discarded.
 */
package com.ralvivio.v1.limitless.entity;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Base for the Limitless technique entities: they are never saved with the
 * world and never despawn by distance.
 */
public class LimitlessMobEntity extends Monster {
    public LimitlessMobEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override public boolean requiresCustomPersistence() { return true; }
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public boolean shouldBeSaved() { return false; }

    /**
     * Starts from the standard mob defaults and adds each map entry; an empty map yields the plain
     * defaults.
     */
    public static AttributeSupplier.Builder attributes(Map<Holder<Attribute>, Double> values) {
        AttributeSupplier.Builder builder = Mob.createMobAttributes();
        values.forEach(builder::add);
        return builder;
    }
}
