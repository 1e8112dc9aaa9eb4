/*
 * Holds the current wonder gun build and rebuilds it on each data reload. The listener's prepare
 * step parses every ouka JSON file under wonder/guns and wonder/ammo, and apply passes them to
 * install, which loads ammo through WonderLoader first and then guns against that ammo. A build
 * with no errors, or any build while no guns are loaded, replaces the gun, tracer, weight,
 * weapon-set, source and builtin maps and bumps generation. A build with errors over a loaded one
 * keeps all of these and replaces only the error list. Each published field is volatile and
 * swapped whole, and install is synchronized so two builds never interleave their writes.
 */
package com.ralvivio.v1.wonder.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.wonder.WonderBuiltins;
import com.ralvivio.v1.wonder.WonderTracers;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;

public final class WonderDefinitions {
    /**
     * Lists .json files under data/<namespace>/wonder/guns and maps each to an id made of the
     * namespace and the path without the extension.
     */
    public static final FileToIdConverter GUN_FILES = FileToIdConverter.json("wonder/guns");

    private static volatile Map<Identifier, GunDefinition> current = Map.of();
    private static volatile Map<Identifier, Integer> tracers = Map.of();
    private static volatile Map<Identifier, Float> weights = Map.of();
    private static volatile List<String> errors = List.of();
    /**
     * Starts empty; install rebuilds it from an empty map and the loaded ammo.
     */
    private static volatile WeaponSet weapons = WeaponSet.EMPTY;

    private WonderDefinitions() {
    }

    public static Map<Identifier, GunDefinition> guns() {
        return current;
    }

    /**
     * Returns null for an id that is not in the current build.
     */
    public static GunDefinition gun(Identifier id) {
        return current.get(id);
    }

    public static WeaponSet weapons() {
        return weapons;
    }

    /**
     * An id without an entry gets NO_TRACER (-1), which WonderTracers.isTracer treats as never a
     * tracer.
     */
    public static int tracerCountInterval(Identifier id) {
        return tracers.getOrDefault(id, WonderTracers.NO_TRACER);
    }

    /**
     * A gun missing from the weights gets 0 kg and so no speed penalty in WonderWeight.
     */
    public static float weight(Identifier id) {
        return weights.getOrDefault(id, 0.0F);
    }

    /**
     * Errors of the last attempted build, including one that was not installed.
     */
    public static List<String> errors() {
        return errors;
    }

    /**
     * Carries prepare's output to apply; readErrors holds the parse failures from both
     * directories.
     */
    private record Files(Map<Identifier, JsonElement> guns, Map<Identifier, JsonElement> ammo, List<String> readErrors) {
    }

    // The guns/ammo JSON behind `current`, from the last installed build.
    // Empty until the first build installs.
    private static volatile Map<Identifier, JsonElement> sourceGuns = Map.of();
    private static volatile Map<Identifier, JsonElement> sourceAmmo = Map.of();

    public static Map<Identifier, JsonElement> currentAmmoSource() {
        return sourceAmmo;
    }

    public static Map<Identifier, JsonElement> currentSource() {
        return sourceGuns;
    }

    // The builtin attachments of `current`; see WonderBuiltins.
    private static volatile Map<Identifier, Map<Socket, String>> builtins = Map.of();

    /**
     * Replaced only together with current, so it always reflects the gun JSON last installed.
     */
    public static Map<Identifier, Map<Socket, String>> builtins() {
        return builtins;
    }

    // Bumped on every installed build.
    private static volatile int generation;

    /**
     * Changes only when a build is installed, not when one is rejected, so a caller can compare it
     * with a value it saved earlier to notice a new build.
     */
    public static int generation() {
        return generation;
    }

    // Drops the files that read() kept as null because their JSON did not parse.
    static Map<Identifier, JsonElement> presentFiles(
            Map<Identifier, JsonElement> files) {
        // Null values must be removed before Map.copyOf, which throws on them; the returned map is
        // unmodifiable and does not keep the TreeMap's order.
        Map<Identifier, JsonElement> out = new TreeMap<>();
        for (var file : files.entrySet()) {
            if (file.getValue() != null) {
                out.put(file.getKey(), file.getValue());
            }
        }
        return Map.copyOf(out);
    }

