/**
 * Stand-in for Fabric's server play networking (not the real class): keeps the server-side receivers per payload
 * type, and sends client-bound payloads through the in-process wire to the client's receivers.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Fabric's server play networking (not the real class): keeps the server-side receivers per payload
 * type, and sends client-bound payloads through the in-process wire to the client's receivers.
 */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the server receiver for the type; false when one was already registered. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.id())) {
            return false;
        }
        RECEIVERS.put(type.id(), handler);
        return true;
    }

    /** The server receiver registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> PlayPayloadHandler<T> receiver(
            CustomPacketPayload.Type<T> type) {
        return (PlayPayloadHandler<T>) RECEIVERS.get(type.id());
    }

    /** Whether the player's client can receive this type (it is connected and has a receiver for it). */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PlayChannel.isClient(player) && PayloadTypeRegistry.clientboundPlay().contains(type)
                && ClientPlayNetworking.receiver(type) != null;
    }

    /**
     * Sends the payload to the player's client: it is encoded with its registered codec and the decoded copy goes to
     * the client's receiver. Players with no client attached (e.g. fake players) receive nothing.
     */
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        T copy = PlayChannel.roundTrip(PayloadTypeRegistry.clientboundPlay(), payload,
                player.level().registryAccess());
        if (!PlayChannel.isClient(player)) {
            return;
        }
        @SuppressWarnings("unchecked")
        ClientPlayNetworking.PlayPayloadHandler<T> handler =
                (ClientPlayNetworking.PlayPayloadHandler<T>) ClientPlayNetworking.receiver(payload.type());
        if (handler == null) {
            return;
        }
        PlayChannel.deliver(copy, p -> handler.receive(p, ClientPlayNetworking.context()));
    }

    /** The sender that sends to this player's client. */
    public static PacketSender getSender(ServerPlayer player) {
        return payload -> send(player, payload);
    }

    /** Handles a payload received from a client. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a server receiver is told about the sender. */
    public interface Context {
        /** The sending player. */
        ServerPlayer player();

        /** The server. */
        default MinecraftServer server() {
            return player().level().getServer();
        }

        /** Sends answers back to the player. */
        default PacketSender responseSender() {
            return getSender(player());
        }
    }
}
