/*
 * Walks one sigil mark through its stages. Ward chalk used on a floor block draws the mark above
 * it once the vein reaches rite tier 2. The sigil focus then fills the mark's tank from the
 * owner's spirit, and empty-hand uses move its nature from the alarm to SIPHON to BULWARK. Each
 * stage is checked after host ticks against the block entity's counters, the LIT and TYPE block
 * state values, and WardFields. The intruder and visitor fields hold the spawned entities so
 * teardown can discard them even when an assertion fails midway.
 */
package com.ralvivio.v1.sorcery.ward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sovereign.WroughtIronSovereignEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 43 (wards): chalk draws a sigil mark, the focus fills it, and its alarm, siphon and bulwark natures work. */
class SigilMarkTest {
    private static final BlockPos FLOOR = new BlockPos(4200, 100, 0);
    /**
     * The mark is drawn on top of the floor, so chalk targets FLOOR and every later use targets
     * MARK.
     */
    private static final BlockPos MARK = FLOOR.above();
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;
    private WroughtIronSovereignEntity intruder;
    private ServerPlayer visitor;

    @BeforeEach
    void remember() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        saved = new SavedPlayer(player);
        player.setGameMode(GameType.CREATIVE);
        // The player stands two blocks south of the mark's centre, close enough to use items on
        // it.
        saved.standAt(MARK.getX() + 0.5, MARK.getY(), MARK.getZ() + 2.5, 0.0F, 0.0F);
        level.setBlock(FLOOR, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState(), 3);
    }

    @AfterEach
    void undo() {
        // Either field stays null if the test stopped before spawning that entity.
        if (intruder != null) {
            intruder.discard();
        }
        if (visitor != null) {
            visitor.discard();
        }
        level.removeBlock(MARK, false);
        level.removeBlock(FLOOR, false);
        SorceryService.reset(player);
        saved.close();
    }

    private InteractionResult use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            host.tick();
        }
    }

    @Test
    void aFilledMarkAlarmsThenSiphonsThenShieldsAsABulwark() {
        // Tier 1 with 500 spirit: enough spirit, but too low a rite to draw the mark.
        SorceryService.open(player, 1, 500, 0);
        assertEquals(InteractionResult.FAIL, use(new ItemStack(OukaItems.WARD_CHALK), FLOOR));
        assertTrue(level.getBlockState(MARK).isAir(), "rite tier 1 cannot draw a ward");

        SorceryService.open(player, 2, 500, 0);
        use(new ItemStack(OukaItems.WARD_CHALK), FLOOR);
        SigilMarkBlockEntity mark = (SigilMarkBlockEntity) level.getBlockEntity(MARK);
        assertTrue(mark != null && mark.isOwner(player));
        // Survival for the pour only: 500 spirit less the 100 poured leaves at most 400, hence the
        // bound of 401.
        player.setGameMode(GameType.SURVIVAL);
        use(new ItemStack(OukaItems.SIGIL_FOCUS), MARK);
        assertEquals(100.0, mark.tank(), 1e-9, "the focus pours one use into the tank");
        assertTrue(SorceryService.spirit(player) < 401.0, "paid from the owner's spirit");
        player.setGameMode(GameType.CREATIVE);
        // One tick lets the filled mark turn active and its block state become LIT.
        tick(1);
        assertTrue(mark.active() && level.getBlockState(MARK).getValue(SigilMarkBlock.LIT));

        intruder = OukaEntities.WROUGHT_IRON_SOVEREIGN.create(level, EntitySpawnReason.COMMAND);
        // The sovereign stands three blocks east of the mark, inside the alarm's field; after six
        // ticks exactly one alarm must be counted, not one per tick.
        intruder.snapTo(MARK.getX() + 3.5, MARK.getY(), MARK.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(intruder);
        tick(6);
        assertEquals(1, mark.alarms(), "a hostile crossing into the alarm's field is reported once");

        // An empty-hand use on the mark advances it to its next nature.
        use(ItemStack.EMPTY, MARK);
        assertEquals(WardType.SIPHON, level.getBlockState(MARK).getValue(SigilMarkBlock.TYPE));
        // A second player with a fixed name-derived UUID acts as the stranger; standing three
        // blocks south, it must lose exactly one health in two ticks.
        visitor = new ServerPlayer(host.server, level, new GameProfile(UUID.nameUUIDFromBytes("Visitor".getBytes()), "Visitor"));
        visitor.setGameMode(GameType.SURVIVAL);
        visitor.snapTo(MARK.getX() + 0.5, MARK.getY(), MARK.getZ() + 3.5, 0.0F, 0.0F);
        level.addFreshEntity(visitor);
        tick(2);
        assertEquals(visitor.getMaxHealth() - 1.0F, visitor.getHealth(), 1e-4, "the siphon drains a stranger in its field");
        assertTrue(mark.siphoned() > 0.0, "and credits the owner");
        visitor.discard();

        use(ItemStack.EMPTY, MARK);
        assertEquals(WardType.BULWARK, level.getBlockState(MARK).getValue(SigilMarkBlock.TYPE));
        tick(1);
        // One tick registers the bulwark with WardFields for this level.
        assertEquals(1, WardFields.bulwarks(level));
        double before = mark.tank();
        player.setGameMode(GameType.SURVIVAL);
        float health = player.getHealth();
        // hurtServer returning false means the hit was not taken; unchanged health plus a lower
        // tank show that the 4-point explosion was absorbed and paid from the mark.
        assertFalse(player.hurtServer(level, level.damageSources().source(DamageTypes.EXPLOSION), 4.0F));
        assertEquals(health, player.getHealth(), "a blast in the field is stopped");
        assertTrue(mark.tank() < before, "and paid from the tank");
    }
}
