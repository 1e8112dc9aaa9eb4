/** Stand-in for GeckoLib's BoneSnapshot (not the real class): one frame's pose of a bone. */
package com.geckolib.animation.state;

import com.geckolib.cache.model.GeoBone;

/**
 * The per-frame changes to one bone: translation (pixels), rotation (radians), scale, and whether it or its
 * children are skipped.
 * Setters return the snapshot so they can be chained.
 */
public final class BoneSnapshot {
    private final GeoBone bone;
    private float translateX;
    private float translateY;
    private float translateZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private boolean skipRender;
    private boolean skipChildrenRender;

    public BoneSnapshot(GeoBone bone) {
        this.bone = bone;
    }

    /** The bone this snapshot poses. */
    public GeoBone getBone() {
        return bone;
    }

    public BoneSnapshot setTranslation(float x, float y, float z) {
        translateX = x;
        translateY = y;
        translateZ = z;
        return this;
    }

    public BoneSnapshot setTranslateX(float x) {
        translateX = x;
        return this;
    }

    public BoneSnapshot setTranslateY(float y) {
        translateY = y;
        return this;
    }

    public BoneSnapshot setTranslateZ(float z) {
        translateZ = z;
        return this;
    }

    public BoneSnapshot setRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
        return this;
    }

    public BoneSnapshot setRotX(float x) {
        rotX = x;
        return this;
    }

    public BoneSnapshot setRotY(float y) {
        rotY = y;
        return this;
    }

    public BoneSnapshot setRotZ(float z) {
        rotZ = z;
        return this;
    }

    public BoneSnapshot setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        return this;
    }

    public BoneSnapshot setScaleX(float x) {
        scaleX = x;
        return this;
    }

    public BoneSnapshot setScaleY(float y) {
        scaleY = y;
        return this;
    }

    public BoneSnapshot setScaleZ(float z) {
        scaleZ = z;
        return this;
    }

    /** Hides (true) or shows (false) the bone and its children this frame. */
    public BoneSnapshot skipRender(boolean skip) {
        skipRender = skip;
        return this;
    }

    public boolean isSkipRender() {
        return skipRender;
    }

    /** Hides (true) or shows (false) the bone's children this frame. */
    public BoneSnapshot skipChildrenRender(boolean skip) {
        skipChildrenRender = skip;
        return this;
    }

    public boolean isSkipChildrenRender() {
        return skipChildrenRender;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }
}
