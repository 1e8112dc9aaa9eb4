package com.ralvivio.v1.industry.silo;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/** The glue between silo part blocks and the live world. */
public final class SiloParts {

    private SiloParts() {}

    /** What a state is, for the fingerprint. */
    public static SiloPattern.Part kindOf(BlockState state) {
        if (state.getBlock() instanceof SiloPart part) return part.part();
        if (state.getBlock() instanceof SiloControllerBlock) return SiloPattern.Part.CONTROLLER;
        return state.isAir() ? SiloPattern.Part.AIR : SiloPattern.Part.OTHER;
    }

    /**
     * A probe over the real world. With {@code own} given, a part counts as claimed
     * only when the ledger assigns it to that silo; without, when any silo claims
     * it. Unloaded cells read {@link SiloPattern.Seen#OTHER}.
     */
    public static SiloPattern.Probe probe(ServerLevel level, SiloLedger ledger, SiloLedger.Silo own) {
        return pos -> {
            // An unloaded cell reads as OTHER, so a pattern check across an unloaded chunk fails
            // rather than loading it.
            if (!level.isLoaded(pos)) return SiloPattern.Seen.OTHER;
            SiloPattern.Part part = kindOf(level.getBlockState(pos));
            if (part == SiloPattern.Part.AIR) return SiloPattern.Seen.AIR;
            if (part == SiloPattern.Part.OTHER) return SiloPattern.Seen.OTHER;
            SiloLedger.Silo claimed = ledger.at(pos);
            // With own given, a part that another silo claims reports false, which matches()
            // rejects.
            return new SiloPattern.Seen(part, own == null ? claimed != null : own.equals(claimed));
        };
    }

    /**
     * Whether every chunk a silo's 7×7×7 box reaches is loaded. The box is centred,
     * so it spans {@code [-3, +3]} horizontally and {@code [0, 6]} vertically.
     */
    public static boolean boxLoaded(ServerLevel level, BlockPos bottomCentre) {
        return level.hasChunksAt(bottomCentre.offset(-3, 0, -3), bottomCentre.offset(3, 6, 3));
    }

    /** Drop a silo from the ledger, mark its controller and its data unformed, and optionally play a sound. */
    public static void unform(ServerLevel level, SiloLedger.Silo silo, boolean sound) {
        // Returns early when the silo was already removed, so a second call plays no sound and
        // changes no data.
        if (SiloLedger.get(level).remove(silo.controller()) == null) return;
        // isLoaded is checked first so this never loads a chunk just to get the block entity.
        if (level.isLoaded(silo.controller())
                && level.getBlockEntity(silo.controller()) instanceof SiloControllerBlockEntity controller) {
            controller.markUnformed(level);
        }
        SiloData.get(level.getServer(), silo.id()).setFormed(false);
        if (sound) {
            level.playSound(null, silo.bottomCentre().above(3), OukaSounds.VAULT_UNFORM,
                    SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    /**
     * A part was removed. If it was part of a formed silo, unform that silo.
     */
    public static void partRemoved(ServerLevel level, BlockPos pos) {
        SiloLedger.Silo silo = SiloLedger.get(level).at(pos);
        if (silo != null) unform(level, silo, true);
    }
}
