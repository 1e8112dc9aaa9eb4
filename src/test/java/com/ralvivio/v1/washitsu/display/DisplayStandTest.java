/*
 * Tests display stands by driving a server player in survival mode. Each test places a stand item
 * on a floor block, uses held or empty hands on the stand block, and then counts the non-empty
 * slots of its DisplaySlotsBlockEntity. Setup saves the player, moves them south of the stand and
 * lays the floor. Teardown removes both blocks, discards every item entity near the stand and
 * restores the player. All clicks go through the one use helper, which hits the centre of the
 * target block's top face.
 */
package com.ralvivio.v1.washitsu.display;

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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 46 (display stands): a held item goes onto the stand, an empty hand takes it back, breaking the stand drops what it shows. */
class DisplayStandTest {
    private static final BlockPos FLOOR = new BlockPos(4700, 100, 0);
    /**
     * The stand item is used on the top face of FLOOR, so the new block is expected here, one
     * block above it.
     */
    private static final BlockPos STAND = FLOOR.above();
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;

    @BeforeEach
    void remember() throws Exception {
        player = Host.get().player;
        level = player.level();
        saved = new SavedPlayer(player);
        player.setGameMode(GameType.SURVIVAL);
        // The player stands two blocks south of the stand's centre line. Yaw 180 faces north,
        // toward the stand.
        saved.standAt(STAND.getX() + 0.5, STAND.getY(), STAND.getZ() + 2.5, 180.0F, 0.0F);
        // Flag 3 notifies neighbours and sends the change to clients, the same as
        // Block.UPDATE_ALL.
        level.setBlock(FLOOR, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState(), 3);
    }

    @AfterEach
    void undo() {
        level.removeBlock(STAND, false);
        level.removeBlock(FLOOR, false);
        // Without this, the item dropped by the break test would still lie in the area when the
        // next test counts drops.
        for (ItemEntity drop : drops()) {
            drop.discard();
        }
        saved.close();
    }

    private List<ItemEntity> drops() {
        // The box is the stand's block grown by three blocks on every side. The predicate keeps
        // every item entity inside it.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(STAND).inflate(3.0), e -> true);
    }

    private void use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The same stack object is put in the hand and passed to useItemOn, so a test can see the
        // stand shrink it through its own reference.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private int shown(DisplaySlotsBlockEntity stand) {
        int n = 0;
        // Counts occupied slots rather than reading one slot, so the result does not depend on
        // which slot the stand chose.
        for (int slot = 0; slot < stand.slots(); slot++) {
            n += stand.item(slot).isEmpty() ? 0 : 1;
        }
        return n;
    }

    @Test
    void theStandShowsAndGivesBackItsItemAndDropsItWhenBroken() {
        use(new ItemStack(OukaItems.KARIN_PLANK_STAND), FLOOR);
        // The cast holds only if placement left a DisplaySlotsBlockEntity at STAND. If nothing was
        // placed, the result is null and shown fails.
        DisplaySlotsBlockEntity stand = (DisplaySlotsBlockEntity) level.getBlockEntity(STAND);

        ItemStack held = new ItemStack(OukaItems.SIGIL_FOCUS);
        use(held, STAND);
        assertEquals(1, shown(stand));
        assertTrue(held.isEmpty(), "the shown item leaves the hand");
        // An empty stack in the hand takes the shown item back into the main hand.
        use(ItemStack.EMPTY, STAND);
        assertEquals(0, shown(stand));
        assertTrue(player.getMainHandItem().is(OukaItems.SIGIL_FOCUS), "an empty hand takes it back");

        // A fresh stack is shown again so that breaking the stand has something to drop.
        use(new ItemStack(OukaItems.SIGIL_FOCUS), STAND);
        // The survival player breaks the stand. Its drops spawn as item entities, which drops()
        // then finds.
        player.gameMode.destroyBlock(STAND);
        assertTrue(drops().stream().anyMatch(d -> d.getItem().is(OukaItems.SIGIL_FOCUS)), "breaking drops the shown item");
    }

    /** Job 48 (katanakake): the sword rack takes what the game tags a sword, and nothing else. */
    @Test
    void theKatanakakeRestsSwordsOnly() {
        use(new ItemStack(OukaItems.KATANAKAKE_STAND), FLOOR);
        DisplaySlotsBlockEntity rack = (DisplaySlotsBlockEntity) level.getBlockEntity(STAND);
        use(new ItemStack(OukaItems.SIGIL_FOCUS), STAND);
        // The refused focus is checked first, so the count of 1 below can only come from the
        // sword.
        assertEquals(0, shown(rack));
        use(new ItemStack(Items.IRON_SWORD), STAND);
        assertEquals(1, shown(rack));
    }
}
