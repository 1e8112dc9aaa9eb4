/**
 * Stand-in for Fabric's flammable block registry (not the real class): how fast each block catches fire (spread)
 * and burns away, as registered.
 */
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Fabric's flammable block registry (not the real class): how fast each block catches fire (spread)
 * and burns away, as registered.
 */
public final class FlammableBlockRegistry {
    private static final FlammableBlockRegistry DEFAULT = new FlammableBlockRegistry();

    private final Map<Block, Entry> entries = new HashMap<>();

    private FlammableBlockRegistry() {
    }

    /** The registry used by ordinary fire. */
    public static FlammableBlockRegistry getDefaultInstance() {
        return DEFAULT;
    }

    /** Sets how the block burns. */
    public synchronized void add(Block block, int burn, int spread) {
        entries.put(block, new Entry(burn, spread));
    }

    /** How the block burns, or null when it is not flammable. */
    public synchronized Entry get(Block block) {
        return entries.get(block);
    }

    /** Burn and spread chances of one block. */
    public record Entry(int burnChance, int spreadChance) {
    }
}
