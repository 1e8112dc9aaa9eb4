/** Stand-in for Minecraft's Abilities (not the real class): a player's flight, build and invulnerability flags. */
package net.minecraft.world.entity.player;

/** Player abilities, set from the game mode. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
