/*
 * Places a blast-arc foundry and uses paper and then iron dust on it. It then powers the foundry
 * for up to 200 ticks, until its output is no longer empty. An empty-hand use on the foundry must
 * leave the player with exactly one iron ingot and no paper in their inventory. The AfterEach hook
 * clears three blocks around the site, from one below to four above.
 */
package com.ralvivio.v1.industry.foundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 22 (foundry): the blast-arc foundry takes what the data packs can blast (the shipped dusts) and casts its result. */
class FoundryTest {
    private final BlockPos base = MachineSite.at(32, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-3, -1, -3), base.offset(3, 4, 3));
    }

    @Test
    void blastsIronDustIntoAnIngot() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.FOUNDRY), base);
        FoundryBlockEntity foundry = assertInstanceOf(FoundryBlockEntity.class, level.getBlockEntity(base));
        ServerPlayer player = MachineSite.host().player;
        try (SavedPlayer saved = new SavedPlayer(player)) {
            MachineSite.near(base, () -> {
                MachineSite.use(new ItemStack(Items.PAPER), base);
                MachineSite.use(new ItemStack(OukaItems.IRON_DUST), base);
                // Capped at 200 ticks; it stops on the first tick that leaves something in the
                // output.
                for (int i = 0; i < 200 && foundry.output().isEmpty(); i++) {
                    foundry.receive(FoundryBlockEntity.DRAW);
                    MachineSite.tick(1);
                }
                // The hand is emptied, and useItemOn is called directly with an empty stack on the
                // top face to take the cast ingot.
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false));
            });
            // Both counts are read after the SavedPlayer block's work but before it closes.
            assertEquals(1, MachineSite.count(player.getInventory(), Items.IRON_INGOT));
            assertEquals(0, MachineSite.count(player.getInventory(), Items.PAPER), "paper was taken in");
        }
    }
}
