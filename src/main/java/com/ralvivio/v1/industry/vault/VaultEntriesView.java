package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.common.net.VaultEntriesPayload;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;

/** Client-side view of a vault's entries, fed by entry payloads. */
public interface VaultEntriesView {
    /**
     * The menu's container id, so payloads for a stale or different menu can be told apart.
     */
    int containerId();

    /**
     * Applies one entries frame; reset clears what was received before, and a non-positive count
     * in the part removes that variant.
     */
    void acceptEntries(boolean reset, List<VaultEntriesPayload.Entry> part);

    Map<ItemVariant, Long> entries();

    /**
     * Bumped on every accepted frame, even an empty one, so a screen can redraw when it sees the
     * value change.
     */
    int entriesVersion();
}
