/*
 * Drone port and skyport tests on three sites from MachineSite.at. In the first, a player with
 * emptied inventory uses an empty hand on a port holding sand and gets the sand back, then opens a
 * placed skyport's menu from the cell east of it. In the second, a route card written for the away
 * port is used on the home port, and 20 sand go into home's port. Home is then given whatever it
 * demands each tick until the sand shows up in away's bay. The test then waits for the drone
 * entity to leave the route's box.
 */
package com.ralvivio.v1.industry.drone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.skyport.SkyportMenu;

import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 30: a drone port routed by a card flies its bay's cargo to the other port once charged; empty hands empty its bay and open a skyport. */
class DronePortTest {
    /**
     * home and away are the two ports of the flight test; skyport is used only by the first test.
     */
    private final BlockPos home = MachineSite.at(18, 0, 0, 0);
    private final BlockPos away = MachineSite.at(18, 12, 0, 0);
    private final BlockPos skyport = MachineSite.at(18, 24, 0, 0);

    @AfterEach
    void clear() {
        // One box runs from home to six above away with three blocks of margin, and a second box
        // covers the skyport.
        MachineSite.clear(home.offset(-3, 0, -3), away.offset(3, 6, 3));
        MachineSite.clear(skyport.offset(-3, 0, -3), skyport.offset(3, 2, 3));
    }

    @Test
    void anEmptyHandTakesThePortsBayBackAndOpensTheSkyport() {
        ServerPlayer player = MachineSite.host().player;
        try (SavedPlayer saved = new SavedPlayer(player)) {
            MachineSite.use(new ItemStack(OukaItems.DRONE_PORT), home);
            // Five sand into the port's bay through MachineSite.use.
            MachineSite.use(new ItemStack(Items.SAND, 5), home);
            // The inventory is cleared so that the count below only sees sand given back from the
            // bay.
            player.getInventory().clearContent();
            // Not MachineSite.use: it puts the hand back, over the sand given into it.
            player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(home), Direction.UP, home, false));
            assertEquals(5, MachineSite.count(player.getInventory(), Items.SAND), "the bay was not given back");

            MachineSite.use(new ItemStack(OukaItems.LOGISTICS_SKYPORT), skyport);
            // The skyport is used on the cell east of its placement position, and that cell must
            // open its menu.
            MachineSite.use(ItemStack.EMPTY, skyport.east());
            assertInstanceOf(SkyportMenu.class, player.containerMenu, "the skyport's menu did not open");
            // Closes the menu so it is not left open on the player after the test.
            player.closeContainer();
        }
    }

    @Test
    void chargedPortFliesItsCargoToTheRoutedPort() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.DRONE_PORT), home);
        MachineSite.use(new ItemStack(OukaItems.DRONE_PORT), away);
        DronePortBlockEntity from = assertInstanceOf(DronePortBlockEntity.class, level.getBlockEntity(home));
        DronePortBlockEntity to = assertInstanceOf(DronePortBlockEntity.class, level.getBlockEntity(away));

        ItemStack card = new ItemStack(OukaItems.DRONE_ROUTE_CARD);
        // The card holds the level's dimension and away's position; using it on home must set
        // home's route to away.
        DroneRouteCardItem.write(card, level.dimension(), away);
        MachineSite.use(card, home);
        assertEquals(Optional.of(away), from.route());

        try (Transaction tx = Transaction.openOuter()) {
            // Committed, so the 20 sand stay in home's bay for the flight.
            assertEquals(20, from.port().insert(ItemVariant.of(Items.SAND), 20, tx));
            tx.commit();
        }
        // Capped at 2,000 ticks, and it stops as soon as any sand reaches away's bay. Each tick,
        // home receives exactly what demand() asks for.
        for (int i = 0; i < 2000 && MachineSite.count(to.bay(), Items.SAND) == 0; i++) {
            from.receive(from.demand());
            MachineSite.tick(1);
        }
        // All 20 sand arrived in one run, and home's bay is left empty.
        assertEquals(20, MachineSite.count(to.bay(), Items.SAND));
        assertTrue(from.bay().isEmpty());
        // The drone lands and leaves the world once its run is over.
        AABB route = new AABB(home.getX() - 4, home.getY() - 4, home.getZ() - 4, away.getX() + 4, away.getY() + 40, away.getZ() + 4);
        // Up to 400 more ticks, stopping once no drone is left in the box.
        for (int i = 0; i < 400 && !level.getEntitiesOfClass(LogisticsDroneEntity.class, route, e -> true).isEmpty(); i++) {
            MachineSite.tick(1);
        }
        assertTrue(level.getEntitiesOfClass(LogisticsDroneEntity.class, route, e -> true).isEmpty());
    }
}
