package com.ralvivio.v1.industry.heavy.stellar;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Resolves a shell block to its node type and tears a formed star down.
 */
public final class StellarParts {

    private StellarParts() {
    }

    /** The node type a state stands for. */
    public static StellarGeometry.Part kindOf(BlockState state) {
        // The StellarPart check comes first, so a block implementing it is never read as a
        // controller, air or other.
        if (state.getBlock() instanceof StellarPart part) return part.part();
        if (state.getBlock() instanceof StellarControllerBlock) return StellarGeometry.Part.CONTROLLER;
        if (state.isAir()) return StellarGeometry.Part.AIR;
        return StellarGeometry.Part.OTHER;
    }

    /**
     * What sits in the world.
     *
     * <p>
     * Formedness is judged against the ledger. With {@code own} given, a part counts as formed only if it belongs to
     * that reactor; with {@code null}, it counts as formed if any reactor holds it. Unloaded cells read as
     * {@link StellarPattern.Seen#OTHER}.
     */
    public static StellarPattern.Probe probe(ServerLevel level, StellarLedger ledger, StellarLedger.Reactor own) {
        return pos -> {
            // An unloaded cell is never read for its state, and it fails any match that needs a
            // part or air.
            if (!level.isLoaded(pos)) return StellarPattern.Seen.OTHER;
            StellarGeometry.Part part = kindOf(level.getBlockState(pos));
            if (part == StellarGeometry.Part.AIR) return StellarPattern.Seen.AIR;
            if (part == StellarGeometry.Part.OTHER) return StellarPattern.Seen.OTHER;
            StellarLedger.Reactor holder = ledger.at(pos);
            // With an owner given, a cell held by a different reactor reads as unformed, so
            // intact() fails on overlap.
            boolean formed = own == null ? holder != null : own.equals(holder);
            return new StellarPattern.Seen(part, formed);
        };
    }

    /**
     * Whether the whole box is loaded, measured from its low corner.
     */
    public static boolean boxLoaded(ServerLevel level, BlockPos origin) {
        // The corner is inclusive, so the far corner is origin plus (31, 15, 31).
        return level.hasChunksAt(origin, origin.offset(
                StellarNumbers.WIDTH - 1, StellarNumbers.HEIGHT - 1, StellarNumbers.DEPTH - 1));
    }

    /** Take a star down: remove it from the ledger, darken its controller and optionally play the unform sound. */
    public static void unform(ServerLevel level, StellarLedger.Reactor reactor, boolean report) {
        // Removing from the ledger first makes a second unform of the same star return early, with
        // no repeated sound or marking.
        StellarLedger.Reactor dropped = StellarLedger.get(level).remove(reactor.controller());
        if (dropped == null) {
            return;
        }
        // The controller is marked only if loaded; an unloaded one is not loaded by this call.
        if (level.isLoaded(reactor.controller())
                && level.getBlockEntity(reactor.controller()) instanceof StellarControllerBlockEntity controller) {
            controller.markUnformed(level);
        }
        if (report) {
            level.playSound(null, reactor.origin().above(3), OukaSounds.VAULT_UNFORM, SoundSource.BLOCKS, 1, 1);
        }
    }

    /**
     * A part stopped being one: the star the ledger holds at this position, if any, is unformed.
     **/
    public static void partRemoved(ServerLevel level, BlockPos removed) {
        // Removing a block that belongs to no star does nothing.
        StellarLedger.Reactor held = StellarLedger.get(level).at(removed);
        if (held != null) {
            unform(level, held, true);
        }
    }
}
