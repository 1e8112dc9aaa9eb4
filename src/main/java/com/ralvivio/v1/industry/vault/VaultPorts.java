package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.server.level.ServerLevel;

/** Registers item storage on vault port blocks. */
public final class VaultPorts {
    private VaultPorts() {
    }

    public static void init() {
        ItemStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, side) -> {
            // A null side means no face was given. Only a port face may expose storage, so none is
            // returned.
            if (!(level instanceof ServerLevel server) || side == null) return null;
            // Resolve the vault through the ledger; only a port cell of a formed vault, on a port side, exposes
            // the vault's storage.
            VaultLedger.Vault vault = VaultLedger.get(server).at(pos);
            if (vault == null) return null;
            int index = vault.indexOf(pos);
            // isPort checks both the cell and the face. A port cell queried from a non-port side
            // exposes nothing.
            if (index < 0 || !VaultGeometry.isPort(index, side)) return null;
            return VaultStorages.of(server.getServer(), vault.id()).storage();
        }, OukaBlocks.VAULT_PORT);
    }
}
