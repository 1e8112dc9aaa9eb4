/** Stand-in for the game's world sync (no real counterpart: stand-in glue): keeps the client level's blocks, block entities and entities (moved during their client tick), and the client player's inventory, in step with the server, in process. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerRotationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The game's part of the client's copy of the server's world. Block changes arrive as the packets the server level
 * sends to the client's player: the state is set in the client level and the block entity loads the update tag; a
 * server teleport of the player moves the client player there, at rest, and a server turn turns it. Each client tick,
 * as the game's entity tracking would: every entity of the player's server level (but players) gets a client instance
 * of its type with the same id and UUID, its changed synced data follow, and it is removed when the server's is gone;
 * its position and rotation follow during its tick in the client level ({@link #place}); the client player rides the
 * copy of the server player's vehicle; the server player's inventory slots and selected slot that changed since they
 * were last sent are set on the client player.
 */
public final class ClientWorldSync {
    private static final Map<Integer, Entity> COPIES = new LinkedHashMap<>();
    private static final List<ItemStack> SENT = new ArrayList<>();
    private static int sentSlot;

    private ClientWorldSync() {
    }

    /** Hears the packets the server sends to its players. */
    public static void install() {
        ServerGamePacketListenerImpl.packetSink = ClientWorldSync::receive;
    }

    /** A packet sent to {@code player}: block packets to the client's player apply to the client level. */
    public static void receive(ServerPlayer player, Packet<?> packet) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (!PlayChannel.isClient(player) || level == null || level.dimension() != player.level().dimension()) {
            return;
        }
        if (packet instanceof ClientboundBlockUpdatePacket update) {
            level.setBlock(update.getPos(), update.getBlockState(), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        } else if (packet instanceof ClientboundBlockEntityDataPacket data) {
            BlockEntity be = level.getBlockEntity(data.getPos());
            if (be != null && be.getType() == data.getType()) {
                be.loadWithComponents(data.getTag(), level.registryAccess());
            }
        } else if (packet instanceof ClientboundPlayerPositionPacket teleport && mc.player != null) {
            mc.player.snapTo(teleport.position(), teleport.yRot(), teleport.xRot());
            mc.player.setDeltaMovement(Vec3.ZERO);
        } else if (packet instanceof ClientboundPlayerRotationPacket turn && mc.player != null) {
            mc.player.setYRot(turn.relativeY() ? mc.player.getYRot() + turn.yRot() : turn.yRot());
            mc.player.setXRot(turn.relativeX() ? mc.player.getXRot() + turn.xRot() : turn.xRot());
        }
    }

    /** One client tick of the entity and inventory sync. */
    public static void tick(Minecraft mc) {
        ServerPlayer player = PlayChannel.clientPlayer();
        ClientLevel level = mc.level;
        if (player == null || level == null || mc.player == null) {
            return;
        }
        Level from = player.level();
        for (Iterator<Entity> it = COPIES.values().iterator(); it.hasNext();) {
            Entity copy = it.next();
            Entity server = from.getEntity(copy.getId());
            if (server == null || server.isRemoved() || copy.level() != level) {
                it.remove();
                copy.setRemoved(Entity.RemovalReason.DISCARDED);
                copy.level().removeEntity(copy);
            }
        }
        if (from.dimension() == level.dimension()) {
            for (Entity server : from.getAllEntities()) {
                if (!server.isRemoved() && !(server instanceof Player)) {
                    follow(level, server);
                }
            }
        }
        Entity vehicle = player.getVehicle() == null ? null : COPIES.get(player.getVehicle().getId());
        if (mc.player.getVehicle() != vehicle) {
            mc.player.stopRiding();
            if (vehicle != null) {
                mc.player.startRiding(vehicle, true, false);
            }
        }
        syncInventory(player.getInventory(), mc.player.getInventory());
    }

    private static void follow(ClientLevel level, Entity server) {
        Entity copy = COPIES.get(server.getId());
        boolean fresh = copy == null;
        if (fresh) {
            copy = server.getType().create(level, EntitySpawnReason.LOAD);
            if (copy == null) {
                return;
            }
            copy.setId(server.getId());
            copy.setUUID(server.getUUID());
            copy.snapTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        }
        server.getEntityData().sendChanges(copy.getEntityData(), fresh);
        if (fresh) {
            COPIES.put(server.getId(), copy);
            level.addFreshEntity(copy);
        }
    }

    /**
     * During a copy's tick in the client level (after its own tick, before its passengers'), moves it to its server
     * entity's position and rotation, as the game's client moves an entity to where the server sent it; entities that
     * are not copies are left alone.
     */
    public static void place(Entity copy) {
        ServerPlayer player = PlayChannel.clientPlayer();
        if (player == null || COPIES.get(copy.getId()) != copy) {
            return;
        }
        Entity server = player.level().getEntity(copy.getId());
        if (server != null && !server.isRemoved()) {
            copy.setPos(server.position());
            copy.setYRot(server.getYRot());
            copy.setXRot(server.getXRot());
        }
    }

    private static void syncInventory(Inventory from, Inventory to) {
        for (int i = 0; i < from.getContainerSize(); i++) {
            if (SENT.size() == i) {
                SENT.add(ItemStack.EMPTY);
            }
            ItemStack stack = from.getItem(i);
            if (!ItemStack.matches(stack, SENT.get(i))) {
                SENT.set(i, stack.copy());
                to.setItem(i, stack.copy());
            }
        }
        if (from.getSelectedSlot() != sentSlot) {
            sentSlot = from.getSelectedSlot();
            to.setSelectedSlot(sentSlot);
        }
    }
}
