/*
 * Binds VaultIoBusBlockEntity to GeckoLib's defaulted block model, which derives its asset paths
 * from the vault_io_bus identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.iobus.VaultIoBusBlockEntity;

public final class VaultIoBusModel extends DefaultedBlockGeoModel<VaultIoBusBlockEntity> {
    public VaultIoBusModel() {
        super(OukaMod.id("vault_io_bus"));
    }
}
