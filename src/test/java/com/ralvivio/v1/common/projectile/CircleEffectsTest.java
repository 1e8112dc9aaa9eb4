/*
 * Fires caster circles in STRAIGHT mode at targets four blocks south of the player at y 150 and
 * checks each colour's effect on the target's health. Emerald Radiance must raise a second
 * player's health by exactly CircleEffects.ALLY_HEAL, and Solar Amber must take a floating zombie
 * more than 8 below its maximum. A Celestial White shot at an AI-less wither must, after twenty
 * ticks, leave it lower by the ring's boss share less armour. Each target is discarded in a
 * finally block whatever the outcome.
 */
package com.ralvivio.v1.common.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.TrajectoryMode;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 9: a fired circle strikes what it flies into with its colour's effect (Emerald Radiance mends an ally, Solar
 * Amber hits the undead twice as hard), and its impact ring strikes again.
 */
class CircleEffectsTest {

    @Test
    void emeraldCircleHealsTheAllyItHits() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        ServerPlayer ally = new ServerPlayer(host.server, level,
                new GameProfile(UUID.nameUUIDFromBytes("t1-ally".getBytes()), "Ally"));
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1300.5, 150, 50.5, 0, 0);
            // Four blocks south and facing back, on the line the player's yaw 0 shot travels.
            ally.snapTo(1300.5, 150, 54.5, 180, 0);
            level.addFreshEntity(ally);
            // Health 10 is a known base below a player's maximum of 20, so a heal has room to
            // show.
            ally.setHealth(10);
            ItemStack caster = new ItemStack(OukaItems.OUKA_CASTER);
            caster.set(OukaDataComponents.CIRCLE_PROJECTILE_DATA, new CircleProjectileComponent(
                    CircleColor.EMERALD_RADIANCE.ordinal(), 0.75f, 2.0f, TrajectoryMode.STRAIGHT));
            host.player.getInventory().setSelectedItem(caster);
            host.player.gameMode.useItem(host.player, level, caster, InteractionHand.MAIN_HAND);
            // At most 10 ticks, stopping on the first tick the health moves, so one hit's heal is
            // measured and not more.
            for (int i = 0; i < 10 && ally.getHealth() == 10; i++) {
                host.tick();
            }
            // Equality means a single heal and no damage from the hit.
            assertEquals(10 + CircleEffects.ALLY_HEAL, ally.getHealth());
        } finally {
            ally.discard();
        }
    }

    @Test
    void solarAmberHitsTheUndeadTwiceAsHard() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        Zombie zombie = EntityTypes.ZOMBIE.spawn(level, new BlockPos(1310, 150, 54), EntitySpawnReason.COMMAND);
        // No gravity keeps the zombie at y 150 on the shot's line instead of falling out of it.
        zombie.setNoGravity(true);
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1310.5, 150, 50.5, 0, 0);
            ItemStack caster = new ItemStack(OukaItems.OUKA_CASTER);
            caster.set(OukaDataComponents.CIRCLE_PROJECTILE_DATA, new CircleProjectileComponent(
                    CircleColor.SOLAR_AMBER.ordinal(), 0.75f, 2.0f, TrajectoryMode.STRAIGHT));
            host.player.getInventory().setSelectedItem(caster);
            // A cooldown from an earlier shot by this player would block the use, and it follows
            // the item rather than this new stack, so it is waited out first.
            while (host.player.getCooldowns().isOnCooldown(caster)) {
                host.tick();
            }
            host.player.gameMode.useItem(host.player, level, caster, InteractionHand.MAIN_HAND);
            // Stops on the first health drop so the check sees one hit with its doubling.
            for (int i = 0; i < 10 && zombie.getHealth() == zombie.getMaxHealth(); i++) {
                host.tick();
            }
            // The base hit is 8 (less the zombie's armour); the undead take it twice over.
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 8, "health left " + zombie.getHealth());
        } finally {
            zombie.discard();
        }
    }

    @Test
void impactRingTopsUpTheHitOnTheBossTheCircleStruck() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        // Built directly instead of spawned, and given no AI below, so it neither moves nor fights
        // the shot.
        WitherBoss wither = new WitherBoss(EntityTypes.WITHER, level);
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1300.5, 150, 70.5, 0, 0);
            wither.setNoAi(true);
            wither.snapTo(1300.5, 150, 74.5, 180, 0);
            level.addFreshEntity(wither);
            ItemStack caster = new ItemStack(OukaItems.OUKA_CASTER);
            caster.set(OukaDataComponents.CIRCLE_PROJECTILE_DATA, new CircleProjectileComponent(
                    CircleColor.CELESTIAL_WHITE.ordinal(), 0.75f, 2.0f, TrajectoryMode.STRAIGHT));
            host.player.getInventory().setSelectedItem(caster);
            host.player.gameMode.useItem(host.player, level, caster, InteractionHand.MAIN_HAND);
            // A fixed 20 ticks rather than stopping on the first change, so the ring's strike has
            // time to land after the hit.
            for (int i = 0; i < 20; i++) {
                host.tick();
            }
            // The hit and the ring within its invulnerable window come to the ring's share, less the armour's.
            float taken = wither.getMaxHealth() * CircleImpactEntity.BOSS_FRACTION * (1 - wither.getArmorValue() / 25f);
            assertEquals(wither.getMaxHealth() - taken, wither.getHealth(), 1e-3);
        } finally {
            wither.discard();
        }
    }
}
