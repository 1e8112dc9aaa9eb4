/*
 * Tests for the kinetic stasis grinder and the stasis harvester, both using the block entity's
 * field() box. In the first, loose items and an experience orb at the field's centre must land in
 * the grinder's buffer and its XP store, and the menu must show the same XP. In the second, a
 * zombie held in the powered field must die within STASIS_STEPS, and its loot and experience must
 * be swept in. In the third, a zombie held by the harvester must drop to a glass floor once the
 * power stops.
 */
package com.ralvivio.v1.industry.grinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.harvester.StasisHarvesterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 25: the kinetic stasis grinder grinds the hostiles held in its field, and sweeps the drops and experience lying
 * there into its buffer and bank.
 */
class KineticStasisGrinderTest {
    private final BlockPos base = MachineSite.at(13, 0, 0, 0);

    @AfterEach
    void clear() {
        // The AfterEach hook clears only the base and the cell above it, so each test that adds a
        // floor or a zombie removes them itself.
        MachineSite.clear(base, base.above());
    }

    @Test
    void dropsAndOrbsInTheFieldAreCollected() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.KINETIC_STASIS_GRINDER), base);
        KineticStasisGrinderBlockEntity grinder = assertInstanceOf(KineticStasisGrinderBlockEntity.class,
                level.getBlockEntity(base));
        Vec3 inField = grinder.field().getCenter();
        // Five paper items and an orb worth 7 experience, both dropped at the field's centre.
        level.addFreshEntity(new ItemEntity(level, inField.x, inField.y, inField.z, new ItemStack(Items.PAPER, 5)));
        level.addFreshEntity(new ExperienceOrb(level, inField.x, inField.y, inField.z, 7));
        // No receive call here; the sweep must happen within two unpowered ticks.
        MachineSite.tick(2);
        assertEquals(5, MachineSite.count(grinder.buffer(), Items.PAPER));
        assertEquals(7, grinder.storedXp());
        // The menu's storedXp must show the same 7 as the block entity.
        MachineSite.inMenu(base, menu -> assertEquals(7, assertInstanceOf(GrinderMenu.class, menu).storedXp()));
    }

    @Test
    void aZombieHeldInThePoweredFieldIsGroundIntoItsLootAndExperience() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.KINETIC_STASIS_GRINDER), base);
        KineticStasisGrinderBlockEntity grinder = assertInstanceOf(KineticStasisGrinderBlockEntity.class,
                level.getBlockEntity(base));
        // A glass block two below the field's centre gives the zombie a floor.
        BlockPos floor = BlockPos.containing(grinder.field().getCenter()).below(2);
        level.setBlock(floor, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        Zombie zombie = EntityTypes.ZOMBIE.spawn(level, BlockPos.containing(grinder.field().getCenter()),
                EntitySpawnReason.SPAWNER);
        // Powered once per tick, at most STASIS_STEPS times, stopping as soon as the zombie dies.
        for (int i = 0; i < KineticStasisGrinderBlockEntity.STASIS_STEPS && zombie.isAlive(); i++) {
            grinder.receive(KineticStasisGrinderBlockEntity.DRAW);
            MachineSite.tick(1);
        }
        assertFalse(zombie.isAlive(), "the zombie outlived the stasis");
        assertEquals(1, grinder.kills());
        // The buffer must hold exactly one rotten flesh.
        assertEquals(1, MachineSite.count(grinder.buffer(), Items.ROTTEN_FLESH), "the zombie's loot was not swept");
        // The menu must show 5 stored experience after the kill.
        MachineSite.inMenu(base, menu -> assertEquals(5, assertInstanceOf(GrinderMenu.class, menu).storedXp()));
        // The zombie and the floor are removed here, because the AfterEach hook does not cover
        // them.
        zombie.discard();
        MachineSite.clear(floor, floor);
    }

    @Test
    void aZombieHeldByTheHarvesterFallsOnceThePowerRunsOut() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.STASIS_HARVESTER), base);
        StasisHarvesterBlockEntity harvester = assertInstanceOf(StasisHarvesterBlockEntity.class,
                level.getBlockEntity(base));
        // Glass three below the centre, with the zombie spawned two above it.
        BlockPos floor = BlockPos.containing(harvester.field().getCenter()).below(3);
        level.setBlock(floor, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        Zombie zombie = EntityTypes.ZOMBIE.spawn(level, floor.above(2), EntitySpawnReason.SPAWNER);
        try {
            // Two powered steps hold the zombie, short of the five that would kill it; then the power runs out.
            for (int i = 0; i < 2; i++) {
                harvester.receive(StasisHarvesterBlockEntity.DRAW);
                MachineSite.tick(1);
            }
            // Forty ticks with no power, for the zombie to fall.
            MachineSite.tick(40);
            // Within 1e-6, the zombie's feet must rest on the top of the glass at floor.getY() +
            // 1.
            assertEquals(floor.getY() + 1, zombie.getY(), 1e-6, "the zombie still floats in the unpowered field");
        } finally {
            // In finally, so the zombie and floor are removed even when the assertion fails.
            zombie.discard();
            MachineSite.clear(floor, floor);
        }
    }
}
