/** Stand-in for Minecraft's AttributeModifier (not the real class): an id'd amount changing an attribute. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** A modifier: id, amount and how it combines. */
public record AttributeModifier(Identifier id, double amount, Operation operation) {
    /** How a modifier's amount is combined: added to the base, added times base, or multiplied into the total. */
    public enum Operation { ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL }

    public boolean is(Identifier other) {
        return id.equals(other);
    }
}
