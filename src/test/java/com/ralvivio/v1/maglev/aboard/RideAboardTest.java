/*
 * Drives a Ryusei maglev car from deployment to riding, checking server and client together.
 * deploy lays a two-node line with two stop coils and a dispatch console, uses a consist card and
 * ticks until the first car exists. Each test then places the player by local car coordinates
 * converted through the car's CarPose and sends the seat and aboard payloads the client would.
 * undo unseats the player and discards the seat, leaves the aboard state, removes the consist, the
 * blocks and their graph entries, and closes the SavedPlayer; it reads the same mutable block
 * fields that the diagonal test reassigns before deploy.
 */
package com.ralvivio.v1.maglev.aboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.maglev.cabin.CarKind;
import com.ralvivio.v1.maglev.cabin.CarLayout;
import com.ralvivio.v1.maglev.car.Consist;
import com.ralvivio.v1.maglev.car.ConsistLedger;
import com.ralvivio.v1.maglev.car.RyuseiCarEntity;
import com.ralvivio.v1.maglev.car.RyuseiSeatEntity;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.net.AboardMovePayload;
import com.ralvivio.v1.maglev.net.SeatUsePayload;
import com.ralvivio.v1.maglev.track.TrackGraph;
import com.ralvivio.v1.maglev.track.TrackLine;
import com.ralvivio.v1.maglev.track.TrackSync;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/**
 * Job 50 (ride aboard, take a seat): a deployed car reaches the client; a player beside it steps aboard its frame and
 * sits in one of its seats, and the cab HUD shows the car's speed, inverter frequency and line voltage; once the
 * console puts the train in service it runs to the other station, the camera riding along and the frame drawing the
 * cars around the seat. A rider on a car on a diagonal line who walks into a cabin wall slides along it. A seated rider
 * who presses shift stands aboard the car at its row's aisle point, on the server and on the client.
 */
