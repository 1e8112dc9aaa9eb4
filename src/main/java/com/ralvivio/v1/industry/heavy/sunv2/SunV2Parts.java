package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Where the shell's blocks meet the things that reason about blocks: the matcher and the ledger. */
public final class SunV2Parts {

    private SunV2Parts() {}

    /** The vocabulary answer for a block, from the block itself. */
    public static SunV2Geometry.Part kindOf(BlockState state) {
        // Part blocks are checked before the controller, so a block implementing both counts as
        // its part.
        if (state.getBlock() instanceof SunV2Part part) {
            return part.part();
        }
        if (state.getBlock() instanceof SunV2ControllerBlock) {
            return SunV2Geometry.Part.CONTROLLER;
        }
        return state.isAir() ? SunV2Geometry.Part.AIR : SunV2Geometry.Part.OTHER;
    }

    /**
     * The matcher's view of the level, asking the ledger about every shell cell. Unloaded cells read as
     * other blocks.
     *
     * <p>With `own` given, a part counts as formed only if it is that reactor's; without it, a part counts as
     * formed if any reactor owns it.
     */
    public static SunV2Pattern.Probe probe(ServerLevel level, SunV2Ledger ledger, SunV2Ledger.@Nullable Reactor own) {
        return pos -> {
            // Unloaded cells count as foreign blocks, so a shell straddling unloaded chunks never
            // matches.
            if (!level.isLoaded(pos)) {
                return SunV2Pattern.Seen.OTHER;
            }
            SunV2Geometry.Part part = kindOf(level.getBlockState(pos));
            if (part == SunV2Geometry.Part.AIR) {
                return SunV2Pattern.Seen.AIR;
            }
            if (part == SunV2Geometry.Part.OTHER) {
                return SunV2Pattern.Seen.OTHER;
            }
            SunV2Ledger.Reactor claimed = ledger.at(pos);
            // Air and other blocks never count as formed; claimed parts are tested by record
            // equality against own.
            return new SunV2Pattern.Seen(part, own == null ? claimed != null : own.equals(claimed));
        };
    }

    /** Whether every chunk of the 16x16x16 box at origin is loaded. */
    public static boolean boxLoaded(ServerLevel level, BlockPos origin) {
        // Offset 15 on each axis spans the full 16-block box.
        return level.hasChunksAt(origin, origin.offset(15, 15, 15));
    }

    /** Removes the reactor from the ledger, tells its controller if loaded, and optionally plays a sound. */
    public static void unform(ServerLevel level, SunV2Ledger.Reactor reactor, boolean sound) {
        // Does nothing when the ledger had no such reactor, so repeated calls, such as several
        // parts breaking, unform and play the sound once.
        if (SunV2Ledger.get(level).remove(reactor.controller()) == null) {
            return;
        }
        if (level.isLoaded(reactor.controller())
                && level.getBlockEntity(reactor.controller()) instanceof SunV2ControllerBlockEntity controller) {
            controller.markUnformed(level);
        }
        if (sound) {
            // Sound plays three blocks above the origin corner.
            level.playSound(null, reactor.origin().above(3),
                    OukaSounds.VAULT_UNFORM, SoundSource.BLOCKS, 1f, 1f);
        }
    }

    /** Unforms whichever reactor owns the part at pos, if any. */
    public static void partRemoved(ServerLevel level, BlockPos pos) {
        SunV2Ledger.Reactor reactor = SunV2Ledger.get(level).at(pos);
        if (reactor != null) {
            unform(level, reactor, true);
        }
    }
}
