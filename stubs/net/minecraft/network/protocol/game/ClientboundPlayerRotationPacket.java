/** Stand-in for Minecraft's ClientboundPlayerRotationPacket (not the real class): sets the client player's rotation. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Yaw and pitch, each absolute or relative. */
public record ClientboundPlayerRotationPacket(float yRot, boolean relativeY, float xRot, boolean relativeX)
        implements Packet<ClientGamePacketListener> {
}
