/*
 * Tests the chabudai tabletop, table pieces and the tansu through placed blocks and clicks. The
 * use helper aims each click at a chosen point inside a block, so the tests can pick tabletop
 * quadrants and tell the tabletop apart from a piece resting on it. The first test works on the
 * server side. It checks slot contents, the ON_TABLE property, JubakoMenu and the jubako's opener
 * count. The second test moves the client mouse, reads the client's hitResult and sends a
 * right-click through the client. Teardown closes any open menu before removing the blocks.
 */
package com.ralvivio.v1.washitsu.furniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 46 (storage, chabudai, table pieces): the tabletop holds items by quadrant, a jubako set on it opens its menu,
 * and so does the tansu; looking at the jubako on the table aims at the jubako, and the use key opens it.
 */
class StorageAndTableTest {
    private static final BlockPos FLOOR = new BlockPos(4600, 100, 0);
    private static final BlockPos TABLE = FLOOR.above();
    private static final BlockPos PIECE = TABLE.above();
    /**
     * The tansu is placed two blocks east on its own floor block, so it stays clear of the table.
     */
    private static final BlockPos TANSU = TABLE.east(2);
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;

    @BeforeEach
    void remember() throws Exception {
        player = Host.get().player;
        level = player.level();
        saved = new SavedPlayer(player);
        player.setGameMode(GameType.SURVIVAL);
        // The player is two blocks south of the table, facing north toward it.
        saved.standAt(TABLE.getX() + 0.5, TABLE.getY(), TABLE.getZ() + 2.5, 180.0F, 0.0F);
        level.setBlock(FLOOR, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState(), 3);
        level.setBlock(FLOOR.east(2), OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState(), 3);
    }

    @AfterEach
    void undo() {
        // The menu is closed before the blocks are removed, so the jubako is not gone while its
        // menu is still open.
        player.closeContainer();
        for (BlockPos pos : new BlockPos[] {PIECE, TABLE, TANSU, FLOOR, FLOOR.east(2)}) {
            level.removeBlock(pos, false);
        }
        saved.close();
    }

    /** The hand uses {@code stack} on {@code pos}, hitting the point {@code (x, y, z)} inside the block. */
    private void use(ItemStack stack, BlockPos pos, double x, double y, double z) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ() + z), Direction.UP, pos, false));
    }

    @Test
    void theTableHoldsItemsAndCarriesAJubakoThatOpensLikeTheTansu() {
        // A hit at the top centre of FLOOR places the chabudai at TABLE.
        use(new ItemStack(OukaItems.ZELKOVA_CHABUDAI), FLOOR, 0.5, 1.0, 0.5);
        assertSame(OukaBlocks.ZELKOVA_CHABUDAI, level.getBlockState(TABLE).getBlock());

        use(new ItemStack(OukaItems.SIGIL_FOCUS), TABLE, 0.75, 0.375, 0.25);
        DisplaySlotsBlockEntity top = (DisplaySlotsBlockEntity) level.getBlockEntity(TABLE);
        // The clicked point lies east and north of centre, and it lands in slot 1.
        assertTrue(top.item(1).is(OukaItems.SIGIL_FOCUS), "the item lies in the quadrant that was clicked");
        use(ItemStack.EMPTY, TABLE, 0.75, 0.375, 0.25);
        assertTrue(player.getMainHandItem().is(OukaItems.SIGIL_FOCUS) && top.item(1).isEmpty());

        // Using the jubako at the tabletop's centre puts it in PIECE, above the table, with
        // ON_TABLE set.
        use(new ItemStack(OukaItems.URUSHI_JUBAKO), TABLE, 0.5, 0.375, 0.5);
        assertTrue(level.getBlockState(PIECE).getValue(TablePieceBlock.ON_TABLE), "the jubako rests on the table");
        // The click still names TABLE, but at height 0.5, above the tabletop's 0.375. That hit is
        // routed to the jubako.
        use(ItemStack.EMPTY, TABLE, 0.5, 0.5, 0.5);
        assertTrue(player.containerMenu instanceof JubakoMenu, "a click on the piece above the tabletop opens it");
        UrushiJubakoBlockEntity jubako = (UrushiJubakoBlockEntity) level.getBlockEntity(PIECE);
        // Each open menu counts as one opener. Closing the container brings the count back to 0.
        assertEquals(1, jubako.openers());
        player.closeContainer();
        assertEquals(0, jubako.openers());

        // The tansu item is used on the east floor block's top, placing the tansu at TANSU.
        use(new ItemStack(OukaItems.KIRI_TANSU), FLOOR.east(2), 0.5, 1.0, 0.5);
        use(ItemStack.EMPTY, TANSU, 0.5, 0.5, 0.5);
        assertTrue(player.containerMenu instanceof JubakoMenu, "the tansu opens its drawers");
    }

    @Test
    void theJubakoOnTheTableIsAimedAtAndOpenedWithTheUseKey() throws Exception {
        Host host = Host.get();
        Minecraft client = host.minecraft;
        use(new ItemStack(OukaItems.ZELKOVA_CHABUDAI), FLOOR, 0.5, 1.0, 0.5);
        use(new ItemStack(OukaItems.URUSHI_JUBAKO), TABLE, 0.5, 0.375, 0.5);
        // The hand is emptied so the right-click below uses the block instead of placing an item.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Resetting the cursor and ticking fixes the reference point, so the later move is a
        // 200-pixel vertical delta only.
        client.mouseHandler.setPosition(0, 0);
        host.tick();
        // Two blocks south of the table, facing it; the mouse then tilts the view 30 degrees down, onto the side of
        // the jubako where it sits low in the table's block.
        saved.standAt(TABLE.getX() + 0.5, TABLE.getY(), TABLE.getZ() + 2.5, 180.0F, 0.0F);
        client.mouseHandler.setPosition(0, 200);
        host.tick();
        // The client works out hitResult during the tick, so it is read only after host.tick().
        assertEquals(PIECE, ((BlockHitResult) client.hitResult).getBlockPos(), "the outline shows the jubako");

        // Button 1 is the right mouse button, the default use key.
        MouseButtonEvent right = new MouseButtonEvent(0, 0, 1);
        client.mouseClicked(right);
        // The tick between press and release lets the client handle the held use key and send the
        // interaction.
        host.tick();
        client.mouseReleased(right);
        assertInstanceOf(JubakoMenu.class, player.containerMenu, "the use key opens the jubako");
    }
}
