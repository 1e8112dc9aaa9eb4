package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.common.net.VaultEntriesPayload;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;

/** Accumulates VaultEntriesPayload frames into an ordered variant->count map (CLIENT). */
public final class VaultEntryList {

    private final Map<ItemVariant, Long> entries = new LinkedHashMap<>();
    private int version;

    /** Applies one frame, clearing first on reset. An empty part still bumps version. */
    public void accept(boolean reset, List<VaultEntriesPayload.Entry> part) {
        if (reset) {
            entries.clear();
        }
        for (VaultEntriesPayload.Entry e : part) {
            // A zero or negative count means the variant left the vault, so it is dropped rather
            // than kept at zero.
            if (e.count() <= 0L) {
                entries.remove(e.variant());
            } else {
                entries.put(e.variant(), e.count());
            }
        }
        // Counts frames, not entries; an int wrap only matters if a reader compares for ordering
        // instead of equality.
        version++;
    }

    public Map<ItemVariant, Long> view() {
        // Read-only but live: later frames show through this view without a new call.
        return Collections.unmodifiableMap(entries);
    }

    public int version() {
        return version;
    }
}
