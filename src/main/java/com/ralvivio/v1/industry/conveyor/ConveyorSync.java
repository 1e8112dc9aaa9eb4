package com.ralvivio.v1.industry.conveyor;

import com.ralvivio.v1.common.net.ConveyorSyncPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Pushes cargo motion to the players who can see it.
 *
 * <p>Each changed lane is sent as a full snapshot of its current contents to
 * the players tracking its position.
 */
public final class ConveyorSync {

    private ConveyorSync() {
    }

    /** Sends the changed lanes to every tracking player, grouped per player. */
    static void send(ServerLevel level, List<ConveyorNode> changed) {
        // Groups lanes per player so each player gets a few packets instead of one per lane.
        Map<ServerPlayer, List<ConveyorSyncPayload.Lane>> byPlayer = new HashMap<>();
        for (ConveyorNode node : changed) {
            // Takes the snapshot once per node and shares it among every player tracking that
            // node.
            ConveyorSyncPayload.Lane lane = snapshot(node);
            for (ServerPlayer player : PlayerLookup.tracking(level, node.nodePos())) {
                byPlayer.computeIfAbsent(player, p -> new ArrayList<>()).add(lane);
            }
        }

        for (var e : byPlayer.entrySet()) {
            List<ConveyorSyncPayload.Lane> lanes = e.getValue();
            // Split long changed-lane lists into packets of at most 1024 lanes.
            for (int from = 0; from < lanes.size(); from += 1024) {
                ServerPlayNetworking.send(e.getKey(), new ConveyorSyncPayload(
                        level.getGameTime(),
                        List.copyOf(lanes.subList(from, Math.min(lanes.size(), from + 1024)))));
            }
        }
    }

    /** One lane's full contents, as the client needs to rebuild it. */
    public static ConveyorSyncPayload.Lane snapshot(ConveyorNode node) {
        // Each cargo's position and previous position are sent, as the client needs both to
        // rebuild the lane.
        List<ConveyorSyncPayload.Cargo> cargo = new ArrayList<>(node.lane().size());
        for (ConveyorLane.Cargo<ItemStack> c : node.lane().cargo()) {
            cargo.add(new ConveyorSyncPayload.Cargo(c.item(), c.position(), c.previous()));
        }
        return new ConveyorSyncPayload.Lane(node.nodePos(), cargo);
    }
}
