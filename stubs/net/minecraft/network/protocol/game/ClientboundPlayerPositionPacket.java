/** Stand-in for Minecraft's ClientboundPlayerPositionPacket (not the real class): a server teleport of the client's player, absolute position and rotation. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/** Where the server put the player. */
public record ClientboundPlayerPositionPacket(Vec3 position, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
}
