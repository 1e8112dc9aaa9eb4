/**
 * Stand-in for Fabric's payload type registry (not the real class): one registry per direction, mapping each
 * payload type's id to the stream codec that writes and reads it.
 */
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric's payload type registry (not the real class): one registry per direction, mapping each payload
 * type's id to the stream codec that writes and reads it.
 */
public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY =
            new PayloadTypeRegistry<>("clientbound play");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY =
            new PayloadTypeRegistry<>("serverbound play");

    private final String name;
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    /** Payloads sent from the server to the client while playing. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /** Payloads sent from the client to the server while playing. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /** Registers the codec for the type; a type can be registered once per direction. */
    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type.id())) {
            throw new IllegalArgumentException("payload type " + type.id() + " already registered for " + name);
        }
        codecs.put(type.id(), codec);
    }

    /** The codec registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends CustomPacketPayload> StreamCodec<? super B, T> codec(
            CustomPacketPayload.Type<T> type) {
        return (StreamCodec<? super B, T>) codecs.get(type.id());
    }

    /** Whether the type is registered in this direction. */
    public synchronized boolean contains(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type.id());
    }
}
