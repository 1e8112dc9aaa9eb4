/*
 * Renders VaultControllerBlockEntity through GeckoLib's defaulted block model, which derives asset
 * paths from the vault_crystals identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.vault.VaultControllerBlockEntity;

public final class VaultCrystalsModel extends DefaultedBlockGeoModel<VaultControllerBlockEntity> {
    public VaultCrystalsModel() {
        super(OukaMod.id("vault_crystals"));
    }
}
