/** Stand-in for Fabric's client connection events (not the real class): fired when the client joins or leaves. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** Stand-in for Fabric's client connection events (not the real class): fired when the client joins or leaves. */
public final class ClientPlayConnectionEvents {
    /** Fired once the client has joined and can send payloads. */
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> (handler, sender, client) -> {
                for (Join l : listeners) {
                    l.onPlayReady(handler, sender, client);
                }
            });

    /** Fired when the client's connection closes. */
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, client) -> {
                for (Disconnect l : listeners) {
                    l.onPlayDisconnect(handler, client);
                }
            });

    private ClientPlayConnectionEvents() {
    }

    /** Listener for {@link #JOIN}. */
    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    /** Listener for {@link #DISCONNECT}. */
    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
