package com.ralvivio.v1.industry.heavy.cellassembler;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The boundary where the block world meets the pure formation rule.
 */
public final class CellAssemblerParts {
    private CellAssemblerParts() {
    }

    /**
     * The structural kind on a block state: what the state says, and never
     * whether some assembler claims it -- classification and ownership are
     * separate questions ({@link #probe} asks both).
     */
    public static CellAssemblerGeometry.Part kindOf(BlockState state) {
        // Checked before the controller class, so a block implementing CellAssemblerPart takes its
        // declared kind.
        if (state.getBlock() instanceof CellAssemblerPart part) {
            return part.part();
        }
        if (state.getBlock() instanceof CellAssemblerControllerBlock) {
            return CellAssemblerGeometry.Part.CONTROLLER;
        }
        return state.isAir() ? CellAssemblerGeometry.Part.AIR : CellAssemblerGeometry.Part.OTHER;
    }

    /**
     * The formation probe over {@code level}. A part reads as formed when it
     * is claimed by {@code own}, or, with {@code own} {@code null}, when any
     * assembler claims it. Unloaded space reads as
     * {@link CellAssemblerPattern.Seen#OTHER}.
     */
    public static CellAssemblerPattern.Probe probe(ServerLevel level, CellAssemblerLedger ledger, CellAssemblerLedger.Assembler own) {
        return pos -> {
            // Unloaded space reads as OTHER without loading chunks, so a box that crosses unloaded
            // chunks never matches.
            if (!level.isLoaded(pos)) {
                return CellAssemblerPattern.Seen.OTHER;
            }
            CellAssemblerGeometry.Part part = kindOf(level.getBlockState(pos));
            if (part == CellAssemblerGeometry.Part.AIR) {
                return CellAssemblerPattern.Seen.AIR;
            }
            if (part == CellAssemblerGeometry.Part.OTHER) {
                return CellAssemblerPattern.Seen.OTHER;
            }
            // Air and foreign blocks return before this lookup, so only structural parts consult
            // the ledger.
            CellAssemblerLedger.Assembler claimed = ledger.at(pos);
            // With no own, any claim counts as formed; with own given, a part claimed by a
            // different assembler reads as not formed.
            return new CellAssemblerPattern.Seen(part, (own == null) ? claimed != null : own.equals(claimed));
        };
    }

    /**
     * Whether every chunk the 12×12×16 box at {@code origin} touches is
     * loaded.
     */
    public static boolean boxLoaded(ServerLevel level, BlockPos origin) {
        // The 11 and 15 offsets are WIDTH, HEIGHT and DEPTH minus one, so the corners are
        // inclusive.
        return level.hasChunksAt(
                origin,
                origin.offset(11, 15, 11)
        );
    }

    // ---- dismantle -----------------------------------------------------

    /**
     * Dismantles {@code assembler}: removes it from the ledger, tells a loaded
     * controller it is no longer formed, and optionally plays the dismantle
     * sound. Does nothing when the ledger no longer holds it.
     *
     * @param sound whether to play the dismantle sound
     */
    public static void unform(ServerLevel level, CellAssemblerLedger.Assembler assembler, boolean sound) {
        // Removing first makes a repeat call a no-op, so a chain of part breaks unforms and plays
        // the sound once.
        if (CellAssemblerLedger.get(level).remove(assembler.controller()) == null) {
            return;
        }
        // The loaded check is needed because getBlockEntity on an unloaded position would load the
        // chunk.
        if (level.isLoaded(assembler.controller())
                && level.getBlockEntity(assembler.controller()) instanceof CellAssemblerControllerBlockEntity controller) {
            controller.markUnformed(level);
        }
        if (sound) {
            // above(3) is the sound's position relative to the origin corner.
            level.playSound(null, assembler.origin().above(3), OukaSounds.VAULT_UNFORM, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    /** A part block at {@code pos} just broke -- dismantle the assembler it belonged to, if any. */
    public static void partRemoved(ServerLevel level, BlockPos pos) {
        CellAssemblerLedger.Assembler assembler = CellAssemblerLedger.get(level).at(pos);
        if (assembler != null) {
            unform(level, assembler, true);
        }
    }

}
