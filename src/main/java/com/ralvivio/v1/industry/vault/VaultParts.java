package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * World-side helpers for {@link VaultPattern}: classifies live blocks, builds the probe a check looks through,
 * and unforms vaults.
 */
public final class VaultParts {
    private VaultParts() {
    }

    /**
     * What a block is to the vault pattern: a vault part, the controller, air, or anything else.
     */
    public static VaultPattern.Part kindOf(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof VaultPart part) return part.part();
        if (block instanceof VaultControllerBlock) return VaultPattern.Part.CONTROLLER;
        return state.isAir() ? VaultPattern.Part.AIR : VaultPattern.Part.OTHER;
    }

    /**
     * The probe a diagnosis and a validity check look up through. Unloaded cells read as {@code OTHER}. For a vault
     * part, {@code formed} says whether the ledger has it claimed: by any vault when {@code exempt} is {@code null},
     * otherwise by {@code exempt} itself.
     *
     * @param exempt the vault being re-validated; {@code null} when forming a new one
     */
    public static VaultPattern.Probe probe(ServerLevel level, VaultLedger ledger, VaultLedger.Vault exempt) {
        return pos -> {
            // An unloaded cell reads as OTHER so that a check never loads a chunk and an unloaded
            // box never passes.
            if (!level.isLoaded(pos)) return VaultPattern.Seen.OTHER;
            VaultPattern.Part kind = kindOf(level.getBlockState(pos));
            if (kind == VaultPattern.Part.AIR || kind == VaultPattern.Part.OTHER) {
                return kind == VaultPattern.Part.AIR ? VaultPattern.Seen.AIR : VaultPattern.Seen.OTHER;
            }
            VaultLedger.Vault owner = ledger.at(pos);
            // With no exempt vault, a part claimed by any vault counts as formed, which fails an
            // unformed check. During re-validation, only this vault's own claims count as formed.
            return new VaultPattern.Seen(kind, exempt == null ? owner != null : exempt.equals(owner));
        };
    }

    /**
     * Whether every chunk the 5×7×5 box touches is loaded.
     */
    public static boolean boxLoaded(ServerLevel level, BlockPos bottomCentre) {
        // The box spans dx and dz from -2 to 2 and dy from 0 to 6 around the bottom centre.
        return level.hasChunksAt(bottomCentre.offset(-2, 0, -2),
                bottomCentre.offset(2, 6, 2));
    }

    /**
     * Forget a formation and tell its controller it is no longer a vault. Does nothing if the ledger no longer
     * holds it. {@code withEffect} plays the unform sound.
     */
    public static void unform(ServerLevel level, VaultLedger.Vault vault, boolean withEffect) {
        // The ledger entry is removed first, so a second call for the same vault finds nothing and
        // returns before any sound or controller update.
        if (VaultLedger.get(level).remove(vault.controller()) == null) return;
        // The loaded check comes first, so a controller in an unloaded chunk is never fetched. It
        // stays marked formed until something else updates it.
        if (level.isLoaded(vault.controller())
                && level.getBlockEntity(vault.controller()) instanceof VaultControllerBlockEntity controller) {
            controller.markUnformed(level);
        }
        if (withEffect) {
            // The sound plays at the middle of the 7-high box, three blocks up from the bottom
            // centre.
            level.playSound(null, vault.bottomCentre().above(3), OukaSounds.VAULT_UNFORM, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    /**
     * A structural block was just broken at {@code pos}. Unform the claimed vault if {@code pos} was part of it.
     */
    public static void partRemoved(ServerLevel level, BlockPos pos) {
        // Only a claimed cell finds a vault. Breaking an unclaimed part of an unformed box does
        // nothing.
        VaultLedger.Vault vault = VaultLedger.get(level).at(pos);
        if (vault != null) {
            unform(level, vault, true);
        }
    }
}
