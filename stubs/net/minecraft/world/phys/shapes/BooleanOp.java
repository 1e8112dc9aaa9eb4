/** Stand-in for Minecraft's BooleanOp (not the real class): how two shapes combine. */
package net.minecraft.world.phys.shapes;

/**
 * A boolean function of (inside first, inside second).
 */
@FunctionalInterface
public interface BooleanOp {
    BooleanOp OR = (a, b) -> a || b;
    BooleanOp AND = (a, b) -> a && b;
    BooleanOp ONLY_FIRST = (a, b) -> a && !b;
    BooleanOp ONLY_SECOND = (a, b) -> b && !a;
    BooleanOp NOT_SAME = (a, b) -> a != b;

    boolean apply(boolean first, boolean second);
}
