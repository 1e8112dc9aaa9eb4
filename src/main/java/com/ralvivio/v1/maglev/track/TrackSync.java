/*
 * Keeps each player's client copy of lines in step with the level's TrackGraph. Every PERIOD_TICKS
 * ticks, tick runs graph.patrol and then syncs each player in that level. A sync sends gone for
 * lines sent earlier that no longer exist, or for all of them if the player changed level. It then
 * sends full payloads for lines whose revision differs from the one last sent, if they are
 * sendable and either watched or horizontally within NEAR_BLOCKS. Per-player state lives in SENT
 * by UUID: watch or sync creates it, and the disconnect hook registered by init removes it.
 */
package com.ralvivio.v1.maglev.track;

import com.ralvivio.v1.maglev.net.RyuseiLinePayload;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 線の配信と差分同期．
 * {@link #PERIOD_TICKS} ごとに，更新のあった線を近くにいるか注視中のプレイヤーへ送り，消えた線には gone を送る．
 */
public final class TrackSync {

    private TrackSync() {
    }

    /** この水平距離内の線を送る [blocks]． */
    public static final int NEAR_BLOCKS = 384;

    /** 同期の周期 [ticks]． */
    public static final int PERIOD_TICKS = 20;

    /** プレイヤーごとの配信済み版と注視中の線． */
    private static final class Sent {
        /**
         * Not final: sync replaces it when the player is found in a different level.
         */
        ServerLevel level;
        /**
         * Maps line id to the revision last sent to this player.
         */
        final Int2IntOpenHashMap revisions = new Int2IntOpenHashMap();
        /** 距離に関わらず送る線． */
        final IntOpenHashSet watched = new IntOpenHashSet();

        Sent(ServerLevel level) {
            this.level = level;
            // 未配信の線は Integer.MIN_VALUE
            revisions.defaultReturnValue(Integer.MIN_VALUE);
        }
    }

    /** プレイヤー UUID ごとの配信状態． */
    private static final Map<UUID, Sent> SENT = new HashMap<>();

    /** 消えた線の一時集計（毎回の割り当てを避ける）． */
    private static final IntArrayList GONE = new IntArrayList();

    private static boolean initialised;

    /** ペイロード型と切断時の後始末を一度だけ登録する． */
    public static synchronized void init() {
        if (initialised) return;
        // Set before registering, so later calls return without registering the payload type or
        // hook a second time.
        initialised = true;

        PayloadTypeRegistry.clientboundPlay()
                .register(RyuseiLinePayload.TYPE, RyuseiLinePayload.STREAM_CODEC);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SENT.remove(handler.getPlayer().getUUID()));
    }

    /** 線を注視対象に加え，距離外でも送られるようにする． */
    public static void watch(ServerPlayer player, int lineId) {
        Sent sent = SENT.get(player.getUUID());
        if (sent == null) {
            sent = new Sent(player.level());
            SENT.put(player.getUUID(), sent);
        }
        sent.watched.add(lineId);
    }

    public static void tick(ServerLevel level) {
        // Runs only on game ticks divisible by PERIOD_TICKS, once a second at 20.
        if ((level.getGameTime() % PERIOD_TICKS) != 0L) return;
        TrackGraph graph = TrackGraph.get(level);
        graph.patrol(level);
        for (ServerPlayer player : level.players()) sync(level, graph, player);
    }

    /** 消えた線（レベルを移ったときは送った全線）に gone を送り，更新のあった送信可能な線を送る． */
    private static void sync(ServerLevel level, TrackGraph graph, ServerPlayer player) {
        Sent sent = SENT.get(player.getUUID());
        if (sent == null) {
            sent = new Sent(level);
            SENT.put(player.getUUID(), sent);
        }
        GONE.clear();
        boolean moved = sent.level != level;
        // Ids are collected first and removed afterwards, so the map is not changed while its key
        // set is being iterated.
        for (IntIterator it = sent.revisions.keySet().iterator(); it.hasNext(); ) {
            int lineId = it.nextInt();
            if (moved || graph.line(lineId) == null) GONE.add(lineId);
        }
        for (int i = 0; i < GONE.size(); i++) {
            int lineId = GONE.getInt(i);
            sent.revisions.remove(lineId);
            sent.watched.remove(lineId);
            ServerPlayNetworking.send(player, RyuseiLinePayload.gone(lineId));
        }
        // レベルを移ったら注視を解く
        if (moved) { sent.level = level; sent.watched.clear(); }

        BlockPos at = player.blockPosition();
        for (TrackLine line : graph.lines()) {
            // Unsent lines read as Integer.MIN_VALUE and so differ from any other revision. For
            // example, a line sent at revision 5 and now at 6 is sent again.
            if (sent.revisions.get(line.id) == line.revision) continue;
            if (!sendable(line)) continue;
            // An unchanged line that was already sent stays recorded and is not resent, even after
            // the player moves out of range.
            if (sent.watched.contains(line.id) || line.nearHorizontally(at.getX(), at.getZ(), NEAR_BLOCKS)) {
                ServerPlayNetworking.send(player, new RyuseiLinePayload(
                        line.id, line.revision, line.anchor(), line.nodes, line.speedCapBpt, line.coils));
                sent.revisions.put(line.id, line.revision);
            }
        }
    }

    /** ノード数・コイル数が上限内で経路のある線だけを送る． */
    private static boolean sendable(TrackLine line) {
        // Lines skipped here are never recorded in revisions, so they are checked again every
        // period.
        return line.nodes.length <= RyuseiLinePayload.MAX_NODES && line.coils.length <= RyuseiLinePayload.MAX_COILS
                && line.path() != null;
    }

    /** プレイヤーへ配信済みの線の版（{@link Integer#MIN_VALUE}＝未配信）． */
    public static int sentRevision(ServerPlayer player, int lineId) {
        Sent sent = SENT.get(player.getUUID());
        // Integer.MIN_VALUE is returned both for a player with no state and, through the map's
        // default, for a line never sent.
        return sent == null ? Integer.MIN_VALUE : sent.revisions.get(lineId);
    }
}
