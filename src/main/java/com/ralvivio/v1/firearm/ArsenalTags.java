package com.ralvivio.v1.firearm;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Firearm block tag keys. */
public final class ArsenalTags {
    /** Blocks bullets pass through. */
    public static final TagKey<Block> BULLET_PASSABLE = TagKey.create(Registries.BLOCK,
        OukaMod.id("bullet_passable"));

    /** Blocks that stop bullets. */
    public static final TagKey<Block> BULLET_PROOF = TagKey.create(Registries.BLOCK,
        OukaMod.id("bullet_proof"));

    /**
     * Holds constants only and is never instantiated.
     */
    private ArsenalTags() {}
}