class RideAboardTest {
    /**
     * Fixed western node of the line; the other positions are derived from it.
     */
    private static final BlockPos A = new BlockPos(4750, 100, 700);
    /**
     * Not final, because the diagonal test moves these before deploy; JUnit makes a new instance
     * for each test method by default, so the change does not reach other tests.
     */
    private BlockPos b = A.east(200);
    /**
     * On the straight line, which runs 200 blocks east, this coil sits one block south of the
     * midpoint, farCoil one block south at 60 blocks, and the console three blocks south of the
     * coil.
     */
    private BlockPos coil = A.east(100).south();
    private BlockPos farCoil = A.east(60).south();
    private BlockPos console = coil.south(3);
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
    }

    @AfterEach
    void undo() {
        // The vehicle is read before stopRiding, which ends the riding, so the seat entity can
        // still be discarded afterwards.
        Entity seat = player.getVehicle();
        player.stopRiding();
        if (seat != null) {
            seat.discard();
        }
        // Also leaves any aboard state, since a test may end with the player standing aboard
        // rather than seated.
        AboardServer.leave(player);
        TrackGraph graph = TrackGraph.get(level);
        // The line is looked up by A before nodeRemoved(A) below takes A out of the graph.
        TrackLine line = graph.lineOfNode(A);
        ConsistLedger ledger = ConsistLedger.get(level);
        // A consist exists only if deploy got that far, so both the line and its ledger entry are
        // checked before removal.
        if (line != null && ledger.onLine(line.id) != null) {
            ledger.remove(level, ledger.onLine(line.id));
        }
        for (BlockPos pos : new BlockPos[] {console, farCoil, coil, b, A}) {
            level.removeBlock(pos, false);
        }
        // After the blocks are removed, the graph is told of each coil and node removal directly.
        graph.coilRemoved(farCoil);
        graph.coilRemoved(coil);
        graph.nodeRemoved(b);
        graph.nodeRemoved(A);
        saved.close();
    }

    /**
     * Puts the stack in the main hand and uses it on the block's top face at its centre, as a
     * click would; the given stack is the one the use acts on.
     */
    private void use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Lays the line, its station and console as DispatchConsoleTest does, deploys, and returns the first car. */
    private RyuseiCarEntity deploy() {
        ItemStack transit = new ItemStack(OukaItems.RYUSEI_SURVEY_TRANSIT);
        // Each node is placed and then clicked with the same transit stack, so the second click
        // links A and b into one line.
        for (BlockPos node : new BlockPos[] {A, b}) {
            level.setBlock(node, OukaBlocks.RYUSEI_GUIDEWAY_NODE.defaultBlockState(), 3);
            use(transit, node);
        }
        use(new ItemStack(OukaItems.RYUSEI_STOP_COIL), coil);
        use(new ItemStack(OukaItems.RYUSEI_STOP_COIL), farCoil);
        level.setBlock(console, OukaBlocks.RYUSEI_DISPATCH_CONSOLE.defaultBlockState(), 3);
        use(new ItemStack(OukaItems.RYUSEI_CONSIST_CARD), console);
        // The consist is looked up on the line found from A; assertNotNull fails the calling test
        // early if the card did not deploy.
        Consist consist = ConsistLedger.get(level).onLine(TrackGraph.get(level).lineOfNode(A).id);
        assertNotNull(consist);
        // Stands the player at the coil's x, 4 blocks south of it and one block past the console.
        saved.standAt(coil.getX() + 0.5, coil.getY(), coil.getZ() + 4.5, 0.0F, 0.0F);
        // Waits at most 40 ticks for the first car's id; if it is still null, deploy returns null,
        // which each test asserts against.
        for (int i = 0; i < 40 && consist.carIds[0] == null; i++) {
            host.tick();
        }
        return consist.carIds[0] == null ? null : (RyuseiCarEntity) level.getEntity(consist.carIds[0]);
    }

    @Test
    void aPlayerBesideTheCarStepsAboardAndTakesASeat() {
        RyuseiCarEntity car = deploy();
        assertNotNull(car, "the deployed consist has its first car in the world");
        // The car is also the CarFrameHost whose frame id keys the registry lookups, seats and
        // payloads.
        CarFrameHost frame = car;
        RyuseiCarEntity seen = assertInstanceOf(RyuseiCarEntity.class,
                AboardRegistry.host(host.minecraft.level, frame.frameId()), "the client level has the deployed car");
        assertEquals(car.getId(), seen.getId());
        assertEquals(car.position(), seen.position());
        CarKind kind = RyuseiCarEntity.kindOf(car);
        double[] aisle = new double[3];
        // Fills aisle with the local x, y, z of row 0's dismount point for this car kind;
        // pose.worldX, worldY and worldZ then map that point to world coordinates.
        CarLayout.dismountPoint(kind, 0, aisle);
        CarPose pose = frame.framePose();
        player.connection.teleport(pose.worldX(aisle[0], aisle[1], aisle[2]), pose.worldY(aisle[0], aisle[1], aisle[2]),
                pose.worldZ(aisle[0], aisle[1], aisle[2]), 0.0F, 0.0F);

        // This first seat request comes before any aboard move, and it must leave the player
        // unseated.
        ClientPlayNetworking.send(new SeatUsePayload(frame.frameId(), 0));
        assertNull(player.getVehicle(), "a player not aboard the frame cannot take its seat");

        // A move to the aisle point in the frame's local coordinates, after which the server has
        // the player aboard this car.
        ClientPlayNetworking.send(new AboardMovePayload(frame.frameId(), aisle[0], aisle[1], aisle[2], 0.0F, true));
        Aboard body = AboardRegistry.aboard(player);
        assertTrue(body != null && body.host() == car, "the move inside the cabin puts the player aboard");

        // The same seat request now seats the player in the registry's seat 0 and clears the
        // aboard state.
        ClientPlayNetworking.send(new SeatUsePayload(frame.frameId(), 0));
        assertTrue(player.getVehicle() instanceof RyuseiSeatEntity, "the player sits in the seat");
        assertSame(player.getVehicle(), AboardRegistry.seat(level, frame.frameId(), 0));
        assertNull(AboardRegistry.aboard(player), "a seated player no longer stands aboard");

        // One tick lets the seat and the riding reach the client player.
        host.tick();
        LocalPlayer client = host.minecraft.player;
        assertEquals(player.getVehicle().getId(), client.getVehicle().getId(), "the client player sits in the seat's copy");
        // Texts gathered by the GUI extract; each of the three cab readings must show up as a text
        // ending in its unit.
        List<String> drawn = host.minecraft.extractGui(0, 0).texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
        for (String unit : new String[] {" km/h", " Hz", " kV"}) {
            assertTrue(drawn.stream().anyMatch(text -> text.endsWith(unit)), "the cab HUD shows" + unit);
        }

        // An empty-hand use on the console is what puts the train in service.
        use(ItemStack.EMPTY, console);
        // Up to 100 ticks for the client player to settle within 2 blocks of its seat copy, so the
        // camera is measured from the seat.
        for (int i = 0; i < 100 && client.position().distanceTo(client.getVehicle().position()) > 2.0; i++) {
            host.tick();
        }
        Vec3 carFrom = seen.position();
        Vec3 cameraFrom = host.minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.pos;
        // Up to 400 ticks, until the client's copy of the car has moved 10 blocks.
        for (int i = 0; i < 400 && seen.position().distanceTo(carFrom) < 10.0; i++) {
            host.tick();
        }
        // Renders one frame after the run; its submission and vertex counts show that the cars
        // around the seat were drawn.
        SubmitNodeStorage nodes = host.minecraft.renderFrame();
        Vec3 carMoved = seen.position().subtract(carFrom);
        Vec3 cameraMoved = host.minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.pos
                .subtract(cameraFrom);
        assertTrue(carMoved.length() >= 10.0, "the train in service left the station: " + carMoved);
        // The camera must have moved with the car, within one block.
        assertTrue(cameraMoved.distanceTo(carMoved) < 1.0, "the camera rode with the train: " + cameraMoved + " vs " + carMoved);
        assertTrue(nodes.submissions() > 0 && nodes.vertices() > 0, "the frame drew the cars around the seat");
    }

    @Test
    void aRiderOnADiagonalCarWalksIntoACabinWallAndKeepsMovingAlongIt() {
        b = A.offset(150, 0, 150);
        coil = A.offset(70, 0, 71);
        farCoil = A.offset(40, 0, 41);
        console = coil.offset(-4, 0, 4);
        RyuseiCarEntity car = deploy();
        assertNotNull(car, "the deployed consist has its first car in the world");
        // One sync period of ticks, so the client has the line and its car before the client
        // player walks.
        for (int i = 0; i < TrackSync.PERIOD_TICKS; i++) { // the line reaches the client, which places its car
            host.tick();
        }
        CarPose pose = ((CarFrameHost) car).framePose();
        // A heading of 45 modulo 90 confirms the car lies on the diagonal and not along an axis.
        assertEquals(45.0, Math.abs(pose.heading) % 90.0, 1.0e-6, "the car stands on the diagonal line");
        // Behind the seat rows, facing east: 45 degrees into the car's side wall without doors.
        player.connection.teleport(pose.worldX(0.5, 1, -11), pose.worldY(0.5, 1, -11), pose.worldZ(0.5, 1, -11),
                -90.0F, 0.0F);
        LocalPlayer client = host.minecraft.player;
        // W is held for 10 ticks to reach the wall; the next 10 ticks, half a second at 20 ticks a
        // second, are the ones measured.
        host.minecraft.keyPressed(new KeyEvent(GLFW.GLFW_KEY_W));
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        Vec3 from = client.position();
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        host.minecraft.keyReleased(new KeyEvent(GLFW.GLFW_KEY_W));
        Vec3 to = client.position();
        // across is the rider's final local x, and along is the change in local z over the
        // measured ticks, both taken through the car's pose.
        double across = pose.localX(to.x, to.y, to.z);
        double along = pose.localZ(to.x, to.y, to.z) - pose.localZ(from.x, from.y, from.z);
        // A local x of 1.2 is where the side wall stops the rider.
        assertEquals(1.2, across, 1.0e-3, "the rider stands against the side wall");
        // Walking at about 4.3 blocks a second, 45 degrees to the wall, is about 1.5 blocks along it in half a second.
        assertTrue(along > 1.0, "the rider keeps walking along the wall: " + along);
    }

    @Test
    void aSeatedRiderPressesShiftAndStandsAboardAtItsRowsAislePoint() {
        RyuseiCarEntity car = deploy();
        assertNotNull(car, "the deployed consist has its first car in the world");
        for (int i = 0; i < TrackSync.PERIOD_TICKS; i++) { // the line reaches the client, which places its car
            host.tick();
        }
        CarFrameHost frame = car;
        double[] aisle = new double[3];
        CarLayout.dismountPoint(RyuseiCarEntity.kindOf(car), 0, aisle);
        CarPose pose = frame.framePose();
        // The row-0 aisle point in world coordinates, used for the teleport and for the final
        // position checks.
        Vec3 aislePoint = new Vec3(pose.worldX(aisle[0], aisle[1], aisle[2]), pose.worldY(aisle[0], aisle[1], aisle[2]),
                pose.worldZ(aisle[0], aisle[1], aisle[2]));
        player.connection.teleport(aislePoint.x, aislePoint.y, aislePoint.z, 0.0F, 0.0F);
        // Aboard and then seated, as in the first test; one tick lets the client see the seat.
        ClientPlayNetworking.send(new AboardMovePayload(frame.frameId(), aisle[0], aisle[1], aisle[2], 0.0F, true));
        ClientPlayNetworking.send(new SeatUsePayload(frame.frameId(), 0));
        host.tick();
        LocalPlayer client = host.minecraft.player;
        assertTrue(client.getVehicle() instanceof RyuseiSeatEntity, "the client player sits in the seat");

        // Holding sneak for one tick must unseat both the server and the client player.
        SavedPlayer.sneak(true);
        host.tick();
        assertFalse(player.isPassenger(), "shift takes the player out of the seat");
        assertFalse(client.isPassenger(), "the client player no longer rides");
        Aboard body = AboardRegistry.aboard(player);
        assertTrue(body != null && body.host() == car, "the player stands aboard the car");
        Aboard seen = AboardRegistry.aboard(client);
        // On the client the player stands aboard the client's copy of the car, found through the
        // same frame id.
        assertTrue(seen != null && seen.host() == AboardRegistry.host(host.minecraft.level, frame.frameId()),
                "the client player stands aboard the car's copy");
        // Both land on the row's aisle point to within 1e-6, not merely near the seat.
        assertTrue(player.position().distanceTo(aislePoint) < 1.0e-6, "at the row's aisle point: " + player.position());
        assertTrue(client.position().distanceTo(aislePoint) < 1.0e-6, "the client too: " + client.position());

        // After sneak is released, five more ticks must not move either player off that point.
        SavedPlayer.sneak(false);
        for (int i = 0; i < 5; i++) {
            host.tick();
        }
        assertTrue(player.position().distanceTo(aislePoint) < 1.0e-6, "it stays there: " + player.position());
        assertTrue(client.position().distanceTo(aislePoint) < 1.0e-6, "the client too: " + client.position());
    }
}
