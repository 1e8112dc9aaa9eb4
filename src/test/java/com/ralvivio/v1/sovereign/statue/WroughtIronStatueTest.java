/*
 * Checks that the statue item places its multi-block structure all at once or not at all, and that
 * breaking one part clears the rest and drops a single statue item. cells() counts
 * WroughtIronStatueBlock cells in a 5 by 5 by 5 box starting at BASE, and place() uses the item on
 * the floor's top face so the statue rises from BASE. Teardown clears that same box and the floor,
 * then discards any dropped items within six blocks.
 */
package com.ralvivio.v1.sovereign.statue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 44 (statue): the item raises the whole 3x3x4 statue or nothing; breaking a part takes it all down and drops the item. */
class WroughtIronStatueTest {
    private static final BlockPos FLOOR = new BlockPos(4500, 100, 0);
    private static final BlockPos BASE = FLOOR.above();
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;

    @BeforeEach
    void remember() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        saved = new SavedPlayer(player);
        player.setGameMode(GameType.SURVIVAL);
        // The player stands four blocks south of the base in survival, facing north toward it.
        saved.standAt(BASE.getX() + 0.5, BASE.getY(), BASE.getZ() + 4.5, 180.0F, 0.0F);
        level.setBlock(FLOOR, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState(), 3);
    }

    @AfterEach
    void undo() {
        for (BlockPos p : BlockPos.betweenClosed(BASE.offset(-2, 0, -2), BASE.offset(2, 4, 2))) {
            level.removeBlock(p, false);
        }
        level.removeBlock(FLOOR, false);
        for (ItemEntity drop : drops()) {
            drop.discard();
        }
        saved.close();
    }

    private List<ItemEntity> drops() {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(BASE).inflate(6.0), e -> true);
    }

    private InteractionResult place() {
        ItemStack statue = new ItemStack(OukaItems.WROUGHT_IRON_STATUE);
        player.setItemInHand(InteractionHand.MAIN_HAND, statue);
        return player.gameMode.useItemOn(player, level, statue, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false));
    }

    private int cells() {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(BASE.offset(-2, 0, -2), BASE.offset(2, 4, 2))) {
            if (level.getBlockState(p).getBlock() instanceof WroughtIronStatueBlock) {
                n++;
            }
        }
        return n;
    }

    @Test
    void theStatueStandsWholeAndFallsWholeDroppingItsItem() {
        // One blocker three up and one east of the base occupies a statue cell, so placement must
        // fail with nothing built.
        level.setBlock(BASE.above(3).east(), OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, place());
        assertEquals(0, cells(), "a blocked cell stops the whole placement");
        level.removeBlock(BASE.above(3).east(), false);

        place();
        // Every part in LAYOUT must be present, no more and no fewer.
        assertEquals(WroughtIronStatueBlock.LAYOUT.parts(), cells());

        // The part three above the base is broken; ten ticks give the other parts time to fall.
        player.gameMode.destroyBlock(BASE.above(3));
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        assertEquals(0, cells(), "the other parts fall once one is broken");
        // Exactly one statue item drops for the whole structure, not one per part.
        assertEquals(1, drops().stream().filter(d -> d.getItem().is(OukaItems.WROUGHT_IRON_STATUE)).count());
    }
}
