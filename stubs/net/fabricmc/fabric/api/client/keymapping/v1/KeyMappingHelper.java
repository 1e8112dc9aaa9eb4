/** Stand-in for Fabric's key mapping helper (not the real class): keeps the mod's key mappings in order. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;

/** Stand-in for Fabric's key mapping helper (not the real class): keeps the mod's key mappings in order. */
public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Registers the mapping and returns it. */
    public static synchronized KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (MAPPINGS.contains(mapping)) {
            throw new IllegalArgumentException("key mapping registered twice");
        }
        MAPPINGS.add(mapping);
        return mapping;
    }

    /** Every registered mapping, in order. */
    public static synchronized List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(new ArrayList<>(MAPPINGS));
    }
}
