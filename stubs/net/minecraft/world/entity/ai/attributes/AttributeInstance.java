/** Stand-in for Minecraft's AttributeInstance (not the real class): an entity's base value and modifiers of one attribute. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** One attribute of one entity: base value plus modifiers, computed on read. */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            baseValue = value;
            onDirty.accept(this);
        }
    }

    public @Nullable AttributeModifier getModifier(Identifier id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(Identifier id) {
        return modifiers.containsKey(id);
    }

    /** Adds a modifier; throws if one with the id exists. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.id());
        }
        onDirty.accept(this);
    }

    /** Adds or replaces the modifier with the same id. */
    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        onDirty.accept(this);
    }

    public boolean removeModifier(Identifier id) {
        boolean removed = modifiers.remove(id) != null;
        if (removed) {
            onDirty.accept(this);
        }
        return removed;
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public void removeModifiers() {
        modifiers.clear();
        onDirty.accept(this);
    }

    /** Base plus ADD_VALUE amounts, plus base-sum times ADD_MULTIPLIED_BASE, times (1 + each ADD_MULTIPLIED_TOTAL). */
    public double getValue() {
        // Recomputed on every read, whereas Minecraft caches the value and recomputes it only
        // after the instance is marked dirty; the result is the same.
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                base += m.amount();
            }
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += base * m.amount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + m.amount();
            }
        }
        return attribute.value().sanitizeValue(value);
    }
}
