/** Stand-in for Minecraft's ClientboundSetEntityMotionPacket (not the real class): an entity's velocity for the client. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The entity id and its motion when the packet was made. */
public final class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final Vec3 movement;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.getId();
        this.movement = entity.getDeltaMovement();
    }

    public int getId() {
        return id;
    }

    public Vec3 getMovement() {
        return movement;
    }
}
