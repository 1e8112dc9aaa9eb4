/** Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real class): a player's connection on the server. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/** Sends packets to the player's client: each is kept (last 256) and handed to {@link #packetSink} when one is set. */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    /** Host hook: where sent packets go (the client stand-in may set it); null drops them after recording. */
    public static BiConsumer<ServerPlayer, Packet<?>> packetSink;

    private static final int KEPT = 256;

    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean disconnected;
    private int flyingTicks;
    private double lastGoodX;
    private double lastGoodY;
    private double lastGoodZ;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Whether the connection still takes packets. */
    public boolean isAcceptingMessages() {
        return !disconnected;
    }

    /** Forgets how long the player has been airborne (the anti-fly check's counter). */
    public void resetFlyingTicks() {
        flyingTicks = 0;
    }

    /** Takes the player's current position as the last accepted one (the movement check's reference). */
    public void resetPosition() {
        lastGoodX = player.getX();
        lastGoodY = player.getY();
        lastGoodZ = player.getZ();
    }

    /** Sends a packet to the player's client. */
    public void send(Packet<?> packet) {
        if (disconnected) {
            return;
        }
        if (sent.size() == KEPT) {
            sent.remove(0);
        }
        sent.add(packet);
        BiConsumer<ServerPlayer, Packet<?>> sink = packetSink;
        if (sink != null) {
            sink.accept(player, packet);
        }
    }

    /** The packets sent most recently, oldest first. */
    public List<Packet<?>> sentPackets() {
        return List.copyOf(sent);
    }

    /** The client's held keys: the shift key sets sneaking. */
    @Override
    public void handlePlayerInput(ServerboundPlayerInputPacket packet) {
        player.setShiftKeyDown(packet.input().shift());
    }

    /** Starts or stops sprinting. */
    @Override
    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        // In this stub any action other than START_SPRINTING ends sprinting; the game handles the
        // other actions on their own.
        player.setSprinting(packet.getAction() == ServerboundPlayerCommandPacket.Action.START_SPRINTING);
    }

    /**
     * The client moved its player: the server player makes the same move against the blocks (so the blocks it passes
     * through get {@code entityInside} on the server too), then takes the position and the ground flag it sent.
     */
    @Override
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        // Unlike the game, which rejects moves that are too fast or wrong, this stub takes the
        // sent position as given.
        player.move(MoverType.PLAYER, new Vec3(packet.getX() - player.getX(), packet.getY() - player.getY(),
                packet.getZ() - player.getZ()));
        player.setPos(packet.getX(), packet.getY(), packet.getZ());
        player.setOnGround(packet.isOnGround());
    }

    /** Moves the player to a position and rotation, and tells its client. */
    public void teleport(double x, double y, double z, float yaw, float pitch) {
        player.snapTo(x, y, z, yaw, pitch);
        send(new ClientboundPlayerPositionPacket(player.position(), yaw, pitch));
    }

    /** Ends the connection, printing the reason. */
    public void disconnect(Component reason) {
        if (!disconnected) {
            disconnected = true;
            // This stub only prints the reason; the game also sends the client a disconnect
            // packet.
            System.out.println("[disconnect] " + reason.getString());
        }
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
