package com.ralvivio.v1.maglev.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.maglev.RyuseiLimits;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Every guideway line of a level, persisted as {@link SavedData}. Each line is one
 * {@link TrackLine}: a chain of node keys in drawing order, a speed cap, the stop
 * coils attached to it and a lazily baked {@link TrackPath}. The graph keeps
 * indexes id -> line, node key -> line, coil key -> line and a per-chunk grid of
 * node and coil keys that {@link #reconcile} and the patrol walk.
 *
 * <p>Every change goes through this class: a link is judged first by
 * {@link TrackRules#judgeSpacing} and then by {@link TrackRules#judgeBaked} on the
 * baked candidate curve. A node belongs to at most one line and only line ends can
 * be linked. Coils out of reach of every line stay in a loose pile and are placed
 * again whenever a line changes. A save of a newer version is read but never changed.
 */
public final class TrackGraph extends SavedData {

    /** Schema of the persisted track graph. */
    public static final int VERSION = 1;

    /** One persisted line: identity + chain + its stops. */
    record SavedLine(int id, int revision, List<Long> nodes, double speedCap, List<Long> coils) {
        /**
         * A missing revision reads as 1 and a missing speed cap as 2.78 blocks per tick, the same
         * cap a newly drawn line gets; a missing coil list reads as empty.
         */
        static final Codec<SavedLine> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("id").forGetter(SavedLine::id),
                Codec.INT.optionalFieldOf("revision", 1).forGetter(SavedLine::revision),
                Codec.LONG.listOf().fieldOf("nodes").forGetter(SavedLine::nodes),
                Codec.DOUBLE.optionalFieldOf("speed_cap", RyuseiLimits.LINE_SPEED_DEFAULT_BPT)
                        .forGetter(SavedLine::speedCap),
                Codec.LONG.listOf().optionalFieldOf("coils", List.of()).forGetter(SavedLine::coils)
        ).apply(i, SavedLine::new));
    }

    /** The whole save: lines + the loose stop coils not attached to any line. */
    record Saved(int version, int nextLine, List<SavedLine> lines, List<Long> looseCoils) {
        /**
         * Every field is optional, so an empty compound decodes to version 1, next id 1, no lines
         * and no loose coils.
         */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("version", 1).forGetter(Saved::version),
                Codec.INT.optionalFieldOf("next_line", 1).forGetter(Saved::nextLine),
                SavedLine.CODEC.listOf().optionalFieldOf("lines", List.of()).forGetter(Saved::lines),
                Codec.LONG.listOf().optionalFieldOf("loose_coils", List.of())
                        .forGetter(Saved::looseCoils)
        ).apply(i, Saved::new));
    }

    /**
     * Reading goes through the private constructor, which validates each line; writing goes
     * through saved(), which always stamps the current VERSION.
     */
    public static final Codec<TrackGraph> CODEC = Saved.CODEC.xmap(TrackGraph::new, TrackGraph::saved);

    /** Answers whether a train currently runs on a line. */
    public interface BusyProbe {
        boolean busy(ServerLevel level, int lineId);
    }

    /** The node and coil keys of one chunk, with their block positions. */
    private static final class ChunkCell {
        final int x;
        final int z;
        /**
         * Kept parallel to blocks: key i owns blocks[3i..3i+2]. Both arrays grow by one slot per
         * add, which is fine because cells are only filled during reindex.
         */
        long[] keys = new long[0];
        int[] blocks = new int[0]; // x,y,z per key

        ChunkCell(int x, int z) {
            this.x = x;
            this.z = z;
        }

        void add(long key, BlockPos at) {
            int n = keys.length;
            keys = Arrays.copyOf(keys, n + 1);
            keys[n] = key;
            blocks = Arrays.copyOf(blocks, 3 * n + 3);
            blocks[3 * n] = at.getX();
            blocks[3 * n + 1] = at.getY();
            blocks[3 * n + 2] = at.getZ();
        }
    }

    private static final long[] NONE = new long[0];
    private static final ChunkCell[] NO_CELLS = new ChunkCell[0];

    /** Set by the dispatching side; while null no line is ever busy. */
    private static volatile @Nullable BusyProbe busyProbe;

    private final Int2ObjectOpenHashMap<TrackLine> byId = new Int2ObjectOpenHashMap<>();
    private final ArrayList<TrackLine> ordered = new ArrayList<>();       // id-ascending
    private final Collection<TrackLine> orderedView = Collections.unmodifiableList(ordered);
    private final Long2ObjectOpenHashMap<TrackLine> byNode = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<TrackLine> byCoil = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet looseCoils = new LongOpenHashSet();
    private final Long2ObjectOpenHashMap<ChunkCell> byChunk = new Long2ObjectOpenHashMap<>();
    /**
     * Replaced as a whole on every reindex and never changed in place, so a patrol can keep
     * iterating an old array safely.
     */
    private ChunkCell[] cells = NO_CELLS;                                 // patrol order
    // Bumped by every index rebuild, so a running patrol can tell that its cell array is stale.
    private int generation;
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private final PathPoint scratch = new PathPoint();

    private int nextLine = 1;       // persisted; id of the next new line
    /** A save of a format this build does not read: every change is refused, reads still work. */
    private boolean readOnly;
    /** Distance between the two nodes of the last link attempt. */
    private double lastSpacing;
    /** Tightest radius of the last baked candidate; INFINITY until one was baked. */
    private double lastRadius = Double.POSITIVE_INFINITY;
    /** Steepest grade of the last baked candidate, as a sine. */
    private double lastSlopeSin;

    public TrackGraph() {
    }

    private TrackGraph(Saved saved) {
        // A stored next id below 1 is raised to 1 so ids handed out later stay positive; it is
        // raised again below past every loaded id.
        this.nextLine = Math.max(1, saved.nextLine());
        if (saved.version() > VERSION) {
            OukaMod.LOGGER.warn("OUKA ryusei track: the save is version {} (this build reads {});"
                            + " the lines are left untouched",
                    saved.version(), VERSION);
            this.readOnly = true;
        }
        for (SavedLine s : saved.lines()) {
            // Ids start at 1, so 0 or below is treated as corrupt; of duplicate ids only the first
            // copy survives.
            if (s.id() < 1 || this.byId.containsKey(s.id())) {
                OukaMod.LOGGER.warn("OUKA ryusei track: the save holds line {} twice or with a bad"
                        + " number; the later copy is skipped", s.id());
                continue;
            }
            if (s.nodes().isEmpty()) {
                OukaMod.LOGGER.warn("OUKA ryusei track: the save holds line {} without a node;"
                        + " it is skipped", s.id());
                continue;
            }
            // A cap that is zero, negative, infinite or NaN falls back to 2.78; NaN fails both
            // comparisons and so also falls back.
            double cap = s.speedCap() > 0.0 && s.speedCap() < Double.POSITIVE_INFINITY
                    ? s.speedCap() : RyuseiLimits.LINE_SPEED_DEFAULT_BPT;
            TrackLine line = new TrackLine(s.id(), s.revision(), array(s.nodes()), cap,
                    array(s.coils()));
            add(line);
            this.nextLine = Math.max(this.nextLine, line.id + 1);
            // A line that breaks the guideway limits of this build is kept, but bakes no path
            // (and so carries no train) until it is edited.
            if (line.dormant()) {
                OukaMod.LOGGER.warn("OUKA ryusei track: line {} ({} nodes) breaks the guideway limits"
                                + " of this build; it sleeps (no train runs on it)",
                        line.id, line.nodes.length);
            }
        }
        for (long key : saved.looseCoils()) {
            // A coil already attached to a loaded line wins over a copy in the loose list, so no
            // key is indexed twice.
            if (!this.byCoil.containsKey(key)) {
                this.looseCoils.add(key);
            }
        }
        // byNode and the chunk grid are only filled by reindex, so lookups by node stay empty
        // until this runs.
        reindex();
        OukaMod.LOGGER.info("OUKA ryusei track: read {} line(s) and {} unattached coil(s) from the save",
                this.ordered.size(), this.looseCoils.size());
    }

    public static TrackGraph get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Installs the busy probe of the dispatching side and initialises track sync. */
    public static void setBusyProbe(BusyProbe probe) {
        busyProbe = probe;
        TrackSync.init();
    }

    /** The line with an id. */
    public @Nullable TrackLine line(int id) {
        return this.byId.get(id);
    }

    /** The line holding a node key. */
    public @Nullable TrackLine lineOfNode(BlockPos node) {
        return this.byNode.get(node.asLong());
    }

    /** The line a coil is attached to. */
    public @Nullable TrackLine lineOfCoil(BlockPos coil) {
        return this.byCoil.get(coil.asLong());
    }

    /** All lines, id-ascending. */
    public Collection<TrackLine> lines() {
        return this.orderedView;
    }

    /** Whether a coil key stands in the pile of coils not yet attached to a line. */
    public boolean looseCoil(BlockPos coil) {
        return this.looseCoils.contains(coil.asLong());
    }

    /** A save of newer format: nothing is changed. */
    public boolean readOnly() {
        return this.readOnly;
    }

    /** Whether a train runs on a line; false while no probe is set. */
    public boolean busy(ServerLevel level, int lineId) {
        BusyProbe probe = busyProbe;
        return probe != null && probe.busy(level, lineId);
    }

    // ---- Diagnostics of the last link attempt (not persisted) ----------------------------

    /** Distance between the two nodes of the last link attempt. */
    public double lastSpacing() {
        return this.lastSpacing;
    }

    /** Tightest radius of the last baked candidate, INFINITY while none was baked. */
    public double lastRadius() {
        return this.lastRadius;
    }

    /** Steepest grade of the last baked candidate, in degrees. */
    public double lastSlopeDegrees() {
        // The sine is clamped to 1 because asin of a value above 1 would give NaN.
        return Math.toDegrees(StrictMath.asin(Math.min(1.0, this.lastSlopeSin)));
    }

    // ---- Edits ------------------------------------------------------------------

    /** Links two nodes, creating, extending or joining lines. */
    public TrackRules.Link link(ServerLevel level, BlockPos a, BlockPos b) {
        return link(a.asLong(), b.asLong(), id -> busy(level, id));
    }

    /** Key-level link; {@code busy} tells whether a line has a train on it. */
    TrackRules.Link link(long a, long b, IntPredicate busy) {
        if (this.readOnly) {
            // A read-only graph reports BUSY rather than a separate verdict, so callers see a
            // refusal without a new result kind.
            return TrackRules.Link.BUSY;
        }
        if (a == b) {
            return TrackRules.Link.SAME;
        }
        TrackLine la = this.byNode.get(a);
        TrackLine lb = this.byNode.get(b);
        // Only line ends can be linked.
        if ((la != null && !la.isEnd(a)) || (lb != null && !lb.isEnd(b))) {
            return TrackRules.Link.DEGREE;
        }
        // Linking the two ends of one line would close a loop.
        if (la != null && la == lb) {
            return TrackRules.Link.LOOP;
        }
        // Lines with a train on them are not changed.
        if ((la != null && busy.test(la.id)) || (lb != null && busy.test(lb.id))) {
            return TrackRules.Link.BUSY;
        }
        long[] merged;
        if (la == null && lb == null) {
            merged = new long[] { a, b };
        } else if (lb == null) { // b is new: extend la at its end a
            // A one-node chain cannot occur here, since every line has at least two nodes after an
            // edit, so a matching last node means append and otherwise a is the first node.
            merged = la.nodes[la.nodes.length - 1] == a
                    ? LineEdit.appendNode(la.nodes, b) : LineEdit.prependNode(la.nodes, b);
        } else if (la == null) { // a is new: extend lb at its end b
            merged = lb.nodes[lb.nodes.length - 1] == b
                    ? LineEdit.appendNode(lb.nodes, a) : LineEdit.prependNode(lb.nodes, a);
        } else {
            // two lines: join them at a and b
            merged = LineEdit.join(la.nodes, lb.nodes, a, b);
        }

        // Distance of the linked pair, recorded before any verdict so a refusal can report it too.
        double[] pair = TrackLine.relative(new long[] { a, b });
        // pair holds both points relative to a, so pair[0..2] equals the node offset (0.5, 1.0,
        // 0.5) and the difference is the raw block distance; for nodes 3 apart on x and 4 on z
        // this gives 5.0.
        this.lastSpacing = Math.sqrt(
                (pair[3] - pair[0]) * (pair[3] - pair[0])
                        + (pair[4] - pair[1]) * (pair[4] - pair[1])
                        + (pair[5] - pair[2]) * (pair[5] - pair[2]));

        // Node spacing first
        double[] pts = TrackLine.relative(merged);
        TrackRules.Link spacing = TrackRules.judgeSpacing(pts);
        if (spacing != TrackRules.Link.OK) {
            return spacing;
        }

        // then the limits, judged on the baked candidate curve
        TrackPath candidate = TrackBake.bake(0, 0, 0, pts);
        // These diagnostics are only updated once spacing passes, so after a spacing refusal they
        // still describe an earlier attempt.
        this.lastRadius = candidate.minRadius();
        this.lastSlopeSin = candidate.maxSlopeSin();
        TrackRules.Link limits = TrackRules.judgeBaked(candidate);
        if (limits != TrackRules.Link.OK) {
            return limits;
        }

        if (la == null && lb == null) {
            // The id counter only grows and ids are never reused, even after lines are dropped.
            TrackLine born = new TrackLine(this.nextLine++, 1, merged,
                    RyuseiLimits.LINE_SPEED_DEFAULT_BPT, NONE);
            add(born);
            resettle(born, null);
        } else if (la != null && lb != null) {
            la.nodes = merged;
            // A joined line keeps the slower of the two caps.
            la.speedCapBpt = Math.min(la.speedCapBpt, lb.speedCapBpt);
            la.revision++;
            // lb is removed from the id list before resettle, so its coils can only land on the
            // joined line or another line, never back on lb.
            drop(lb);
            resettle(la, lb); // the coils of both lines are placed again on the joined line
        } else {
            TrackLine growing = la != null ? la : lb;
            growing.nodes = merged;
            growing.revision++;
            resettle(growing, null);
        }
        changed();
        return TrackRules.Link.OK;
    }

    /**
     * Removes an end node from its line.
     *
     * @return true if an end was actually removed (false on inner nodes / busy lines / read-only)
     */
    public boolean unlinkEnd(ServerLevel level, BlockPos end) {
        return unlinkEnd(end.asLong(), id -> busy(level, id));
    }

    /** Key-level unlinkEnd. */
    boolean unlinkEnd(long end, IntPredicate busy) {
        TrackLine line = this.byNode.get(end);
        if (this.readOnly || line == null || !line.isEnd(end) || busy.test(line.id)) {
            return false;
        }
        // A one-node chain cannot exist, so removing an end leaves either a shorter line or none,
        // depending on what LineEdit.removeNode returns.
        removeNodeAt(line, line.indexOf(end));
        return true;
    }

    /** A removed guideway node leaves its line; an inner node splits the line in two. */
    public void nodeRemoved(BlockPos pos) {
        nodeRemoved(pos.asLong());
    }

    void nodeRemoved(long node) {
        TrackLine line = this.byNode.get(node);
        if (this.readOnly || line == null) {
            return;
        }
        removeNodeAt(line, line.indexOf(node));
    }

    private void removeNodeAt(TrackLine line, int index) {
        long[][] parts = LineEdit.removeNode(line.nodes, index);
        TrackLine tail = null;
        if (parts.length == 0) {
            drop(line);
        } else {
            // The front part keeps the line id and cap; a tail from a split gets a fresh id,
            // revision 1 and the same cap.
            line.nodes = parts[0];
            line.revision++;
            if (parts.length == 2) {
                tail = new TrackLine(this.nextLine++, 1, parts[1], line.speedCapBpt, NONE);
                add(tail);
            }
        }
        // Resettle runs even when the line was dropped, so its coils go back to the pool and may
        // attach to the tail or another line.
        resettle(line, tail);
        changed();
    }

    /** A new stop coil: attach it to the nearest line in reach or keep it loose. */
    public boolean attachCoil(BlockPos coil) {
        return attachCoil(coil.asLong());
    }

    boolean attachCoil(long coil) {
        if (this.readOnly) {
            return false;
        }
        // Attaching an already attached coil is a no-op that reports success without touching
        // revision or dirty state.
        if (this.byCoil.containsKey(coil)) {
            return true;
        }
        // Removing it from the loose pile first lets place() put it back there when no line is in
        // reach, without leaving a duplicate.
        this.looseCoils.remove(coil);
        boolean parked = place(coil);
        reindex();
        changed();
        return parked;
    }

    /** A stop coil is gone: drop it from its line or from the loose pile. */
    public void coilRemoved(BlockPos coil) {
        coilRemoved(coil.asLong());
    }

    void coilRemoved(long coil) {
        if (this.readOnly) {
            return;
        }
        TrackLine line = this.byCoil.remove(coil);
        boolean loose = this.looseCoils.remove(coil);
        if (line != null) {
            line.coils = without(line.coils, coil);
            line.revision++;
            // The flag is reused to mean something changed: either the coil was loose or it left a
            // line.
            loose = true;
        }
        if (loose) {
            reindex();
            changed();
        }
    }

    /**
     * Attaches a coil to the nearest line within 3 blocks that has fewer than 64 coils,
     * ties going to the lower id; otherwise the coil stays loose. Within a line the coils
     * stay sorted by their position along the path, then by key.
     */
    private boolean place(long coil) {
        TrackLine best = null;
        // Starts at the reach limit, so only lines within 3 blocks qualify; a dormant line reports
        // INFINITY and is never chosen.
        double bestD = RyuseiLimits.COIL_REACH;
        for (TrackLine line : this.ordered) {
            if (line.coils.length >= 64) {
                continue;
            }
            double d = line.coilDistance(coil, this.scratch);
            // Only a strictly smaller distance replaces the current best, and lines are visited in
            // ascending id, so on a tie the lower id keeps the coil.
            if (d <= bestD && (best == null || d < bestD)) {
                best = line;
                bestD = d;
            }
        }
        if (best == null) {
            this.looseCoils.add(coil);
            return false;
        }
        // insert sorted by position along the path
        double s = best.coilS(coil);
        int at = 0;
        while (at < best.coils.length) {
            double ss = best.coilS(best.coils[at]);
            // Coils with the same path position are ordered by key, so the order does not depend
            // on attach order.
            if (ss > s || (ss == s && best.coils[at] > coil)) {
                break;
            }
            at++;
        }
        long[] extended = new long[best.coils.length + 1];
        System.arraycopy(best.coils, 0, extended, 0, at);
        extended[at] = coil;
        System.arraycopy(best.coils, at, extended, at + 1, best.coils.length - at);
        best.coils = extended;
        best.revision++;
        this.byCoil.put(coil, best);
        return true;
    }

    /** Detaches the coils of the given lines, then places them and every loose coil again. */
    private void resettle(@Nullable TrackLine a, @Nullable TrackLine b) {
        // Loose coils are pooled too, so a line that now passes near a formerly loose coil picks
        // it up.
        LongOpenHashSet pool = new LongOpenHashSet(this.looseCoils);
        this.looseCoils.clear();
        release(a, pool);
        release(b, pool);
        long[] keys = pool.toLongArray();
        // place() picks winners and order by distance, so a fixed input order makes the result the
        // same on every run.
        Arrays.sort(keys); // deterministic order -> deterministic ties
        for (long key : keys) {
            place(key);
        }
        reindex();
    }

    private void release(@Nullable TrackLine line, LongOpenHashSet pool) {
        if (line == null) {
            return;
        }
        for (long key : line.coils) {
            pool.add(key);
            this.byCoil.remove(key);
        }
        // byCoil is cleared per key above; the revision is bumped later when place() adds coils
        // back.
        line.coils = NONE;
    }

    // ---- Consistency checks -------------------------------------------------------

    /** Drops the nodes and stop coils of a loaded chunk whose blocks are gone. */
    public void reconcile(LevelChunk chunk) {
        if (this.readOnly) {
            return; // a newer save is left untouched
        }
        // Chunks with no recorded node or coil cost only this lookup.
        ChunkCell cell = this.byChunk.get(chunk.getPos().pack());
        if (cell == null) {
            return;
        }
        // The arrays are captured first because nodeRemoved and coilRemoved call reindex, which
        // replaces cells and byChunk; the loop keeps walking the old copy.
        long[] keys = cell.keys;
        int[] blocks = cell.blocks;
        for (int i = 0; i < keys.length; i++) {
            long key = keys[i];
            this.cursor.set(blocks[3 * i], blocks[3 * i + 1], blocks[3 * i + 2]);
            BlockState state = chunk.getBlockState(this.cursor);
            // Each key is checked against the live indexes, since an earlier removal in this loop
            // may already have dropped or moved it.
            if (this.byNode.containsKey(key) && !state.is(OukaBlocks.RYUSEI_GUIDEWAY_NODE)) {
                OukaMod.LOGGER.info("OUKA ryusei track: the guideway node at {} is gone; unlinking it",
                        BlockPos.of(key));
                nodeRemoved(key);
            } else if ((this.byCoil.containsKey(key) || this.looseCoils.contains(key))
                    && !state.is(OukaBlocks.RYUSEI_STOP_COIL)) {
                OukaMod.LOGGER.info("OUKA ryusei track: the stop coil at {} is gone; removing its station",
                        BlockPos.of(key));
                coilRemoved(key);
            }
        }
    }

    /** One patrol pass: reconciles every already loaded chunk that holds a node or coil; loads no chunks. */
    void patrol(ServerLevel level) {
        if (this.readOnly) {
            return;
        }
        ChunkCell[] snapshot = this.cells;
        // Any reindex bumps generation, so one removal in reconcile ends the pass; the next patrol
        // starts on fresh cells.
        int started = this.generation;
        for (ChunkCell cell : snapshot) {
            // getChunkNow returns null for chunks that are not loaded, so this never forces a
            // load.
            LevelChunk chunk = level.getChunkSource().getChunkNow(cell.x, cell.z);
            if (chunk != null) {
                reconcile(chunk);
                if (this.generation != started) {
                    return; // the index was rebuilt meanwhile; the snapshot is stale
                }
            }
        }
    }

    /** Empties the graph for tests and clears the read-only flag. */
    public void clearForTest() {
        this.byId.clear();
        this.ordered.clear();
        this.byNode.clear();
        this.byCoil.clear();
        this.looseCoils.clear();
        this.readOnly = false;
        // The id counter is not reset, so ids created after a test clear keep counting up.
        reindex();
        setDirty();
    }

    // ---- Internals ----------------------------------------------------------------

    /** Marks the data dirty unless read-only. */
    private void changed() {
        if (!this.readOnly) {
            setDirty();
        }
    }

    private void add(TrackLine line) {
        this.byId.put(line.id, line);
        int at = this.ordered.size();
        // Walks back from the end, so adding in ascending id order, as on load and for new ids,
        // costs no shifting.
        while (at > 0 && this.ordered.get(at - 1).id > line.id) {
            at--;
        }
        this.ordered.add(at, line);
        for (long coil : line.coils) {
            this.byCoil.put(coil, line);
        }
    }

    private void drop(TrackLine line) {
        this.byId.remove(line.id);
        // TrackLine does not override equals, so this removes by identity
        this.ordered.remove(line);
    }

    private void reindex() {
        this.byNode.clear();
        this.byChunk.clear();
        for (TrackLine line : this.ordered) {
            for (long node : line.nodes) {
                this.byNode.put(node, line);
                index(node);
            }
            for (long coil : line.coils) {
                index(coil);
            }
        }
        for (LongIterator it = this.looseCoils.iterator(); it.hasNext(); ) {
            index(it.nextLong());
        }
        // toArray with an empty array allocates an array of exactly the right size.
        this.cells = this.byChunk.values().toArray(NO_CELLS);
        this.generation++;
    }

    private void index(long key) {
        BlockPos at = BlockPos.of(key);
        int cx = SectionPos.blockToSectionCoord(at.getX());
        int cz = SectionPos.blockToSectionCoord(at.getZ());
        long pack = ChunkPos.pack(cx, cz);
        ChunkCell cell = this.byChunk.get(pack);
        if (cell == null) {
            cell = new ChunkCell(cx, cz);
            this.byChunk.put(pack, cell);
        }
        cell.add(key, at);
    }

    private Saved saved() {
        List<SavedLine> lines = new ArrayList<>(this.ordered.size());
        for (TrackLine line : this.ordered) {
            lines.add(new SavedLine(line.id, line.revision, list(line.nodes), line.speedCapBpt,
                    list(line.coils)));
        }
        long[] loose = this.looseCoils.toLongArray();
        // Sorting makes two saves of the same graph identical, since hash-set order is not stable.
        Arrays.sort(loose); // deterministic save
        return new Saved(VERSION, this.nextLine, lines, list(loose));
    }

    private static long[] array(List<Long> values) {
        long[] out = new long[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i);
        }
        return out;
    }

    private static List<Long> list(long[] values) {
        List<Long> out = new ArrayList<>(values.length);
        for (long value : values) {
            out.add(value);
        }
        return out;
    }

    /**
     * Removes every copy of the value; returns an array of the same length when the value is
     * absent.
     */
    private static long[] without(long[] values, long value) {
        int kept = 0;
        long[] out = new long[values.length];
        for (long v : values) {
            if (v != value) {
                out[kept++] = v;
            }
        }
        return Arrays.copyOf(out, kept);
    }

    /** The saved-data type of the track graph. */
    public static final SavedDataType<TrackGraph> TYPE =
            new SavedDataType<>(OukaMod.id("ryusei_track"), TrackGraph::new, CODEC, null);
}
