/** Stand-in for Minecraft's Attribute (not the real class): a named entity attribute with default and bounds. */
package net.minecraft.world.entity.ai.attributes;

/** An attribute kind: its translation key, default value and allowed range. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    /** The value clamped into range. */
    public double sanitizeValue(double value) {
        // Clamps like Minecraft's RangedAttribute; its plain Attribute doesn't.
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
