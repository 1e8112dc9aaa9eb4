/*
 * Resolves a line id to its path and line speed: on a server level it looks the line up in
 * TrackGraph, and on any other level it asks the registered ClientSource. A missing line or source
 * gives null or 0. The client source is one static slot that setClientSource replaces, and null
 * clears it.
 */
package com.ralvivio.v1.maglev.track;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * 線 id から経路と線速度を引く窓口。
 *
 * <p>サーバ側では {@link TrackGraph} から、それ以外では登録された {@link ClientSource} から解決する。</p>
 */
public final class TrackLines {

    /**
     * クライアント側の解決口。
     *
     * <p>{@link #setClientSource(ClientSource)} で登録し、外すときは null を渡す。</p>
     */
    public interface ClientSource {
        @Nullable TrackPath path(int lineId);

        double lineSpeed(int lineId);
    }

    /**
     * volatile, so a source set on one thread is seen by threads that read it later.
     */
    private static volatile @Nullable ClientSource clientSource;

    private TrackLines() {
    }

    public static void setClientSource(@Nullable ClientSource source) {
        clientSource = source;
    }

    /** サーバではグラフの線の経路、それ以外はクライアント側の経路。無ければ null。 */
    public static @Nullable TrackPath path(Level level, int lineId) {
        if (level instanceof ServerLevel server) {
            TrackLine line = TrackGraph.get(server).line(lineId);
            return line == null ? null : line.path();
        }
        // Read into a local once, so the null check and the call use the same source even if
        // setClientSource runs in between.
        ClientSource source = clientSource;
        return source == null ? null : source.path(lineId);
    }

    /** サーバではグラフの線の線速度、それ以外はクライアント側の線速度。無ければ 0。 */
    public static double lineSpeed(Level level, int lineId) {
        if (level instanceof ServerLevel server) {
            TrackLine line = TrackGraph.get(server).line(lineId);
            return line == null ? 0.0 : line.lineSpeed();
        }
        ClientSource source = clientSource;
        return source == null ? 0.0 : source.lineSpeed(lineId);
    }
}
