/** Stand-in for Minecraft's PlayerRenderState (not the real class): the local player as extracted for first-person drawing: light, swing, main arm, skin and sleeves. */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerSkin;

/** The first-person player state. */
public class PlayerRenderState {
    public int lightCoords = 0x00F000F0;
    public float attackTime;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public boolean isInvisible;
    public PlayerSkin skin = PlayerSkin.DEFAULT;
    public boolean showRightSleeve = true;
    public boolean showLeftSleeve = true;
}
