/*
 * Tests that a timber mill fells a small oak standing five blocks east of it and then pays out
 * planks. The test places the mill and builds a three-log trunk on dirt, capped and flanked by
 * three leaves. It then ticks at most 200 times, feeding DRAW before each tick, until the stump is
 * air. Finally the player right-clicks the mill with an empty hand, and the oak planks in the
 * inventory are counted.
 */
package com.ralvivio.v1.industry.timber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 23: the timber mill fells a tree standing near it, leaves first, and hands out planks for its logs. */
class TimberMillTest {
    private final BlockPos base = MachineSite.at(30, 0, 0, 0);
    /**
     * The lowest log stands five east of and one above the mill; the dirt goes right below it.
     */
    private final BlockPos stump = base.offset(5, 1, 0);

    @AfterEach
    void clear() {
        // Runs from two west of the mill to seven east, past the stump at five and a leaf at six,
        // and from one below base, the dirt, to six above, past the top leaf at base y+4.
        MachineSite.clear(base.offset(-2, -1, -2), base.offset(7, 6, 2));
    }

    @Test
    void fellsTheTreeAndHandsOutPlanks() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.TIMBER_MILL), base);
        TimberMillBlockEntity mill = assertInstanceOf(TimberMillBlockEntity.class, level.getBlockEntity(base));
        level.setBlock(stump.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        // Three logs, at stump, stump+1 and stump+2.
        for (int dy = 0; dy < 3; dy++) {
            level.setBlock(stump.above(dy), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        }
        // One leaf sits on top of the trunk, and two flank the top log to the east and west at
        // height 2.
        for (BlockPos leaf : new BlockPos[] {stump.above(3), stump.offset(1, 2, 0), stump.offset(-1, 2, 0)}) {
            // DISTANCE 1 marks each leaf as one step from a log, so it counts as attached to the
            // tree.
            level.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1),
                    Block.UPDATE_ALL);
        }
        // Stops as soon as the stump is air; the 200-tick cap ends the loop if the mill never gets
        // there, and the asserts below then fail.
        for (int i = 0; i < 200 && !level.getBlockState(stump).isAir(); i++) {
            mill.receive(TimberMillBlockEntity.DRAW);
            MachineSite.tick(1);
        }
        assertTrue(level.getBlockState(stump.above(3)).isAir(), "the leaves stand");
        assertTrue(level.getBlockState(stump).isAir(), "the trunk stands");

        try (SavedPlayer saved = new SavedPlayer(MachineSite.host().player)) {
            ServerPlayer player = MachineSite.host().player;
            // An empty main hand makes this a plain right-click on the block.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // The hit is on the centre of the mill's top face; the assertion below expects 18
            // planks, three logs at six each.
            MachineSite.near(base, () -> player.gameMode.useItemOn(player, level, ItemStack.EMPTY,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false)));
            // Three logs, each sawn into half again the game's four planks.
            assertEquals(18, MachineSite.count(MachineSite.host().player.getInventory(), Items.OAK_PLANKS));
        }
    }
}
