/*
 * Tests for the molecular micro crafter and the atomic lattice crafter, run on two fixed sites
 * through MachineSite. Each test places a crafter, sets its pattern either directly on the block
 * entity or by clicks on its menu, and feeds it through the item port on its top face, found with
 * Fabric's sided item storage lookup. A crafter is powered by calling receive(DRAW) and then
 * ticking once. The tests then check how much the port admits, the crafter's state and inventories
 * after that tick, or what the client-side screen shows and lets the player take.
 */
package com.ralvivio.v1.industry.crafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.screen.AtomicLatticeCrafterScreen;
import com.ralvivio.v1.client.screen.CrafterScreen;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterBlockEntity;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterMenu;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 24: the molecular micro crafter's input port takes only pattern items, each up to its share of the bus. */
class MolecularCrafterTest {
    /**
     * The first and last tests use base; the two recipe tests use the fixed crafting position
     * instead.
     */
    private final BlockPos base = MachineSite.at(6, 0, 0, 0);
    private final BlockPos crafting = new BlockPos(6000, 64, 0);

    @AfterEach
    void clear() {
        // Runs after every test and clears both sites, each with the cell above it, whichever site
        // that test used.
        MachineSite.clear(base, base.above());
        MachineSite.clear(crafting, crafting.above());
    }

    @Test
    void inputPortAdmitsPatternItemsUpToTheirShare() {
        // The assertInstanceOf both checks that the placement left the right block entity and
        // returns it typed for the calls below.
        MachineSite.use(new ItemStack(OukaItems.MOLECULAR_MICRO_CRAFTER), base);
        MolecularCrafterBlockEntity crafter = assertInstanceOf(MolecularCrafterBlockEntity.class,
                MachineSite.level().getBlockEntity(base));
        // The pattern has three non-empty cells: iron in cells 0 and 1 and gravel in cell 4, and
        // these counts set the shares asserted below.
        crafter.setPatternCell(0, new ItemStack(Items.IRON_INGOT));
        crafter.setPatternCell(1, new ItemStack(Items.IRON_INGOT));
        crafter.setPatternCell(4, new ItemStack(Items.GRAVEL));
        // The port is looked up on the UP face of the base position.
        Storage<ItemVariant> port = ItemStorage.SIDED.find(MachineSite.level(), base, Direction.UP);
        // This transaction is never committed, so every insert is rolled back when it closes and
        // the crafter's input is empty again for the draw below.
        try (Transaction tx = Transaction.openOuter()) {
            // 2 of 3 cells: 12 of 18 slots; 1 of 3: 6 slots; an item not in the pattern: none.
            assertEquals(12 * 64, port.insert(ItemVariant.of(Items.IRON_INGOT), 10_000, tx));
            // Iron's share is 12 × 64 = 768 items, and gravel's is 6 × 64 = 384, so the 10,000
            // asked for is cut down in both cases. Gravel's share is counted apart from the iron
            // already inserted earlier in the same transaction.
            assertEquals(6 * 64, port.insert(ItemVariant.of(Items.GRAVEL), 10_000, tx));
            // Asking for a single sand item is enough to show that an item outside the pattern
            // gets nothing.
            assertEquals(0, port.insert(ItemVariant.of(Items.SAND), 1, tx));
        }
        // After the rollback the input holds nothing, so one powered tick must leave the crafter
        // in NO_RECIPE for this pattern.
        crafter.receive(MolecularCrafterBlockEntity.DRAW);
        MachineSite.tick(1);
        assertEquals(CrafterState.NO_RECIPE, crafter.state());
    }

