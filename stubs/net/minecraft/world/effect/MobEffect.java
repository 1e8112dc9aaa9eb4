/** Stand-in for Minecraft's MobEffect (not the real class): an effect kind with its category, colour and modifiers. */
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** An effect kind: ticks on entities and adds attribute modifiers (amount times amplifier + 1) while active. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    /** Adds a modifier applied while the effect is active. */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount,
            AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    /** Whether applyEffectTick runs this tick. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** One tick of the effect; false removes it. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    /** Called when the effect starts. */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /** Puts this effect's modifiers on the entity, scaled by amplifier + 1. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Holder<Attribute>, AttributeModifier> entry : modifiers.entrySet()) {
            AttributeInstance instance = entity.getAttribute(entry.getKey());
            if (instance != null) {
                AttributeModifier m = entry.getValue();
                instance.addOrUpdateTransientModifier(new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation()));
            }
        }
    }

    /** Takes this effect's modifiers off the entity. */
    public void removeAttributeModifiers(LivingEntity entity) {
        for (Map.Entry<Holder<Attribute>, AttributeModifier> entry : modifiers.entrySet()) {
            AttributeInstance instance = entity.getAttribute(entry.getKey());
            if (instance != null) {
                instance.removeModifier(entry.getValue().id());
            }
        }
    }
}
