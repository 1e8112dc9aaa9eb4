/** Stand-in for Minecraft's Camera (not the real class): set up each frame at its entity's eye with its view rotation (4 blocks back when detached); position, orientation vectors and the field of view. */
package net.minecraft.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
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
    private Entity entity;

    /**
     * Sets the camera up for a frame: at the entity's eye between its last tick and this one (a rider's eye rides with
     * its vehicle), looking along its view rotation; a detached camera stands 4 blocks back along the look, turned
     * round when mirrored.
     */
    public void setup(Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        float yaw = entity.getYRot(partialTick);
        float pitch = entity.getXRot(partialTick);
        if (detached && mirror) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        Vec3 eye = entity.getEyePosition(partialTick);
        if (detached) {
            // Always the full 4 blocks in this stub; Minecraft moves the camera in less when
            // blocks stand in the way.
            eye = eye.subtract(forwards.x() * 4.0, forwards.y() * 4.0, forwards.z() * 4.0);
        }
        setPosition(eye);
    }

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
        // Stays NONE unless set in this stub; Minecraft works it out each frame from the fluid at
        // the camera.
        return fluidInCamera;
    }

    public void setFluidInCamera(FogType type) {
        this.fluidInCamera = type;
    }

    /**
     * The field of view in degrees: the options' fov times the camera player's field of view modifier (its effects
     * scaled by the options' fov effect scale).
     */
    public float calculateFov(float partialTicks) {
        Options options = Minecraft.getInstance().options;
        float fov = options.fov().get().floatValue();
        if (entity instanceof AbstractClientPlayer player) {
            fov *= player.getFieldOfViewModifier(!detached, options.fovEffectScale().get().floatValue());
        }
        return fov;
    }
}
