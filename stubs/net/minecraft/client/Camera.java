/** Stand-in for Minecraft's Camera (not the real class): the camera position and orientation vectors. */
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The camera: position, rotation and the direction vectors computed from it. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(-1.0F, 0.0F, 0.0F);
    private FogType fluidInCamera = FogType.NONE;

    public Vec3 position() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Sets the rotation in degrees and recomputes the direction vectors. */
    public void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
        new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation, forwards);
        new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation, up);
        new Vector3f(-1.0F, 0.0F, 0.0F).rotate(rotation, left);
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3fc forwardVector() {
        return forwards;
    }

    public Vector3fc upVector() {
        return up;
    }

    public Vector3fc leftVector() {
        return left;
    }

    public boolean isDetached() {
        return detached;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }

    public void setFluidInCamera(FogType type) {
        this.fluidInCamera = type;
    }

    /** The field of view in degrees, from the options. */
    public float calculateFov(float partialTicks) {
        return Minecraft.getInstance().options.fov().get().floatValue();
    }
}
