/** Stand-in for Minecraft's CompareOp (not the real class): depth comparison operators. */
package com.mojang.renderpearl.api.pipeline;

/** A depth test comparison. */
public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN_OR_EQUAL,
    GREATER_THAN,
    NEVER_PASS
}
