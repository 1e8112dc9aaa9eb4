/** Stand-in for GeckoLib's GeoBone (not the real class): a named bone of a baked model with its pivot. */
package com.geckolib.cache.model;

/**
 * One bone of a model: its name, its parent's name (null at the root) and its pivot point in model pixels.
 */
public record GeoBone(String name, String parentName, float pivotX, float pivotY, float pivotZ) {
}
