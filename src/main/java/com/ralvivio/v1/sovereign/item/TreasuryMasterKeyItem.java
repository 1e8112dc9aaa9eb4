package com.ralvivio.v1.sovereign.item;

import com.ralvivio.v1.common.item.MaterialItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * The treasury master key: the only item that opens a treasury door.
 */
public final class TreasuryMasterKeyItem extends MaterialItem {
    public static final Component HINT = Component.translatable("ouka.treasury.hint.key");

    public TreasuryMasterKeyItem(Item.Properties properties, Component... hints) {
        // Carries no behaviour of its own; the treasury door checks for this item itself.
        super(properties, hints);
    }
}
