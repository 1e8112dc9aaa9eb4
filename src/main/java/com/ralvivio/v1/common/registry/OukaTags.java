/*
 * Declares block tag keys under the mod namespace. Creating a key registers nothing; tag data
 * matching each key's id decides which blocks belong to it.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class OukaTags {

    /** 信标基座方块。 */
    public static final TagKey<Block> BEACON_BASE_BLOCKS =
            TagKey.create(Registries.BLOCK, OukaMod.id("beacon_base_blocks"));

    /** Halo 信标基座方块。 */
    public static final TagKey<Block> HALO_BEACON_BASE_BLOCKS =
            TagKey.create(Registries.BLOCK, OukaMod.id("halo_beacon_base_blocks"));

    /** 采矿机不处理的方块。 */
    public static final TagKey<Block> MINER_IMMUNE =
            TagKey.create(Registries.BLOCK, OukaMod.id("miner_immune"));

    /**
     * Not instantiable; the tag keys are plain constants.
     */
    private OukaTags() {}
}
