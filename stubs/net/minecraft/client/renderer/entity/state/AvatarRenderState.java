/** Stand-in for Minecraft's AvatarRenderState (not the real class): the extracted state of a player-like avatar. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

/** A player avatar's state: its skin, which skin layers show, and the entity's id. */
public class AvatarRenderState extends HumanoidRenderState {
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
    public boolean showCape = true;
    public int id;
    public PlayerSkin skin = PlayerSkin.DEFAULT;
}
