/**
 * Stand-in plumbing for Fabric networking (not a real Fabric class): the one client connection of this process (the
 * server player the client plays as), and the in-process wire: a payload is written with its type's stream codec
 * into a netty buffer and a fresh copy is read back for the receiving side.
 */
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in plumbing for Fabric networking (not a real Fabric class): the one client connection of this process (the
 * server player the client plays as), and the in-process wire: a payload is written with its type's stream codec
 * into a netty buffer and a fresh copy is read back for the receiving side. Deliveries made while another one runs
 * are queued and run after it, in order.
 */
public final class PlayChannel {
    private static MinecraftServer server;
    private static ServerPlayer clientPlayer;
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();
    private static boolean delivering;

    private PlayChannel() {
    }

    /** Marks the server player as the one the client plays as (null: no client connected). */
    public static synchronized void connect(MinecraftServer owner, ServerPlayer player) {
        server = owner;
        clientPlayer = player;
    }

    /** The server player the client plays as, or null. */
    public static synchronized ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    /** The server of the connection, or null. */
    public static synchronized MinecraftServer server() {
        return server;
    }

    /** Whether this server player is the connected client. */
    public static synchronized boolean isClient(ServerPlayer player) {
        return player != null && player == clientPlayer;
    }

    /**
     * Writes the payload with the codec registered in {@code registry} and reads a copy back.
     *
     * @throws IllegalArgumentException when the payload's type is not registered in that direction
     */
    public static <T extends CustomPacketPayload> T roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry,
            T payload, RegistryAccess access) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registry.codec(type);
        if (codec == null) {
            throw new IllegalArgumentException("payload type " + type.id() + " is not registered for this direction");
        }
        ByteBuf raw = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(raw, access);
            codec.encode(out, payload);
            RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(raw, access);
            T copy = codec.decode(in);
            if (raw.readableBytes() != 0) {
                throw new IllegalStateException("payload " + type.id() + " left " + raw.readableBytes()
                        + " unread bytes");
            }
            return copy;
        } finally {
            raw.release();
        }
    }

    /** Runs the delivery now, or after the one running now. */
    public static <T> void deliver(T payload, Consumer<T> receiver) {
        synchronized (PlayChannel.class) {
            QUEUE.addLast(() -> receiver.accept(payload));
            if (delivering) {
                return;
            }
            delivering = true;
        }
        try {
            while (true) {
                Runnable next;
                synchronized (PlayChannel.class) {
                    next = QUEUE.pollFirst();
                    if (next == null) {
                        return;
                    }
                }
                // The receiver runs on the calling thread at once, where a real connection hands
                // the payload to the receiving side's game thread later.
                next.run();
            }
        } finally {
            synchronized (PlayChannel.class) {
                delivering = false;
                QUEUE.clear();
            }
        }
    }
}
