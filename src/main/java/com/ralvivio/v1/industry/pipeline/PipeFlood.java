package com.ralvivio.v1.industry.pipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Flooded-network discovery for the fluid pipe — one breadth-first pass from the pump's sides over every
 * <em>open</em> {@link CryoFluidPipeBlock} connection, listing each external fluid face the network
 * touches and every pipe it crossed. The sink order is the routing round-robin. Branching is free, loops
 * terminate on the seen set, and the walk stops growing at {@code max} pipes.
 */
public final class PipeFlood {

    private PipeFlood() {}

    /** Default cap on the pipes one flood visits. */
    public static final int MAX_PIPES = 4096;

    /** The world reads the flood needs. */
    public interface World {
        /** Chunk loaded at {@code pos} — an unloaded frontier marks the flood {@link Network#partial}. */
        boolean loaded(BlockPos pos);

        /** {@code pos} is a fluid pipe. */
        boolean pipe(BlockPos pos);

        /** Pipe at {@code pos} opens toward {@code side}. */
        boolean opens(BlockPos pos, Direction side);

        /** {@code pos} presents a fluid storage to {@code side}. */
        boolean sink(BlockPos pos, Direction side);
    }

    /** An external fluid face and the side of it the network reaches into. */
    public record Sink(BlockPos pos, Direction side) {}

    /**
     * The flood result in BFS order: {@code parents.get(i)} is the side of {@code pipes.get(i)} toward
     * the pump (its upstream).
     *
     * <p>{@code partial}: an unloaded chunk cut the walk; {@code capped}: the pipe cap cut it. Either way
     * the network may be missing sinks.
     */
    public record Network(
            List<BlockPos> pipes, List<Sink> sinks, List<Direction> parents,
            boolean partial, boolean capped) {

        public static final Network EMPTY = new Network(List.of(), List.of(), List.of(), false, false);
    }

    /**
     * Floods up to {@code max} pipes out of every side of the pump at {@code pump} except its intake
     * side {@code source}. The pump's own position is never entered and the intake is never listed as a
     * sink.
     */
    public static Network flood(World world, BlockPos pump, Direction source, int max) {
        BlockPos intake = pump.relative(source);
        LinkedHashSet<BlockPos> pipes = new LinkedHashSet<>();
        List<Direction> parents = new ArrayList<>();
        List<Sink> sinks = new ArrayList<>();
        Set<BlockPos> taken = new HashSet<>(); // dedup: a block answers once per network
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        boolean[] truncated = new boolean[2]; // [0] = partial (unloaded), [1] = capped (pool full)

        // Every side but the intake is seeded, so pipes and sinks touching the pump directly
        // become part of the network.
        for (Direction side : Direction.values()) {
            if (side == source) {
                continue; // the intake side is not part of the network
            }
            visit(world, pump.relative(side), side, pump, intake, max,
                    pipes, parents, sinks, taken, frontier, truncated);
        }
        while (!frontier.isEmpty()) {
            BlockPos at = frontier.poll();
            for (Direction side : Direction.values()) {
                // Only sides the pipe opens toward are followed; a closed side neither reaches a
                // neighbouring pipe nor lists a sink.
                if (world.opens(at, side)) {
                    visit(world, at.relative(side), side, pump, intake, max,
                            pipes, parents, sinks, taken, frontier, truncated);
                }
            }
        }
        return new Network(List.copyOf(pipes), List.copyOf(sinks), List.copyOf(parents),
                truncated[0], truncated[1]);
    }

    /** Classifies the neighbour that {@code toward} (side at the current block) leads into. */
    private static void visit(
            World world, BlockPos next, Direction toward, BlockPos pump, BlockPos intake,
            int max, LinkedHashSet<BlockPos> pipes, List<Direction> parents, List<Sink> sinks,
            Set<BlockPos> taken, ArrayDeque<BlockPos> frontier, boolean[] truncated) {
        // Stops a walk from looping back into the pump.
        if (next.equals(pump)) {
            return; // never enter the pump
        }
        if (!world.loaded(next)) {
            // Either way the network may be missing sinks.
            truncated[0] = true; // cut line: the caller must not trust a missed sink
            return;
        }
        if (world.pipe(next)) {
            // Already visited: loops and converging branches end here, which keeps each pipe
            // listed once with its first upstream.
            if (pipes.contains(next)) {
                return;
            }
            // Checked before adding, so the pipe count never exceeds max; the capped flag tells
            // callers the walk stopped early.
            if (pipes.size() >= max) {
                truncated[1] = true;
                return; // cap reached
            }
            BlockPos pipe = next.immutable();
            pipes.add(pipe);
            // Stored as the pipe's side facing back toward where it was reached from, one step
            // closer to the pump.
            parents.add(toward.getOpposite());
            frontier.add(pipe);
        } else if (!next.equals(intake) && !taken.contains(next) && world.sink(next, toward.getOpposite())) {
            BlockPos face = next.immutable();
            taken.add(face);
            sinks.add(new Sink(face, toward.getOpposite()));
        }
        // The intake itself is never a sink: the pump would pour back into what it pumps from.
    }
}
