/** Stand-in for Minecraft's AttributeMap (not the real class): an entity's attribute instances. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import org.jspecify.annotations.Nullable;

/** Attribute instances of one entity, created from the defaults on first use. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        for (Map.Entry<Holder<Attribute>, Double> entry : supplier.values().entrySet()) {
            AttributeInstance instance = new AttributeInstance(entry.getKey(), i -> { });
            instance.setBaseValue(entry.getValue());
            instances.put(entry.getKey(), instance);
        }
    }

    /** The instance, created at the attribute's default when the type lacks it. */
    public @Nullable AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Creates an instance even for an attribute the supplier lacks, where Minecraft's map
        // returns null.
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, i -> { }));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute) || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }

}