    @Test
    void craftsTheGamesShapedRecipeThePlayerSetInTheGrid() {
        MachineSite.use(new ItemStack(OukaItems.MOLECULAR_MICRO_CRAFTER), crafting);
        MolecularCrafterBlockEntity crafter = assertInstanceOf(MolecularCrafterBlockEntity.class,
                MachineSite.level().getBlockEntity(crafting));
        // The host's server player is the one passed to clicked, acting as the player who clicks
        // the menu.
        ServerPlayer player = MachineSite.host().player;
        // inMenu opens the crafter's menu and passes it to the lambda.
        MachineSite.inMenu(crafting, open -> {
            CrafterMenu menu = assertInstanceOf(CrafterMenu.class, open);
            // Three plain clicks on the ghost grid carrying iron, as in CrafterScreen: the game's bucket shape.
            menu.setCarried(new ItemStack(Items.IRON_INGOT));
            // Slot index is PATTERN_START plus the cell, with button 0 and PICKUP as a plain left
            // click. In a row-major 3×3 grid, cells 0, 2 and 4 are top-left, top-right and centre.
            for (int cell : new int[] {0, 2, 4}) {
                menu.clicked(CrafterMenu.PATTERN_START + cell, 0, ContainerInput.PICKUP, player);
            }
            // Empties the cursor after the ghost clicks so that no ingot is left carried when the
            // menu closes.
            menu.setCarried(ItemStack.EMPTY);
        });
        Storage<ItemVariant> port = ItemStorage.SIDED.find(MachineSite.level(), crafting, Direction.UP);
        // Unlike the first test, this insert commits, so the three ingots stay in the input for
        // the craft.
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(3, port.insert(ItemVariant.of(Items.IRON_INGOT), 3, tx));
            tx.commit();
        }
        // One powered tick is expected to finish the craft. The crafter reports WORKING, the
        // output holds one bucket, and the input holds no iron, because the recipe takes all three
        // ingots.
        crafter.receive(MolecularCrafterBlockEntity.DRAW);
        MachineSite.tick(1);
        assertEquals(CrafterState.WORKING, crafter.state());
        assertEquals(1, MachineSite.count(crafter.output(), Items.BUCKET));
        assertEquals(0, MachineSite.count(crafter.input(), Items.IRON_INGOT));
    }

    @Test
    void anOpenMenusResultPreviewFollowsAPatternChangedElsewhereOnTheNextTick() {
        MachineSite.use(new ItemStack(OukaItems.MOLECULAR_MICRO_CRAFTER), crafting);
        MolecularCrafterBlockEntity crafter = assertInstanceOf(MolecularCrafterBlockEntity.class,
                MachineSite.level().getBlockEntity(crafting));
        MachineSite.inMenu(crafting, open -> {
            // Reads the client side: the open screen must be a CrafterScreen whose menu is the
            // client player's containerMenu, so the preview checked below is the client's copy.
            CrafterScreen screen = assertInstanceOf(CrafterScreen.class, MachineSite.host().minecraft.gui.screen());
            assertSame(screen.getMenu(), MachineSite.host().minecraft.player.containerMenu);
            // No pattern has been set yet, so the preview starts empty.
            assertTrue(screen.getMenu().resultPreview().isEmpty());
            // A second viewer's edit: the bucket shape set on the crafter itself, not through this menu.
            for (int cell : new int[] {0, 2, 4}) {
                // setPatternCell on the block entity does not go through the open menu.
                crafter.setPatternCell(cell, new ItemStack(Items.IRON_INGOT));
            }
            // A single tick must be enough for the pattern change to reach the client's preview.
            MachineSite.tick(1);
            assertTrue(screen.getMenu().resultPreview().is(Items.BUCKET), "the client's preview did not follow");
        });
    }

    @Test
    void theLatticeCraftersLastInputSlotScrollsIntoViewAndCanBeTaken() {
        MachineSite.use(new ItemStack(OukaItems.ATOMIC_LATTICE_CRAFTER), base);
        AtomicLatticeCrafterBlockEntity crafter = assertInstanceOf(AtomicLatticeCrafterBlockEntity.class,
                MachineSite.level().getBlockEntity(base));
        // Iron is in the pattern, so the shift-clicks below move iron into the crafter's input.
        crafter.setPatternCell(0, new ItemStack(Items.IRON_INGOT));
        ServerPlayer player = MachineSite.host().player;
        // try-with-resources closes the SavedPlayer when the block ends, even after a failed
        // assertion.
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // 35 full stacks, and 5 ingots in the last hotbar slot, the last one shift-clicked.
            for (int i = 0; i < 36; i++) {
                // Indices 0 to 35 are filled, which gives 35 × 64 = 2,240 ingots plus 5 at index
                // 8.
                player.getInventory().setItem(i, new ItemStack(Items.IRON_INGOT, i == 8 ? 5 : 64));
            }
            MachineSite.inMenu(base, open -> {
                // Every player slot from INVENTORY_START up to, but not including, HOTBAR_END is
                // quick-moved in order.
                for (int i = AtomicLatticeCrafterMenu.INVENTORY_START; i < AtomicLatticeCrafterMenu.HOTBAR_END; i++) {
                    open.clicked(i, 0, ContainerInput.QUICK_MOVE, player);
                }
                // Shift let go, so the click picks the stack up rather than moving it.
                SavedPlayer.sneak(false);
                AtomicLatticeCrafterScreen screen = assertInstanceOf(AtomicLatticeCrafterScreen.class,
                        MachineSite.host().minecraft.gui.screen());
                // A GUI the size of the 200 by 228 panel, so panel and screen coordinates agree.
                screen.init(200, 228);
                // One pixel inside the input window's first slot, so the scrolling and the click
                // both land inside that window.
                int x = AtomicLatticeCrafterMenu.INPUT_X + 1;
                int y = AtomicLatticeCrafterMenu.INPUT_Y + 1;
                // Ten downward scroll steps, which the test takes to be enough to reach the end of
                // the input list.
                for (int i = 0; i < 10; i++) {
                    screen.mouseScrolled(x, y, 0, -1.0);
                }
                // The window's lower row once scrolled to the end: the first slot of the last row, input slot 35.
                screen.mouseClicked(new MouseButtonEvent(x, y + 18, 0), false);
                // A carried count of 5 identifies the 5-ingot stack from index 8, the last of the
                // 36 stacks moved in. This shows that input slot 35 was reachable and could be
                // picked up.
                assertEquals(5, screen.getMenu().getCarried().getCount(), "the last input slot was out of reach");
            });
        }
        // Empties the crafter's input before the AfterEach hook removes the block.
        crafter.input().clearContent();
    }
}
