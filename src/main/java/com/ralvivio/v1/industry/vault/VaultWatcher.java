package com.ralvivio.v1.industry.vault;

import net.minecraft.server.level.ServerPlayer;

/** A menu that is told when its vault changes, under its container id. */
public interface VaultWatcher {
    /**
     * The containerId tags each payload, so a client can ignore slices meant for a menu it no
     * longer has open.
     */
    int containerId();

    ServerPlayer player();
}
