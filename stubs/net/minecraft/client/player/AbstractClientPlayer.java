/** Stand-in for Minecraft's AbstractClientPlayer (not the real class): a player on the client side. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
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

    /**
     * The field of view multiplier (1 = unchanged): 1.1 while flying, times the mean of 1 and the movement speed over
     * the walking speed (0.1), eased toward 1 as the effect scale falls to 0.
     */
    public float getFieldOfViewModifier(boolean firstPerson, float effectScale) {
        // Bow drawing and the spyglass are ignored, though both narrow the view in the game.
        float modifier = getAbilities().flying ? 1.1F : 1.0F;
        modifier *= ((float) getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.1F + 1.0F) / 2.0F;
        return Mth.lerp(effectScale, 1.0F, modifier);
    }
}
