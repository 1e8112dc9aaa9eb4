package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Single-entry batch. It loads like the others, through init.
 */
public final class HeavyBlockEntitiesB7 {

    private HeavyBlockEntitiesB7() {}

    /**
     * This type is valid only on the carbide forge block. The id must stay stable for saved
     * worlds.
     */
    public static final BlockEntityType<CarbideForgeBlockEntity> CARBIDE_FORGE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("carbide_forge"),
                    new BlockEntityType<>(CarbideForgeBlockEntity::new,
                            Set.of(OukaBlocks.CARBIDE_FORGE)));

    public static void init() {
    }
}
