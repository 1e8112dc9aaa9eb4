/*
 * Tests a 5x7x5 dimensional vault that is built block by block from the layout in VaultGeometry
 * and VaultPattern. build lays every part except the controller's. Each test then places the
 * controller and waits one check interval plus a tick for the vault to form. The first test covers
 * the floor port, a side port's faces, storing 5000 gravel, and unforming when a casing is broken.
 * The second opens the controller's screen and right-clicks the first grid cell.
 */
package com.ralvivio.v1.industry.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.client.screen.VaultScreen;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 29: a built 5x7x5 dimensional vault forms around its controller and stores what its floor port is given. */
class VaultTest {
    /**
     * The vault spans x and z from -2 to 2 and y from 0 to 6 around this point; clear() reaches
     * one further out and one higher.
     */
    private final BlockPos centre = MachineSite.at(8, 3, 0, 3);

    @AfterEach
    void clear() {
        MachineSite.clear(centre.offset(-3, 0, -3), centre.offset(3, 7, 3));
    }

    @Test
    void builtVaultFormsAndStoresThroughItsPort() {
        ServerLevel level = MachineSite.level();
        BlockPos controller = build(level);
        // Before any controller exists, the floor port offers no item storage from below.
        assertNull(ItemStorage.SIDED.find(level, centre, Direction.DOWN));
        MachineSite.use(new ItemStack(OukaItems.VAULT_CONTROLLER), controller);
        // CHECK_INTERVAL + 1 ticks make sure that at least one check runs after the controller is
        // placed.
        MachineSite.tick(VaultControllerBlockEntity.CHECK_INTERVAL + 1);
        VaultControllerBlockEntity vault = (VaultControllerBlockEntity) level.getBlockEntity(controller);
        assertTrue(vault.formed());

        // A side port answers only on its outward face.
        assertNull(ItemStorage.SIDED.find(level, centre.offset(2, 1, 0), Direction.WEST));
        // The port at (2,1,0) sits in the east wall, so EAST faces out of the vault and WEST faces
        // into it.
        assertTrue(ItemStorage.SIDED.find(level, centre.offset(2, 1, 0), Direction.EAST) != null);
        Storage<ItemVariant> port = ItemStorage.SIDED.find(level, centre, Direction.DOWN);
        try (Transaction tx = Transaction.openOuter()) {
            // insert returns the amount it took, so all 5000 must be accepted in a single call.
            assertEquals(5000, port.insert(ItemVariant.of(Items.GRAVEL), 5000, tx));
            tx.commit();
        }
        // total() is read only after another check interval, which the test expects to count the
        // new gravel.
        MachineSite.tick(VaultControllerBlockEntity.CHECK_INTERVAL);
        assertEquals(5000, vault.total());

        // Breaking a casing unforms it.
        level.setBlock(centre.offset(-2, 6, -2), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // The corner casing at (-2,6,-2) in the top layer was just removed, and the next check
        // must notice it.
        MachineSite.tick(VaultControllerBlockEntity.CHECK_INTERVAL);
        assertFalse(vault.formed());
    }

    @Test
    void rightClickOnAnEntryTakesHalfAStack() {
        ServerLevel level = MachineSite.level();
        BlockPos controller = build(level);
        MachineSite.use(new ItemStack(OukaItems.VAULT_CONTROLLER), controller);
        MachineSite.tick(VaultControllerBlockEntity.CHECK_INTERVAL + 1);
        try (Transaction tx = Transaction.openOuter()) {
            // 100 gravel is more than one stack of 64, so the entry can give a full stack for the
            // click to halve.
            ItemStorage.SIDED.find(level, centre, Direction.DOWN).insert(ItemVariant.of(Items.GRAVEL), 100, tx);
            tx.commit();
        }
        Minecraft client = MachineSite.host().minecraft;
        MachineSite.inMenu(controller, menu -> {
            MachineSite.tick(1);
            // The screen is checked one tick after the menu opens.
            VaultScreen screen = assertInstanceOf(VaultScreen.class, client.gui.screen());
            // A frame shows the gravel, the only entry, in the grid's first cell; the player right-clicks it.
            MouseButtonEvent right = new MouseButtonEvent((screen.width - VaultScreen.WIDTH) / 2 + VaultScreen.GRID_X + 4,
                    (screen.height - VaultScreen.HEIGHT) / 2 + VaultScreen.GRID_Y + 4, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            // The screen is centred, so its top-left is ((width - WIDTH)/2, (height - HEIGHT)/2);
            // adding GRID_X, GRID_Y and 4 lands four pixels inside the first cell, where the frame
            // is drawn and the click then falls.
            client.extractGui((int) right.x(), (int) right.y());
            client.mouseClicked(right);
            client.mouseReleased(right);
            MachineSite.tick(1);
            // Half of a 64 stack is 32; the entry holds 100, so the click takes half of one stack,
            // not half of all 100, which would be 50.
            assertEquals(32, menu.getCarried().getCount(), "a right click takes half of a stack");
            // Empties the cursor so the 32 gravel are not still carried when the menu closes.
            menu.setCarried(ItemStack.EMPTY);
        });
    }

    /** Lays the vault's casing, glass and ports around the centre; returns the controller's place, left empty. */
    private BlockPos build(ServerLevel level) {
        // Lists every part of the structure by index, and VaultPattern.expected(i) gives the kind
        // of block for the same index.
        List<BlockPos> cells = VaultGeometry.parts(centre);
        BlockPos controller = centre.offset(2, 0, 0);
        for (int i = 0; i < cells.size(); i++) {
            // Any kind other than casing, glass or port is placed as air.
            Block block = switch (VaultPattern.expected(i)) {
                case CASING -> OukaBlocks.VAULT_CASING;
                case GLASS -> OukaBlocks.VAULT_GLASS;
                case PORT -> OukaBlocks.VAULT_PORT;
                default -> Blocks.AIR;
            };
            // The controller's cell is skipped so that the test can place the controller through
            // the player afterwards.
            if (!cells.get(i).equals(controller)) {
                level.setBlock(cells.get(i), block.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        return controller;
    }
}
