/** Stand-in for Fabric's packet sender (not the real class): sends payloads to the other side of one connection. */
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Stand-in for Fabric's packet sender (not the real class): sends payloads to the other side of one connection. */
@FunctionalInterface
public interface PacketSender {
    /** Sends the payload. */
    void sendPacket(CustomPacketPayload payload);
}
