/*
 * Loads two recipe tables from JSON data on each data reload and publishes them through volatile
 * static fields. Each of two reload listeners reads its folder in the prepare step, keeping only
 * the "ouka" namespace and recording unreadable files as null entries with an error line. The
 * apply step hands that map to installHe3 or installEcho. Those parse each entry with a codec in
 * sorted identifier order, collect failures, and replace the table and its error list with
 * immutable copies before logging a summary. Readers get whatever the last install left, and
 * errors() joins both error lists.
 */
package com.ralvivio.v1.industry.heavy.resonance;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.ralvivio.v1.OukaMod;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/**
 * Recipes the resonance machines read while they run.
 *
 * <p>They are plain JSON under {@code data/ouka/he3_refining/} and
 * {@code data/ouka/echo_excavation/}; files in other namespaces are ignored.
 *
 * <h2>A broken file never empties the table</h2>
 *
 * <p>A file that cannot be read or parsed is left out and reported, and the
 * rest load.
 */
public final class ResonanceRecipes {

	/** The installed tables; swapped as a whole, so a reader never sees half of two tables. */
	private static volatile List<He3Recipe> he3 = List.of();
	/**
	 * Null when no valid "default" echo file was parsed, so callers of echo() must handle its
	 * absence.
	 */
	private static volatile @Nullable EchoExcavation echo;
	/**
	 * Each install replaces only its own error list, so errors() reports the latest load of each
	 * table independently.
	 */
	private static volatile List<String> he3Errors = List.of();
	private static volatile List<String> echoErrors = List.of();

	private ResonanceRecipes() {}

	public static List<He3Recipe> he3() {
		return he3;
	}

	public static @Nullable EchoExcavation echo() {
		return echo;
	}

	/** One line per problem from the last load of both tables. */
	public static List<String> errors() {
		List<String> all = new ArrayList<>(he3Errors);
		all.addAll(echoErrors);
		return List.copyOf(all);
	}

	/** Whether an item is in an item tag; false for an unknown item. */
	public static boolean inTag(Identifier item, Identifier tag) {
		// The registry lookup yields an Optional holder, so an unknown id maps to empty and then
		// to false instead of failing.
		return BuiltInRegistries.ITEM.get(item)
				.map(holder -> holder.is(TagKey.create(Registries.ITEM, tag)))
				.orElse(false);
	}

	/** Installs a whole he3_refining table, isolating each bad file. */
	public static synchronized void installHe3(Map<Identifier, JsonElement> files, List<String> readErrors) {
		List<String> problems = new ArrayList<>(readErrors);
		List<He3Recipe> table = new ArrayList<>();
		// Copying into a TreeMap sorts by identifier, so table order and error order are the same
		// on every load whatever map the caller passes.
		for (Map.Entry<Identifier, JsonElement> entry : new TreeMap<>(files).entrySet()) {
			String where = entry.getKey().getNamespace() + ":" + entry.getKey().getPath();
			// A null value marks a file that read() could not parse; its error is already in
			// readErrors, so it is skipped without a second message.
			if (entry.getValue() == null) {
				continue;
			}
			DataResult<He3Recipe> parsed = He3Recipe.CODEC.parse(JsonOps.INSTANCE, entry.getValue());
			if (parsed.isError()) {
				// For example, a file ouka:foo that fails the codec adds "ouka:foo: " plus the
				// codec message, and the remaining files still load.
				problems.add(where + ": " + parsed.error().map(error -> error.message()).orElse("bad recipe"));
				continue;
			}
			table.add(parsed.result().orElseThrow());
		}
		he3 = List.copyOf(table);
		he3Errors = List.copyOf(problems);
		report("he3_refining", table.size(), problems);
	}

	/** Installs the echo excavation table; only the file named "default" is used. */
	public static synchronized void installEcho(Map<Identifier, JsonElement> files, List<String> readErrors) {
		List<String> problems = new ArrayList<>(readErrors);
		EchoExcavation table = null;
		for (Map.Entry<Identifier, JsonElement> entry : new TreeMap<>(files).entrySet()) {
			String where = entry.getKey().getNamespace() + ":" + entry.getKey().getPath();
			// Any other path is ignored without an error line.
			if (entry.getValue() == null || !"default".equals(entry.getKey().getPath())) {
				continue;
			}
			DataResult<EchoExcavation> parsed = EchoExcavation.CODEC.parse(JsonOps.INSTANCE, entry.getValue());
			if (parsed.isError()) {
				problems.add(where + ": " + parsed.error().map(error -> error.message()).orElse("bad table"));
				continue;
			}
			// If several entries have the path "default", the last one in sorted order wins.
			table = parsed.result().orElseThrow();
		}
		// With no valid default file this becomes null, replacing any earlier table, and the
		// reported count is 0.
		echo = table;
		echoErrors = List.copyOf(problems);
		report("echo_excavation", table == null ? 0 : 1, problems);
	}

	private static void report(String name, int count, List<String> problems) {
		if (problems.isEmpty()) {
			OukaMod.LOGGER.info("OUKA resonance {}: {} loaded", name, count);
		} else {
			// Here the count is of problems, not of loaded entries; the loaded count is logged
			// only when there were no problems.
			OukaMod.LOGGER.error("OUKA resonance {}: {} problems (the valid ones are kept)", name, problems.size());
			for (String problem : problems) {
				OukaMod.LOGGER.error("OUKA resonance {}: {}", name, problem);
			}
		}
	}

	public static void init() {
		DataResourceLoader.get().registerReloadListener(OukaMod.id("resonance_he3_refining"),
				registries -> new SimpleReloadListener<Files>() {

					@Override
					protected Files prepare(PreparableReloadListener.SharedState state) {
						// A fresh error list is made for each reload and carried to apply inside
						// Files.
						List<String> readErrors = new ArrayList<>();
						return new Files(read(FileToIdConverter.json("he3_refining"), state, readErrors), readErrors);
					}

					@Override
					protected void apply(Files files, PreparableReloadListener.SharedState state) {
						installHe3(files.files(), files.readErrors());
					}
				});
		DataResourceLoader.get().registerReloadListener(OukaMod.id("resonance_echo_excavation"),
				registries -> new SimpleReloadListener<Files>() {

					@Override
					protected Files prepare(PreparableReloadListener.SharedState state) {
						List<String> readErrors = new ArrayList<>();
						return new Files(read(FileToIdConverter.json("echo_excavation"), state, readErrors), readErrors);
					}

					@Override
					protected void apply(Files files, PreparableReloadListener.SharedState state) {
						installEcho(files.files(), files.readErrors());
					}
				});
	}

	private record Files(Map<Identifier, JsonElement> files, List<String> readErrors) {}

	private static Map<Identifier, JsonElement> read(
			FileToIdConverter converter, PreparableReloadListener.SharedState state, List<String> errors) {
		Map<Identifier, JsonElement> files = new TreeMap<>();
		for (Map.Entry<Identifier, Resource> entry : converter.listMatchingResources(state.resourceManager()).entrySet()) {
			// The converter strips the folder prefix and the ".json" suffix, so
			// data/ouka/he3_refining/foo.json becomes ouka:foo.
			Identifier fileId = converter.fileToId(entry.getKey());
			if (!"ouka".equals(fileId.getNamespace())) {
				continue;
			}
			try (Reader reader = entry.getValue().openAsReader()) {
				files.put(fileId, JsonParser.parseReader(reader));
			} catch (Exception exception) {
				errors.add(fileId + ": not readable as JSON");
				files.put(fileId, null);
			}
		}
		return files;
	}
}
