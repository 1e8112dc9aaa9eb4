package com.ralvivio.v1.industry.heavy.cellassembler;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.smes.SmesTier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

import org.jspecify.annotations.Nullable;

/**
 * The loaded cell assembly recipes.
 *
 * <p>Read from {@code data/ouka/cell_assembly/*.json}, one file per tier.
 * A file that is broken is reported and skipped; the valid recipes from the
 * other files are kept.
 */
public final class CellAssemblyRecipes {
    /**
     * Each table is replaced whole on reload, never changed in place, so readers on other threads
     * see either the old set or the new set.
     */
    private static volatile Map<SmesTier, CellAssemblyRecipe> current = Map.of();
    private static volatile Set<Identifier> ingredients = Set.of();
    private static volatile List<String> errors = List.of();

    private CellAssemblyRecipes() {
    }

    public static @Nullable CellAssemblyRecipe recipe(SmesTier tier) {
        return current.get(tier);
    }

    /** Whether this item is used by any recipe, so that nothing else gets into the buffer. */
    public static boolean accepts(Identifier item) {
        // Covers every loaded tier, so an item used only by another tier's recipe still enters the
        // buffer.
        return ingredients.contains(item);
    }

    /** Every item that appears as an ingredient in any loaded recipe. */
    public static List<Identifier> ingredientItems() {
        return List.copyOf(ingredients);
    }

    /** What could not be read or assembled the last time we looked: one line each, for the log. */
    public static List<String> errors() {
        return errors;
    }

    public static int size() {
        return current.size();
    }

    /**
     * Builds the table out of the files that were read.
     *
     * <p>{@code files} maps each file id (path without extension) to its JSON,
     * or to {@code null} where the file could not be read. Files whose name is
     * not a tier, that fail to parse, or whose tier does not match their name
     * are reported and left out.
     */
    public static synchronized void install(Map<Identifier, JsonElement> files, List<String> readErrors) {
        var problems = new ArrayList<String>(readErrors);
        var table = new EnumMap<SmesTier, CellAssemblyRecipe>(SmesTier.class);
        var items = new HashSet<Identifier>();

        // Going through the files in id order makes the problem list come out the same on every
        // reload.
        for (var entry : new TreeMap<>(files).entrySet()) {
            var file = entry.getKey();
            var where = file.getNamespace() + ":" + file.getPath();
            var named = tierNamed(file.getPath());
            // A file with a wrong name is reported even when it could not be read.
            if (named == null) {
                problems.add(where + ": the file name is not a SMES tier"
                        + " (use lite, standard, ..., mythos)");
                continue;
            }
            // An unreadable file already has its error from read, so it is skipped without a
            // second message.
            if (entry.getValue() == null) continue;

            CellAssemblyRecipe recipe;
            try {
                var parsed = CellAssemblyRecipe.CODEC.parse(JsonOps.INSTANCE, entry.getValue());
                if (parsed.isError()) {
                    problems.add(where + ": " + parsed.error().map(e -> e.message()).orElse("bad recipe"));
                    continue;
                }
                recipe = parsed.result().orElseThrow();
            } catch (RuntimeException e) {
                problems.add(where + ": " + e.getMessage());
                continue;
            }
            // The file's name decides the tier, and the tier inside must agree; with the example,
            // mythos.json must say "mythos".
            if (recipe.tier() != named) {
                problems.add(where + ": the tier in the file is " + recipe.tier() + ", not " + named);
                continue;
            }
            table.put(named, recipe);
            for (var ingredient : recipe.ingredients()) items.add(ingredient.item());
        }

        // The three tables are published one after another, so a reader may briefly see the new
        // recipes with the old ingredient set.
        current = Map.copyOf(table);
        ingredients = Set.copyOf(items);
        errors = List.copyOf(problems);

        if (problems.isEmpty()) {
            OukaMod.LOGGER.info("OUKA cell assembler: {} recipes loaded", table.size());
        } else {
            OukaMod.LOGGER.error("OUKA cell assembler: {} problems (the valid recipes are kept)", problems.size());
            for (var problem : problems) OukaMod.LOGGER.error("OUKA cell assembler: {}", problem);
        }
    }

    static @Nullable SmesTier tierNamed(String name) {
        for (var tier : SmesTier.values()) {
            if (tier.name().toLowerCase(Locale.ROOT).equals(name)) return tier;
        }
        return null;
    }

    /** Registers the reload listener that rebuilds the table on each data reload. */
    public static void init() {
        DataResourceLoader.get().registerReloadListener(
                OukaMod.id("cell_assembly"),
                registries -> new SimpleReloadListener<Files>() {
                    @Override
                    protected Files prepare(PreparableReloadListener.SharedState store) {
                        var errors = new ArrayList<String>();
                        var files = read(FileToIdConverter.json("cell_assembly"), store, errors);
                        return new Files(files, errors);
                    }

                    @Override
                    protected void apply(Files files, PreparableReloadListener.SharedState store) {
                        // Applies the files on the main thread, where the tables are swapped in.
                        install(files.files(), files.readErrors());
                    }
                }
        );
    }

    private record Files(Map<Identifier, JsonElement> files, List<String> readErrors) {
    }

    /**
     * Reads {@code cell_assembly}'s files out of the data packs.
     *
     * <p>Only the {@code ouka} namespace is read, so packs in other
     * namespaces cannot change the machine's recipes.
     *
     * <p>Where a file is unreadable, {@code null} is stored for it so that
     * {@code install} still sees the file.
     */
    private static Map<Identifier, JsonElement> read(FileToIdConverter converter,
                                                     PreparableReloadListener.SharedState store,
                                                     List<String> errors) {
        var files = new TreeMap<Identifier, JsonElement>();
        var found = converter.listMatchingResources(store.resourceManager());
        for (var wasFound : found.entrySet()) {
            var file = converter.fileToId(wasFound.getKey());
            // Ids outside ouka are dropped here, before they are parsed.
            if (!"ouka".equals(file.getNamespace())) continue;
            try (var reader = wasFound.getValue().openAsReader()) {
                files.put(file, JsonParser.parseReader(reader));
            } catch (Exception e) {
                errors.add("data/ouka/cell_assembly/" + file.getPath() + ".json: not readable as JSON");
                // A null entry keeps the file visible to install, so its name is still checked.
                files.put(file, null);
            }
        }
        return files;
    }
}
