/** Stand-in for Fabric's server connection events (not the real class): fired when a player joins or leaves. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Stand-in for Fabric's server connection events (not the real class): fired when a player joins or leaves. */
public final class ServerPlayConnectionEvents {
    /** Fired once a player has joined and can receive payloads. */
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> (handler, sender, server) -> {
                for (Join l : listeners) {
                    l.onPlayReady(handler, sender, server);
                }
            });

    /** Fired when a player's connection closes. */
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, server) -> {
                for (Disconnect l : listeners) {
                    l.onPlayDisconnect(handler, server);
                }
            });

    private ServerPlayConnectionEvents() {
    }

    /** Listener for {@link #JOIN}. */
    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    /** Listener for {@link #DISCONNECT}. */
    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
