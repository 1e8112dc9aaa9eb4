/** Stand-in for Fabric's shared ("c" namespace) item tags (not the real class). */
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Stand-in for Fabric's shared ("c" namespace) item tags (not the real class). */
public final class ConventionalItemTags {
    public static final TagKey<Item> DUSTS = tag("dusts");
    public static final TagKey<Item> DYES = tag("dyes");
    public static final TagKey<Item> GEMS = tag("gems");
    public static final TagKey<Item> INGOTS = tag("ingots");
    public static final TagKey<Item> NUGGETS = tag("nuggets");
    public static final TagKey<Item> RAW_MATERIALS = tag("raw_materials");

    private ConventionalItemTags() {
    }

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }
}
