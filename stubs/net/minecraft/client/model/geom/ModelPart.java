/** Stand-in for Minecraft's ModelPart (not the real class): a model part keeping its pose (offset, rotation, scale), visibility and children; parts are built at rest, and resetPose returns them there. */
package net.minecraft.client.model.geom;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** A part of a model: pose and children. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart() {
        this(new HashMap<>());
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return p;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public Map<String, ModelPart> children() {
        return Collections.unmodifiableMap(children);
    }

    /** Back to the pose the part was built with (no offset, no rotation, unit scale), and its children too. */
    public void resetPose() {
        // Goes to zero and resets the children too; Minecraft's part returns only itself to the
        // pose it was built with.
        setPos(0.0F, 0.0F, 0.0F);
        setRotation(0.0F, 0.0F, 0.0F);
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
        for (ModelPart child : children.values()) {
            child.resetPose();
        }
    }

    /** Copies offset and rotation from another part. */
    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }
}
