/** Stand-in for Minecraft's LivingEntityRenderState (not the real class): the extracted state of a living entity. */
package net.minecraft.client.renderer.entity.state;

/** A living entity's state: body and head rotations. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public boolean isBaby;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}
