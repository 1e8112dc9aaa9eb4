/** Stand-in for Minecraft's Items (not the real class): the stock items the mod names, registered in ITEM. */
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Stock items under minecraft:NAME. */
public final class Items {
    /**
     * AIR is a plain Item here, while Minecraft registers it from the air block as an item class
     * of its own.
     */
    public static final Item AIR = register("air", new Item.Properties());
    /**
     * The buckets are plain Items here, so they neither place nor pick up fluids; in Minecraft the
     * filled buckets also leave an empty bucket after crafting.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().stacksTo(1));
    /**
     * Sand, cobblestone, gravel, clay, barrier, bricks and the three ices are plain Items here
     * rather than block items as in Minecraft, so using them places nothing.
     */
    public static final Item SAND = register("sand", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item GRAVEL = register("gravel", new Item.Properties());
    public static final Item CLAY = register("clay", new Item.Properties());
    public static final Item BARRIER = register("barrier", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    /**
     * Name tags stack to 64 in Minecraft.
     */
    public static final Item NAME_TAG = register("name_tag", new Item.Properties().stacksTo(1));
    /**
     * Only durability is set, so these lack the tool and attack data the real sword and pickaxe
     * carry.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item.Properties().durability(64));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item BRICKS = register("bricks", new Item.Properties());
    /**
     * Bread gets no food component here, unlike Minecraft's bread, so it cannot be eaten.
     */
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item BLUE_ICE = register("blue_ice", new Item.Properties());
    public static final Item ICE = register("ice", new Item.Properties());
    public static final Item PACKED_ICE = register("packed_ice", new Item.Properties());
    public static final Item CHEST = register("chest", new Item.Properties(),
            p -> new BlockItem(Blocks.CHEST, p.useBlockDescriptionPrefix()));
    public static final Item OAK_LOG = registerBlock("oak_log", Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = registerBlock("oak_planks", Blocks.OAK_PLANKS);
    public static final Item GLASS = registerBlock("glass", Blocks.GLASS);
    public static final Item WHITE_WOOL = registerBlock("white_wool", Blocks.WHITE_WOOL);
    public static final Item CRYING_OBSIDIAN = registerBlock("crying_obsidian", Blocks.CRYING_OBSIDIAN);
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item RAW_GOLD = register("raw_gold", new Item.Properties());
    public static final Item RAW_COPPER = register("raw_copper", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties().fireResistant());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
    public static final Item BLAZE_ROD = register("blaze_rod", new Item.Properties());
    public static final Item LEATHER = register("leather", new Item.Properties());
    public static final Item END_CRYSTAL = register("end_crystal", new Item.Properties());

    private Items() {
    }

    private static Item registerBlock(String name, Block block) {
        return register(name, new Item.Properties(), p -> new BlockItem(block, p.useBlockDescriptionPrefix()));
    }

    private static Item register(String name, Item.Properties properties) {
        return register(name, properties, Item::new);
    }

    private static Item register(String name, Item.Properties properties, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
