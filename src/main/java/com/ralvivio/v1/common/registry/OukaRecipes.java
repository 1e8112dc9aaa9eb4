/*
 * Registers six custom recipe types with their serializers, plus a recipe book category for five
 * of them, all under the mod namespace when the class initializes. The type, serializer and
 * category for one kind share the same id path. Because they live in different registries, the
 * shared path does not clash.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.assembly.AssemblyNgRecipe;
import com.ralvivio.v1.industry.assembly.AssemblyRecipe;
import com.ralvivio.v1.industry.bioreactor.CulturingRecipe;
import com.ralvivio.v1.industry.centrifuge.CentrifugeRecipe;
import com.ralvivio.v1.industry.crusher.CrushingRecipe;
import com.ralvivio.v1.industry.quarry.QuarryVeinRecipe;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * 注册模组的配方类型、序列化器与配方书分类。
 *
 * <p>Codec 序列化由各配方类的 {@code SERIALIZER} 自持，这里只负责注册。
 */
public final class OukaRecipes {

    /**
     * The type is created by registerType, and the serializer and category below reuse the path
     * crushing in their own registries.
     */
    public static final RecipeType<CrushingRecipe> CRUSHING = registerType("crushing");
    /**
     * Registry.register returns the value it registered, so this field and
     * CrushingRecipe.SERIALIZER are the same instance.
     */
    public static final RecipeSerializer<CrushingRecipe> CRUSHING_SERIALIZER = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            OukaMod.id("crushing"),
            CrushingRecipe.SERIALIZER);
    /**
     * Each kind gets its own new RecipeBookCategory instance; the category has no data of its own,
     * and its registry entry is what identifies it.
     */
    public static final RecipeBookCategory CRUSHING_CATEGORY = Registry.register(
            BuiltInRegistries.RECIPE_BOOK_CATEGORY,
            OukaMod.id("crushing"),
            new RecipeBookCategory());

    /**
     * Same pattern as crushing, with the shared path centrifuging.
     */
    public static final RecipeType<CentrifugeRecipe> CENTRIFUGING = registerType("centrifuging");
    public static final RecipeSerializer<CentrifugeRecipe> CENTRIFUGING_SERIALIZER = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            OukaMod.id("centrifuging"),
            CentrifugeRecipe.SERIALIZER);
    public static final RecipeBookCategory CENTRIFUGING_CATEGORY = Registry.register(
            BuiltInRegistries.RECIPE_BOOK_CATEGORY,
            OukaMod.id("centrifuging"),
            new RecipeBookCategory());

    /**
     * Same pattern, with the shared path assembly.
     */
    public static final RecipeType<AssemblyRecipe> ASSEMBLY = registerType("assembly");
    public static final RecipeSerializer<AssemblyRecipe> ASSEMBLY_SERIALIZER = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            OukaMod.id("assembly"),
            AssemblyRecipe.SERIALIZER);
    public static final RecipeBookCategory ASSEMBLY_CATEGORY = Registry.register(
            BuiltInRegistries.RECIPE_BOOK_CATEGORY,
            OukaMod.id("assembly"),
            new RecipeBookCategory());

    /** assembly_ng 配方类型（无配方书分类）。 */
    public static final RecipeType<AssemblyNgRecipe> ASSEMBLY_NG = registerType("assembly_ng");
    /**
     * Registered right after its type, under the same path assembly_ng.
     */
    public static final RecipeSerializer<AssemblyNgRecipe> ASSEMBLY_NG_SERIALIZER = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            OukaMod.id("assembly_ng"),
            AssemblyNgRecipe.SERIALIZER);

    /**
     * Same type, serializer and category triple, under quarry_vein.
     */
    public static final RecipeType<QuarryVeinRecipe> QUARRY_VEIN = registerType("quarry_vein");
    public static final RecipeSerializer<QuarryVeinRecipe> QUARRY_VEIN_SERIALIZER = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            OukaMod.id("quarry_vein"),
            QuarryVeinRecipe.SERIALIZER);
    public static final RecipeBookCategory QUARRY_VEIN_CATEGORY = Registry.register(
            BuiltInRegistries.RECIPE_BOOK_CATEGORY,
            OukaMod.id("quarry_vein"),
            new RecipeBookCategory());

    /**
     * The last triple, under culturing.
     */
    public static final RecipeType<CulturingRecipe> CULTURING = registerType("culturing");
    public static final RecipeSerializer<CulturingRecipe> CULTURING_SERIALIZER = Registry.register(
            BuiltInRegistries.RECIPE_SERIALIZER,
            OukaMod.id("culturing"),
            CulturingRecipe.SERIALIZER);
    public static final RecipeBookCategory CULTURING_CATEGORY = Registry.register(
            BuiltInRegistries.RECIPE_BOOK_CATEGORY,
            OukaMod.id("culturing"),
            new RecipeBookCategory());

    private OukaRecipes() { }

    /**
     * 在 RECIPE_TYPE 注册表中注册一个 {@link RecipeType}，用匿名子类重写
     * {@code toString} 输出其 id。
     */
    private static <T extends Recipe<?>> RecipeType<T> registerType(String path) {
        // The anonymous class below captures the id, so each type's toString prints it in
        // namespace:path form, for example with crushing as the path.
        Identifier id = OukaMod.id(path);
        // RecipeType has no abstract methods, so an empty anonymous class is enough to make a
        // distinct instance, and Registry.register returns it typed as RecipeType<T>.
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, new RecipeType<T>() {
            @Override
            public String toString() {
                return id.toString();
            }
        });
    }

    /**
     * Calling it more than once is harmless, since static initialization runs only once.
     */
    public static void init() {
        // 触发类加载，完成静态字段注册。
    }
}
