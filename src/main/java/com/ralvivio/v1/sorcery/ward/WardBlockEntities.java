/*
 * Registers the block entity type behind the sigil mark block, so a SigilMarkBlockEntity is built
 * for that block.
 */
package com.ralvivio.v1.sorcery.ward;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class WardBlockEntities {

    /**
     * The set names the only block allowed to carry this entity type.
     */
    public static final BlockEntityType<SigilMarkBlockEntity> SIGIL_MARK = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            OukaMod.id("sigil_mark"),
            new BlockEntityType<>(SigilMarkBlockEntity::new, Set.of(OukaBlocks.SIGIL_MARK)));

    private WardBlockEntities() {
    }

    /**
     * Calling this loads the class, and loading runs the SIGIL_MARK registration.
     */
    public static void init() {
        // Touch to force static init and register the block entity type.
    }
}
