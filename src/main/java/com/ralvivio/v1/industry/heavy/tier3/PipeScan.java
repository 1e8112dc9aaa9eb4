/*
 * Counts the pipes, pumps and candidate sinks reachable from a facility by running PipeFlood once
 * per occupied cell and merging the results. PipeScan passes itself to PipeFlood as the world and
 * forwards queries to the injected Probe, but it intercepts two of them. loaded() records the
 * first unloaded position. sink() diverts own cells and pumps away from the sinks and collects
 * pumps in a shared set. Each instance is single-use: scan() builds a fresh one, so that set and
 * the stop position start empty.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.pipeline.PipeFlood;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * 管道网扫描:从设施每一格起跑 {@link PipeFlood},汇总管道、泵与候选汇的数量,
 * 并记下第一个未载入的位置。
 *
 * <p>区块可用性与管道/设备识别由调用方经 {@link Probe} 注入。
 */
public final class PipeScan implements PipeFlood.World {

    /**
     * 扫描的世界访问。除 {@link PipeFlood.World} 的判定外,另识别泵与本机所占格:
     * 两者都从候选汇中排除,泵另计入报告。
     */
    public interface Probe extends PipeFlood.World {

        /** 是否为泵:不是候选汇,但要记入拓扑清单。 */
        boolean pump(BlockPos pos);

        /** 是否为本机所占格:排除出候选汇。 */
        boolean own(BlockPos pos);
    }

    private final Probe base;
    private final Set<Long> pumps = new HashSet<>();
    /** {@link PipeReport#NO_STOP}:尚未遇到未载入区块。 */
    private long stop = PipeReport.NO_STOP;

    private PipeScan(Probe base) {
        this.base = base;
    }

    /**
     * 按设施形状逐格起洪,汇总成报告。
     *
     * @param flood 每格洪水填充的上限,见 {@link PipeFlood#flood}。
     */
    public static PipeReport scan(Probe world, List<BlockPos> cells, int flood) {
        return new PipeScan(world).run(cells, flood);
    }

    private PipeReport run(List<BlockPos> cells, int flood) {
        // Sets spanning all cells deduplicate positions that are reached from more than one
        // starting cell.
        LinkedHashSet<BlockPos> pipes = new LinkedHashSet<>();
        Set<Long> sinks = new HashSet<>();
        boolean partial = false;
        boolean capped = false;
        for (BlockPos cell : cells) {
            PipeFlood.Network net = PipeFlood.flood(this, cell, inward(cell, cells), flood);
            pipes.addAll(net.pipes());
            for (PipeFlood.Sink sink : net.sinks()) {
                // 泵经 sink() 已分流进 pumps;本机格由 own() 排除,不会出现在这里。
                sinks.add(sink.pos().asLong());
            }
            // Flags are ORed, so one partial or capped flood marks the whole report.
            partial |= net.partial();
            capped |= net.capped();
        }
        return new PipeReport(pipes.size(), pumps.size(), sinks.size(), partial, capped, stop);
    }

    /**
     * 本格朝向相邻本机格的方向;没有相邻本机格时取向下。
     */
    private static Direction inward(BlockPos cell, List<BlockPos> cells) {
        // Checks sides in Direction.values() order and takes the first one that leads into another
        // cell; for a lone cell with no neighbour in the list, the result is DOWN.
        for (Direction side : Direction.values()) {
            if (cells.contains(cell.relative(side))) {
                return side;
            }
        }
        return Direction.DOWN;
    }

    @Override
    public boolean loaded(BlockPos pos) {
        if (base.loaded(pos)) {
            return true;
        }
        // 只记第一个未载入位置;那一侧的拓扑由 partial 标出。
        if (stop == PipeReport.NO_STOP) {
            stop = pos.asLong();
        }
        return false;
    }

    @Override
    public boolean pipe(BlockPos pos) {
        return base.pipe(pos);
    }

    @Override
    public boolean opens(BlockPos pipe, Direction side) {
        return base.opens(pipe, side);
    }

    @Override
    public boolean sink(BlockPos pos, Direction side) {
        // Own cells are never sinks. Pumps are recorded and then also excluded, so each pump is
        // counted once however many pipes touch it.
        if (base.own(pos)) {
            return false;
        }
        if (base.pump(pos)) {
            pumps.add(pos.asLong());
            return false;
        }
        return base.sink(pos, side);
    }
}
