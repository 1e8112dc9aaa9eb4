package com.ralvivio.v1.client.maglev.track;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.maglev.net.RyuseiLinePayload;
import com.ralvivio.v1.maglev.track.TrackLine;
import com.ralvivio.v1.maglev.track.TrackLines;
import com.ralvivio.v1.maglev.track.TrackPath;
import com.ralvivio.v1.maglev.track.TrackRules;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.jspecify.annotations.Nullable;

/**
 * The lines this client knows of: a local mirror of the server's lines, fed by
 * {@link RyuseiLinePayload}.
 *
 * <p>A line arrives as its control points and bakes here, on this machine. The coil flags and the
 * speed cap come from the payload, not from this machine's own rules.
 *
 * <p>It implements {@link TrackLines.ClientSource}, so code that reads lines through
 * {@code TrackLines} reads the server's lines through the same methods. {@link #init} installs it.
 */
public final class ClientLines {

  /** Shared by every answer that has no line behind it, so nothing allocates on the miss path. */
  private static final long[] NONE = new long[0];

  /**
   * Keyed by line id; holds exactly the entries that LIST holds, and every mutation here updates
   * both together.
   */
  private static final Int2ObjectOpenHashMap<Entry> BY_ID = new Int2ObjectOpenHashMap<>();
  /**
   * Arrival order for the index accessors; a replaced line moves to the end because accept removes
   * it and then appends it.
   */
  private static final ArrayList<Entry> LIST = new ArrayList<>();

  private static final TrackLines.ClientSource SOURCE = new TrackLines.ClientSource() {
    @Override
    public @Nullable TrackPath path(final int lineId) {
      final Entry entry = BY_ID.get(lineId);
      return entry == null ? null : entry.path;
    }

    @Override
    public double lineSpeed(final int lineId) {
      final Entry entry = BY_ID.get(lineId);
      return entry == null ? 0.0 : entry.lineSpeed;
    }
  };

  /**
   * Static holder only; it is never instantiated.
   */
  private ClientLines() {}

  /** Wire the receivers and the lifecycle, once, from client init. */
  public static void init() {
    TrackLines.setClientSource(SOURCE);
    ClientPlayNetworking.registerGlobalReceiver(RyuseiLinePayload.TYPE, (p, ctx) -> accept(p));
    /* The cache dies with the world: a second world must not inherit the first one's lines. */
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
  }

  /**
   * One arrival, exactly: a frame marked gone removes the line, anything else replaces it whole.
   */
  static void accept(final RyuseiLinePayload payload) {
    // Removing first makes every frame a whole replacement, so a line never appears twice in LIST,
    // and a gone frame or a failed bake leaves no stale geometry behind.
    remove(payload.lineId());
    if (payload.isGone()) {
      return;
    }
    final TrackPath path = TrackLine.bake(payload.nodes());
    // A null bake means the nodes fail this build's limits; the line stays removed rather than
    // keeping its older revision.
    if (path == null) {
      /* This build's guideway limits reject the server's line; say so instead of drawing a line
       * that is not there. */
      OukaMod.LOGGER.warn("OUKA ryusei track: line {} (revision {}, {} nodes) from the server breaks"
          + " this build's guideway limits; it is not drawn",
          payload.lineId(), payload.revision(), payload.nodes().length);
      return;
    }
    final Entry entry = new Entry(payload.lineId(), payload.revision(), path, payload.coils(),
        TrackRules.lineSpeed(payload.speedCapBpt(), path.minRadius()));
    BY_ID.put(entry.id, entry);
    LIST.add(entry);
  }

  private static void remove(final int lineId) {
    final Entry old = BY_ID.remove(lineId);
    if (old != null) {
      // A linear scan of the list, paid only when a known line is replaced or removed.
      LIST.remove(old);
    }
  }

  /** Disconnect: everything the cache knew of a world this client has left. */
  static void clear() {
    BY_ID.clear();
    LIST.clear();
  }

  /** The whole table, in arrival order. */
  public static int count() {
    return LIST.size();
  }

  public static TrackPath pathAt(final int index) {
    // The index must lie in 0 to count() - 1, and indices shift whenever any line is removed.
    return LIST.get(index).path;
  }

  public static int lineIdAt(final int index) {
    return LIST.get(index).id;
  }

  /** The revision the shown geometry is. */
  public static int revisionAt(final int index) {
    return LIST.get(index).revision;
  }

  /** The server's coil flags for a line, or nothing when the line is unknown. */
  public static long[] coilsOf(final int lineId) {
    final Entry entry = BY_ID.get(lineId);
    // The entry's own array is returned, so callers must not modify it.
    return entry == null ? NONE : entry.coils;
  }

  /**
   * One line as this client knows it: the wire numbers and the geometry they produced. The path is
   * baked once at arrival, so the curve is never computed on a read.
   */
  private static final class Entry {
    final int id;
    final int revision;
    final TrackPath path;
    final long[] coils;
    final double lineSpeed;

    Entry(final int id, final int revision, final TrackPath path, final long[] coils,
        final double lineSpeed) {
      this.id = id;
      this.revision = revision;
      this.path = path;
      this.coils = coils;
      this.lineSpeed = lineSpeed;
    }
  }
}
