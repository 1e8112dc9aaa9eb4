/** Stand-in for Minecraft's Biomes (not the real class): keys of the biomes the mod names, and one biome per dimension. */
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Biome keys.
 */
public final class Biomes {
    private static final ResourceKey<Registry<Biome>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome"));

    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> SOUL_SAND_VALLEY = key("soul_sand_valley");
    public static final ResourceKey<Biome> CRIMSON_FOREST = key("crimson_forest");
    public static final ResourceKey<Biome> WARPED_FOREST = key("warped_forest");
    public static final ResourceKey<Biome> BASALT_DELTAS = key("basalt_deltas");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private static final Holder<Biome> PLAINS_HOLDER = new Holder.Reference<>(PLAINS, new Biome(0.8F));
    private static final Holder<Biome> NETHER_HOLDER = new Holder.Reference<>(NETHER_WASTES, new Biome(2.0F));
    private static final Holder<Biome> END_HOLDER = new Holder.Reference<>(THE_END, new Biome(0.5F));

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(name));
    }

    /** The single biome a stand-in dimension has. */
    public static Holder<Biome> forDimension(ResourceKey<Level> dimension) {
        // Unlike the game, where a dimension holds many biomes, every position here gets one fixed
        // biome: the Nether gives nether_wastes, the End gives the_end and any other dimension
        // gives plains.
        if (dimension.equals(Level.NETHER)) {
            return NETHER_HOLDER;
        }
        if (dimension.equals(Level.END)) {
            return END_HOLDER;
        }
        return PLAINS_HOLDER;
    }
}
