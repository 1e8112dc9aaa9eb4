/** Stand-in for Minecraft's AbstractClientPlayer (not the real class): a player on the client side. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

/** A player as the client sees it. */
public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.clientLevel = level;
    }

    /** The player's skin (the default one: no skins are loaded). */
    public PlayerSkin getSkin() {
        return PlayerSkin.DEFAULT;
    }

    /** The field of view multiplier (1 = unchanged). */
    public float getFieldOfViewModifier(boolean firstPerson, float effectScale) {
        return 1.0F;
    }
}
