/*
 * Hydraulic crusher tests on one site, each starting with a crusher placed through MachineSite.
 * They cover filtering at the item port, one powered stroke turning raw copper into dust and an
 * ingot into a plate, and taking the dust with an empty hand. They also check that an unpowered
 * crusher does nothing, that breaking the upper half in survival drops one crusher item, and that
 * a press's open menu closes when the press is broken. The stroke helper powers exactly one CYCLE
 * of ticks. The counters crushed() and output() are read between strokes.
 */
package com.ralvivio.v1.industry.crusher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.press.IsostaticPressMenu;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 20: the hydraulic crusher placed by a player crushes what its recipe names, fed through its item port. */
class HydraulicCrusherTest {
    private final BlockPos base = MachineSite.at(0, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base, base.above());
    }

    @Test
    void placedCrusherCrushesRawOreIntoDustAndPressesIngotIntoPlate() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        // The crusher takes two cells; the block above the base is the crusher too.
        assertSame(OukaBlocks.HYDRAULIC_CRUSHER, level.getBlockState(base.above()).getBlock());
        HydraulicCrusherBlockEntity crusher = assertInstanceOf(HydraulicCrusherBlockEntity.class,
                level.getBlockEntity(base));

        // The upper cell resolves to the base's ports; cobblestone has no crushing recipe, raw copper has.
        Storage<ItemVariant> port = ItemStorage.SIDED.find(level, base.above(), Direction.UP);
        // Committed, so the raw copper stays in the input for the stroke below.
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(0, port.insert(ItemVariant.of(Items.COBBLESTONE), 1, tx));
            assertEquals(1, port.insert(ItemVariant.of(Items.RAW_COPPER), 1, tx));
            tx.commit();
        }
        stroke(crusher);
        // crushed() counts finished strokes; it is 1 after the first.
        assertEquals(1, crusher.crushed());
        assertEquals(OukaItems.COPPER_DUST, crusher.output().getItem());
        assertTrue(crusher.input().isEmpty());

        // The player takes the dust with an empty hand, then feeds an iron ingot by hand.
        ServerPlayer player = MachineSite.host().player;
        // The hand and any player changes are made inside the SavedPlayer block, which closes when
        // the block ends.
        try (SavedPlayer saved = new SavedPlayer(player)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // useItemOn is called directly with an empty stack on the top face of the base, to
            // take the dust.
            player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false));
            assertEquals(1, MachineSite.count(player.getInventory(), OukaItems.COPPER_DUST));
            // MachineSite.use feeds the ingot from the hand.
            MachineSite.use(new ItemStack(Items.IRON_INGOT), base);
            stroke(crusher);
            // crushed() keeps counting across strokes, so the second stroke makes it 2.
            assertEquals(2, crusher.crushed());
            assertEquals(OukaItems.IRON_PLATE, crusher.output().getItem());
            assertEquals(1, crusher.output().getCount());
        }
    }

    /** Powers the crusher through one full cycle of its stroke. */
    private static void stroke(HydraulicCrusherBlockEntity crusher) {
        // Power is delivered before each tick, so every tick of the cycle runs with a fresh draw.
        for (int i = 0; i < CrusherCycle.CYCLE; i++) {
            crusher.receive(HydraulicCrusherBlockEntity.DRAW);
            MachineSite.tick(1);
        }
    }

    @Test
    void unpoweredCrusherDoesNotStroke() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        HydraulicCrusherBlockEntity crusher = (HydraulicCrusherBlockEntity) level.getBlockEntity(base);
        // The input takes all three ingots at once.
        MachineSite.use(new ItemStack(Items.IRON_INGOT, 3), base);
        assertEquals(3, crusher.input().getCount());
        // The ticks run longer than a full stroke with no receive call at all, so nothing should
        // be crushed and running() should stay false.
        MachineSite.tick(CrusherCycle.CYCLE + 2);
        assertEquals(0, crusher.crushed());
        assertEquals(false, crusher.running());
    }

    @Test
    void crusherBrokenByHandInSurvivalDropsItsItemOnce() {
        ServerLevel level = MachineSite.level();
        ServerPlayer player = MachineSite.host().player;
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // Survival mode, so that breaking by hand drops loot at all.
            player.setGameMode(GameType.SURVIVAL);
            // A bare hand, so no held tool changes how the block breaks.
            player.getInventory().setSelectedItem(ItemStack.EMPTY);
            // The upper half goes first; the lower one follows it and only the lower half's loot table drops.
            player.gameMode.destroyBlock(base.above());
        }
        // Collects item entities within 3 blocks of the base. They are discarded before the
        // assertions, so none are left behind when an assertion fails.
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(3), drop -> true);
        drops.forEach(ItemEntity::discard);
        // Breaking the upper half must also remove the lower one.
        assertTrue(level.getBlockState(base).isAir());
        assertEquals(1, drops.size());
        assertEquals(OukaItems.HYDRAULIC_CRUSHER, drops.getFirst().getItem().getItem());
        assertEquals(1, drops.getFirst().getItem().getCount());
    }

    @Test
    void pressMenuClosesWhenThePressIsBroken() {
        ServerPlayer player = MachineSite.host().player;
        MachineSite.use(new ItemStack(OukaItems.ISOSTATIC_PRESS), base);
        // The press steps run inside MachineSite.near around the base.
        MachineSite.near(base, () -> {
            // An empty-hand use on the press opens its menu on the server player.
            MachineSite.use(ItemStack.EMPTY, base);
            assertInstanceOf(IsostaticPressMenu.class, player.containerMenu);
            player.gameMode.destroyBlock(base);
            // One tick after the break, the client must have no screen open.
            MachineSite.tick(1);
            assertNull(MachineSite.host().minecraft.gui.screen(), "the press screen stayed open on a broken press");
        });
    }
}