    public static void init() {
        DataResourceLoader.get().registerReloadListener(
                OukaMod.id("wonder"),
                registries -> new SimpleReloadListener<Files>() {
                    @Override
                    protected Files prepare(PreparableReloadListener.SharedState state) {
                        List<String> readErrors = new ArrayList<>();
                        // Both directories share one error list, so gun and ammo read failures are
                        // reported together.
                        Map<Identifier, JsonElement> guns = read(GUN_FILES, "wonder/guns", state, readErrors);
                        Map<Identifier, JsonElement> ammo = read(
                                FileToIdConverter.json("wonder/ammo"),
                                "wonder/ammo",
                                state,
                                readErrors);
                        return new Files(guns, ammo, readErrors);
                    }

                    @Override
                    protected void apply(Files files, PreparableReloadListener.SharedState state) {
                        // Runs only after every file in both directories has been parsed.
                        install(files.guns(), files.ammo(), files.readErrors());
                    }
                });
    }

    // A build with errors replaces the running one only when nothing is
    // loaded yet; otherwise the previous guns stay and the errors are logged.
    static synchronized void install(
            Map<Identifier, JsonElement> guns,
            Map<Identifier, JsonElement> ammoFiles,
            List<String> readErrors) {
        // Ammo is loaded first because the gun load takes its ammo map; the ammo result's errors
        // are passed on into the gun load.
        WonderLoader.AmmoResult ammoResult = WonderLoader.loadAmmo(ammoFiles, readErrors);
        WonderLoader.Result result = WonderLoader.load(guns, ammoResult.ammo(), ammoResult.errors());
        // Set even when the build is rejected below, so errors() describes the latest attempt.
        errors = result.errors();

        // e.g. at first startup current is empty, so a build with errors is still installed rather
        // than leaving no guns; on a later reload the same errors keep the previous guns.
        if (result.clean() || current.isEmpty()) {
            current = result.guns();
            tracers = result.tracerIntervals();
            weapons = new WeaponSet(Map.of(), ammoResult.ammo());
            sourceGuns = presentFiles(guns);
            sourceAmmo = presentFiles(ammoFiles);
            // Builtin errors are appended to a copy of the load errors. They cannot block this
            // install, because the install was already decided above.
            List<String> withBuiltins = new ArrayList<>(errors);
            builtins = WonderBuiltins.load(sourceGuns, withBuiltins);
            errors = withBuiltins; // builtin problems ride the same reload report
            // Incremented inside the synchronized install, so concurrent installs cannot lose a
            // count.
            generation++;
            weights = result.weights();
        }

        // When a build was installed, builtin problems are part of errors by now and also send
        // this report to the error log.
        if (errors.isEmpty()) {
            OukaMod.LOGGER.info("OUKA Wonder: {} guns loaded", current.size());
        } else {
            // current.size() counts the guns actually in use, which after a rejected build are the
            // previous ones.
            OukaMod.LOGGER.error("OUKA Wonder: {} errors (keeping {} guns)", errors.size(), current.size());
            for (String error : errors) {
                OukaMod.LOGGER.error("OUKA Wonder: {}", error);
            }
        }
    }

    private static Map<Identifier, JsonElement> read(
            FileToIdConverter converter,
            String directory,
            PreparableReloadListener.SharedState state,
            List<String> errors) {
        Map<Identifier, JsonElement> files = new TreeMap<>();
        for (var entry : converter.listMatchingResources(state.resourceManager()).entrySet()) {
            Identifier fileId = converter.fileToId(entry.getKey());
            // A foreign file never reaches the error list, so it cannot make a build unclean.
            if (!"ouka".equals(fileId.getNamespace())) {
                // Only the ouka namespace defines these; others are skipped with a warning.
                OukaMod.LOGGER.warn(
                        "OUKA Wonder: ignored data/{}/{}/{}.json (only the {} namespace defines it)",
                        fileId.getNamespace(),
                        directory,
                        fileId.getPath(),
                        "ouka");
                continue;
            }
            try (Reader reader = entry.getValue().openAsReader()) {
                files.put(fileId, JsonParser.parseReader(reader));
            } catch (Exception exception) {
                // Unlike the attachment reader, this message leaves out the exception's own text.
                errors.add("data/" + fileId.getNamespace() + "/" + directory + "/" + fileId.getPath()
                        + ".json: not readable as JSON");
                // The null entry stays in the map passed to install; presentFiles drops it before
                // the source maps are published.
                files.put(fileId, null);
            }
        }
        return files;
    }

}
