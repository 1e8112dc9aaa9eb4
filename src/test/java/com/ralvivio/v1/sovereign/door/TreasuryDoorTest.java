/*
 * Checks the treasury door's placement and lock rules through real item uses at a fixed spot. use
 * puts a stack in the main hand and uses it on a block's top face, and open reads the OPEN
 * property of one half. The test first tries placing the door at permission level 0, then at level
 * 2, which places a lower half at DOOR and an upper half above it. It then tries an empty hand and
 * the door item before using the master key on each half. Teardown removes both halves and
 * restores the permission level and held stack recorded in setup.
 */
package com.ralvivio.v1.sovereign.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 44 (treasury door and master key): only operators place the door, and only the master key opens it. */
class TreasuryDoorTest {
    private static final BlockPos DOOR = new BlockPos(3300, 100, 100);
    private ServerPlayer player;
    private ServerLevel level;
    private int permission;
    private ItemStack held;

    @BeforeEach
    void remember() throws Exception {
        player = Host.get().player;
        level = player.level();
        permission = player.getPermissionLevel();
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    @AfterEach
    void undo() {
        level.removeBlock(DOOR.above(), false);
        level.removeBlock(DOOR, false);
        player.setPermissionLevel(permission);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    private InteractionResult use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private boolean open(BlockPos pos) {
        return level.getBlockState(pos).getValue(TreasuryDoorBlock.OPEN);
    }

    @Test
    void onlyTheMasterKeyOpensAndClosesBothHalves() {
        player.setPermissionLevel(0);
        // Level 0 carries no operator rights, so the use must fail and leave the spot as air.
        assertEquals(InteractionResult.FAIL, use(new ItemStack(OukaItems.TREASURY_DOOR), DOOR));
        assertTrue(level.getBlockState(DOOR).isAir(), "a non-operator cannot place the door");

        // At level 2 the same use succeeds and places both halves, with the door starting closed.
        player.setPermissionLevel(2);
        use(new ItemStack(OukaItems.TREASURY_DOOR), DOOR);
        assertTrue(level.getBlockState(DOOR).getBlock() instanceof TreasuryDoorBlock);
        assertTrue(level.getBlockState(DOOR.above()).getBlock() instanceof TreasuryDoorBlock);
        assertFalse(open(DOOR));

        // Both non-key uses come before the key, so the door is still shut when the key is first
        // tried.
        use(ItemStack.EMPTY, DOOR);
        use(new ItemStack(OukaItems.TREASURY_DOOR), DOOR.above());
        assertFalse(open(DOOR), "anything but the key finds the door locked");

        // The key on the upper half opens both halves; used again on the lower half it closes
        // both, so either half toggles the pair.
        use(new ItemStack(OukaItems.TREASURY_MASTER_KEY), DOOR.above());
        assertTrue(open(DOOR) && open(DOOR.above()), "the key on the upper half opens both halves");
        use(new ItemStack(OukaItems.TREASURY_MASTER_KEY), DOOR);
        assertFalse(open(DOOR) || open(DOOR.above()));
    }
}
