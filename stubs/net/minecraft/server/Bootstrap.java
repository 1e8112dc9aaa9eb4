/** Stand-in for Minecraft's Bootstrap (not the real class): registers the game's stock content once, before mods. */
package net.minecraft.server;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads the holders of the stock fluids, blocks, items and entity types, whose entries register as they load. */
public final class Bootstrap {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bootstrap");
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    public static void bootStrap() {
        // Unlike Minecraft's, this does not itself freeze the built-in registries.
        if (!isBootstrapped) {
            isBootstrapped = true;
            LOGGER.debug("Stock entries {} {} {} {}", Fluids.EMPTY, Blocks.AIR, Items.AIR, EntityTypes.PLAYER);
        }
    }
}
