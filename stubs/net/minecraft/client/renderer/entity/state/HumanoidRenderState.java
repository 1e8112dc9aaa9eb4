/** Stand-in for Minecraft's HumanoidRenderState (not the real class): the extracted state of a humanoid. */
package net.minecraft.client.renderer.entity.state;

/** A humanoid's state: crouching and arm swing. */
public class HumanoidRenderState extends LivingEntityRenderState {
    public boolean isCrouching;
    public float attackTime;
    public float swimAmount;
}
