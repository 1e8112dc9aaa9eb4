/*
 * Holds the latest parsed attachment data and replaces it on each data reload. The registered
 * listener's prepare step lists and parses every ouka JSON file under the attachment directory,
 * recording files that fail to parse as error strings. Its apply step hands those files to
 * WonderAttachmentLoader.load, installs the result and publishes the parsed files. current and
 * source are volatile and each is replaced whole. They hold empty data until the first reload, and
 * init must be called for reloads to reach them.
 */
package com.ralvivio.v1.wonder.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;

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

// Wires the attachment data files to WonderAttachmentLoader on every reload.
public final class WonderAttachmentDefinitions {
    public static final FileToIdConverter FILES = FileToIdConverter.json(WonderAttachmentLoader.DIRECTORY);

    /**
     * Empty result with no errors, so before the first reload clean() is true and parts() is
     * empty.
     */
    private static volatile WonderAttachmentLoader.Result current =
            new WonderAttachmentLoader.Result(Map.of(), List.of());
    // The parsed files behind `current`.
    private static volatile Map<Identifier, JsonElement> source = Map.of();

    private WonderAttachmentDefinitions() {
    }

    public static Map<Identifier, JsonElement> currentSource() {
        return source;
    }

    public static WonderAttachmentLoader.Result current() {
        return current;
    }

    public static void init() {
        // The listener is keyed by OukaMod.id("wonder_attachments"); the factory ignores its
        // registries argument.
        DataResourceLoader.get().registerReloadListener(
                OukaMod.id("wonder_attachments"),
                registries -> new SimpleReloadListener<Files>() {
                    @Override
                    protected Files prepare(PreparableReloadListener.SharedState state) {
                        List<String> errors = new ArrayList<>();
                        // prepare only reads and parses; nothing shared is written until apply.
                        return new Files(read(state, errors), errors);
                    }

                    @Override
                    protected void apply(Files files, PreparableReloadListener.SharedState state) {
                        // A result with errors still replaces the previous one here, unlike
                        // WonderDefinitions.install, which keeps a loaded build.
                        install(WonderAttachmentLoader.load(
                                files.files(),
                                files.readErrors()));
                        // Null entries from unparseable files are dropped before this map is
                        // published.
                        source = WonderDefinitions.presentFiles(files.files());
                    }
                });
    }

    private record Files(Map<Identifier, JsonElement> files, List<String> readErrors) {
    }

    // A file whose JSON does not parse is kept as null and its error is
    // recorded, instead of being silently dropped.
    private static Map<Identifier, JsonElement> read(
            PreparableReloadListener.SharedState state,
            List<String> errors) {
        // Sorted by id, so later processing sees files in a stable order.
        Map<Identifier, JsonElement> files = new TreeMap<>();
        for (var entry : FILES.listMatchingResources(state.resourceManager()).entrySet()) {
            Identifier fileId = FILES.fileToId(entry.getKey());
            // Files from other namespaces are skipped silently, so they never reach the loader's
            // own namespace check or the error list.
            if (!WonderAttachmentLoader.NAMESPACE.equals(fileId.getNamespace())) {
                continue;
            }
            try (Reader reader = entry.getValue().openAsReader()) {
                files.put(fileId, JsonParser.parseReader(reader));
            } catch (Exception exception) {
                // Uses the loader's data/... path, so read and load errors name files the same
                // way, and adds the parser's message.
                errors.add(WonderAttachmentLoader.file(fileId) + ": not readable as JSON ("
                        + exception.getMessage() + ")");
                // The null entry keeps the file in the map; WonderAttachmentLoader.load skips it,
                // because its error is already listed.
                files.put(fileId, null);
            }
        }
        return files;
    }

    public static void install(WonderAttachmentLoader.Result result) {
        current = result;
        // clean() is true only when no read or load error was recorded; either way the result is
        // already installed.
        if (result.clean()) {
            OukaMod.LOGGER.info("OUKA Wonder attachments: {} part(s) read", result.parts().size());
        } else {
            OukaMod.LOGGER.error("OUKA Wonder attachments: {} part(s) read, {} error(s): {}",
                    result.parts().size(), result.errors().size(), String.join("; ", result.errors()));
        }
    }
}
