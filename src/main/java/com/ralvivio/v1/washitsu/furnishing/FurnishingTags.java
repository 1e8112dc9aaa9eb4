package com.ralvivio.v1.washitsu.furnishing;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Block and item tags used by the washitsu furnishings. */
public final class FurnishingTags {

    private FurnishingTags() {}

    /** Blocks that count as a heat source. */
    public static final TagKey<Block> HEAT_SOURCES =
            TagKey.create(Registries.BLOCK, OukaMod.id("heat_sources"));

    /** Items the kendai accepts as books. */
    public static final TagKey<Item> KENDAI_BOOKS =
            TagKey.create(Registries.ITEM, OukaMod.id("kendai_books"));
}
