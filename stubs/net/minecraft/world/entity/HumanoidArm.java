/** Stand-in for Minecraft's HumanoidArm (not the real class): left or right arm. */
package net.minecraft.world.entity;

/** Arms. */
public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
