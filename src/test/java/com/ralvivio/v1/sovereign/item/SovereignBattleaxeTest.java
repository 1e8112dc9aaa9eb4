/*
 * Checks the battleaxe's charged slam. The owner holds use on the axe and then releases it, while
 * a second player standing ahead is the target. charge starts use in creative, ticks the host,
 * then switches to survival just before releaseUsingItem, so the release happens in survival and
 * can wear the axe. A release after 5 ticks must leave no charge state, no cooldown, no wear and a
 * target at full health. A release after CHARGE_TICKS must set a cooldown, take one point of
 * durability, deal DAMAGE and apply FROZEN.
 */
package com.ralvivio.v1.sovereign.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 44 (battleaxe slam): a fully charged release slams the cone ahead; an early release does nothing. */
class SovereignBattleaxeTest {
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;
    private ServerPlayer target;

    @BeforeEach
    void remember() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        saved = new SavedPlayer(player);
        player.setGameMode(GameType.CREATIVE);
        // The owner faces south (yaw 0); the target set up below stands three blocks further
        // south, facing back, inside the cone ahead.
        saved.standAt(4400.5, 101, 0.5, 0.0F, 0.0F);
        // The target gets a fixed UUID derived from its name, so it never shares an identity with
        // the host player.
        target = new ServerPlayer(host.server, level, new GameProfile(UUID.nameUUIDFromBytes("Target".getBytes()), "Target"));
        target.setGameMode(GameType.SURVIVAL);
        target.snapTo(4400.5, 101, 3.5, 180.0F, 0.0F);
        level.addFreshEntity(target);
    }

    @AfterEach
    void undo() {
        // Any use still in progress is stopped, so an assertion failure mid-charge does not leave
        // the owner charging.
        player.stopUsingItem();
        target.discard();
        saved.close();
    }

    /** Holds use for {@code ticks} in creative, then releases in survival (so the axe wears). */
    private ItemStack charge(int ticks) {
        // The same stack object is returned, so callers can read its cooldown and damage after the
        // release.
        ItemStack axe = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.setGameMode(GameType.CREATIVE);
        player.gameMode.useItem(player, level, axe, InteractionHand.MAIN_HAND);
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }
        player.setGameMode(GameType.SURVIVAL);
        player.releaseUsingItem();
        return axe;
    }

    @Test
    void aChargedReleaseSlamsWhatIsAheadAndCostsCooldownAndDurability() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.SOVEREIGN_BATTLEAXE));
        ItemStack axe = charge(5);
        // After the early release, charging returns null: no charge is kept for the player.
        assertNull(SovereignBattleaxeItem.charging(player));
        assertFalse(player.getCooldowns().isOnCooldown(axe), "an early release does not slam");
        assertEquals(0, axe.getDamageValue());
        assertEquals(target.getMaxHealth(), target.getHealth());

        // The second charge reuses the same axe, which has no cooldown yet because the first
        // release did not slam.
        charge(SovereignBattleaxeItem.CHARGE_TICKS);
        assertTrue(player.getCooldowns().isOnCooldown(axe));
        assertEquals(1, axe.getDamageValue());
        assertEquals(target.getMaxHealth() - SovereignBattleaxeItem.DAMAGE, target.getHealth(), 1e-3,
                "the body in the cone takes the slam");
        assertTrue(target.hasEffect(OukaEffects.FROZEN), "and is stunned");
    }
}
