/** Stand-in for Minecraft's Items (not the real class): the stock items the mod names, registered in ITEM. */
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;

/** Stock items under minecraft:NAME. */
public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().stacksTo(1));
    public static final Item SAND = register("sand", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item GRAVEL = register("gravel", new Item.Properties());
    public static final Item CLAY = register("clay", new Item.Properties());
    public static final Item BARRIER = register("barrier", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item NAME_TAG = register("name_tag", new Item.Properties().stacksTo(1));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item.Properties().durability(64));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item BRICKS = register("bricks", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item BLUE_ICE = register("blue_ice", new Item.Properties());
    public static final Item ICE = register("ice", new Item.Properties());
    public static final Item PACKED_ICE = register("packed_ice", new Item.Properties());
    public static final Item CHEST = register("chest", new Item.Properties(),
            p -> new BlockItem(Blocks.CHEST, p.useBlockDescriptionPrefix()));

    private Items() {
    }

    private static Item register(String name, Item.Properties properties) {
        return register(name, properties, Item::new);
    }

    private static Item register(String name, Item.Properties properties, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
