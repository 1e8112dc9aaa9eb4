package com.ralvivio.v1.sorcery.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;

/**
 * Loads the sorcery data files on every data reload and holds the live set, the published
 * file texts and the report of the last reload.
 */
public final class SorceryData {

    /**
     * The published file texts, keyed by path, with the generation they belong to.
     *
     * @param generation the reload count when this source was published
     * @param files      the JSON text of each file, keyed by its path; copied and unmodifiable
     */
    public record Source(int generation, Map<String, String> files) {
        /** Before any reload. */
        public static final Source NONE = new Source(0, Map.of());

        /**
         * Copying into a LinkedHashMap keeps the given map's order, which is sorted by path when
         * it comes from read.
         */
        public Source {
            files = Collections.unmodifiableMap(new LinkedHashMap<>(files));
        }
    }

    /**
     * The prepared result: the parsed files ({@code null} where unreadable), their JSON text
     * by path, and the read errors.
     */
    private record Files(Map<Identifier, JsonElement> files,
                         Map<String, String> text,
                         List<String> readErrors) {
    }

    /**
     * Each field is volatile on its own, and install writes them one after another. A reader
     * taking two of them may see one from before an install and one from after.
     */
    private static volatile SorcerySet current = SorcerySet.DEFAULTS;
    private static volatile Source source = Source.NONE;
    private static volatile SorceryReport report = SorceryReport.NONE;
    private static volatile int generation = 0;
    /**
     * Set when a server stops, so the next reload does not treat the set left from that server
     * as a previous one.
     */
    private static boolean fromStoppedServer = false;

    private SorceryData() {
    }

    public static void init() {
        // prepare only reads and parses. Every shared field changes in apply, through install.
        DataResourceLoader.get().registerReloadListener(OukaMod.id("sorcery"),
                registries -> new SimpleReloadListener<Files>() {
                    @Override
                    protected Files prepare(PreparableReloadListener.SharedState state) {
                        return SorceryData.read(state);
                    }

                    @Override
                    protected void apply(Files loaded, PreparableReloadListener.SharedState state) {
                        SorceryData.install(SorceryLoader.load(loaded.files(), loaded.readErrors()), loaded.text());
                    }
                });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> SorceryData.serverStopped());
    }

    /** The live set. */
    public static SorcerySet current() {
        return current;
    }

    /** The number of reloads installed so far. */
    public static int generation() {
        return generation;
    }

    /** The published file texts and their generation. */
    public static Source currentSource() {
        return source;
    }

    /** The outcome of the last reload; {@link SorceryReport#NONE} before any. */
    public static SorceryReport lastReport() {
        return report;
    }

    /**
     * Reads every file in the sorcery folder and parses it as JSON; a file that cannot be read
     * is kept as a {@code null} entry and its reason added to the read errors.
     */
    private static Files read(PreparableReloadListener.SharedState state) {
        FileToIdConverter converter = FileToIdConverter.json("sorcery");
        // TreeMaps make the load order and published order follow the sorted ids, not the order
        // packs list files in.
        Map<Identifier, JsonElement> files = new TreeMap<>();
        Map<String, String> text = new TreeMap<>();
        List<String> readErrors = new ArrayList<>();
        for (Map.Entry<Identifier, Resource> entry : converter.listMatchingResources(state.resourceManager()).entrySet()) {
            // The converter strips the folder and extension, so data/ouka/sorcery/x.json becomes
            // ouka:x.
            Identifier id = converter.fileToId(entry.getKey());
            // Only files under data/ouka/sorcery/ are used; other namespaces are skipped.
            if (!"ouka".equals(id.getNamespace())) {
                OukaMod.LOGGER.warn("OUKA sorcery: ignored {}:{} (only data/ouka/{}/ defines OUKA sorcery)",
                        id.getNamespace(), id.getPath(), "sorcery");
                continue;
            }
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                files.put(id, json);
                // Stored as the parsed element's text, not the source bytes.
                text.put(id.getPath(), json.toString());
            } catch (Exception exception) {
                readErrors.add("sorcery/" + id.getPath() + ".json: not readable as JSON ("
                        + exception.getMessage() + ")");
                // Keep a null entry so the loader still sees the unreadable file.
                files.put(id, null);
            }
        }
        return new Files(files, text, readErrors);
    }

    /**
     * Installs a loaded result: chooses the live set, bumps the generation, publishes the file
     * texts and records the report.
     */
    static synchronized void install(SorceryLoader.Result result, Map<String, String> text) {
        // A set counts as carried only after an earlier install since the last server stop.
        boolean hasCarriedSet = !fromStoppedServer && generation > 0;
        SorcerySet chosen = SorceryLoader.choose(current, hasCarriedSet, result);
        Map<String, String> published = result.clean()
                ? text
                // A refusal keeps the texts already published. Without a previous set there is
                // nothing published, so it gets the EMPTY source, not the refused one.
                : (hasCarriedSet ? source.files() : Map.of());
        current = chosen;
        // The generation advances even on a refused reload, so clients see a new source number
        // with the old texts.
        generation++;
        source = new Source(generation, published);
        // text.size() counts only files that parsed, not the unreadable ones.
        report = new SorceryReport(text.size(), result.errors());
        // Cleared so that later reloads on this server treat the installed set as carried.
        fromStoppedServer = false;
        if (!result.clean()) {
            // Each reason is logged as a short warning, without a stack trace.
            for (String error : result.errors()) {
                OukaMod.LOGGER.warn("OUKA sorcery: {}", error);
            }
        }
    }

    /** A stopped server's set must not count as the previous set for the next server. */
    static synchronized void serverStopped() {
        fromStoppedServer = true;
    }
}
