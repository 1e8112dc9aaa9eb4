/**
 * Stand-in for Fabric's client play networking (not the real class): keeps the client-side receivers per payload
 * type, and sends server-bound payloads through the in-process wire to the server's receivers, as the server player
 * the client plays as.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Fabric's client play networking (not the real class): keeps the client-side receivers per payload
 * type, and sends server-bound payloads through the in-process wire to the server's receivers, as the server player
 * the client plays as.
 */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Context CONTEXT = new Context() {
        @Override
        public Minecraft client() {
            return Minecraft.getInstance();
        }

        @Override
        public LocalPlayer player() {
            return Minecraft.getInstance().player;
        }

        @Override
        public PacketSender responseSender() {
            return ClientPlayNetworking::send;
        }
    };

    private ClientPlayNetworking() {
    }

    /** Registers the client receiver for the type; false when one was already registered. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.id())) {
            return false;
        }
        RECEIVERS.put(type.id(), handler);
        return true;
    }

    /** The client receiver registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> PlayPayloadHandler<T> receiver(
            CustomPacketPayload.Type<T> type) {
        return (PlayPayloadHandler<T>) RECEIVERS.get(type.id());
    }

    /** The context handed to client receivers. */
    public static Context context() {
        return CONTEXT;
    }

    /** Whether the client is connected and the server has a receiver for this type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return PlayChannel.clientPlayer() != null && PayloadTypeRegistry.serverboundPlay().contains(type)
                && ServerPlayNetworking.receiver(type) != null;
    }

    /**
     * Sends the payload to the server: it is encoded with its registered codec and the decoded copy goes to the
     * server's receiver with the client's server player.
     *
     * @throws IllegalStateException when no client is connected
     */
    public static <T extends CustomPacketPayload> void send(T payload) {
        ServerPlayer player = PlayChannel.clientPlayer();
        if (player == null) {
            throw new IllegalStateException("cannot send " + payload.type().id() + ": not connected");
        }
        T copy = PlayChannel.roundTrip(PayloadTypeRegistry.serverboundPlay(), payload,
                player.level().registryAccess());
        @SuppressWarnings("unchecked")
        ServerPlayNetworking.PlayPayloadHandler<T> handler =
                (ServerPlayNetworking.PlayPayloadHandler<T>) ServerPlayNetworking.receiver(payload.type());
        if (handler == null) {
            return;
        }
        ServerPlayNetworking.Context context = () -> player;
        PlayChannel.deliver(copy, p -> handler.receive(p, context));
    }

    /** Handles a payload received from the server. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a client receiver is given. */
    public interface Context {
        /** The client. */
        Minecraft client();

        /** The client's player. */
        LocalPlayer player();

        /** Sends answers back to the server. */
        PacketSender responseSender();
    }
}
