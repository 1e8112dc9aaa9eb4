package com.ralvivio.v1.wonder.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.wonder.data.WonderLoader;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The Wonder definition files, sent whole as JSON text together with the generation they belong
 * to. Guns, parts and ammo travel in one payload, so a client receives them as a unit.
 */
public record WonderDefsPayload(
        int generation,
        List<WonderFileEntry> guns,
        List<WonderFileEntry> parts,
        List<WonderFileEntry> ammo) implements CustomPacketPayload {

    /** The most files each list may carry. */
    public static final int MAX_FILES = 128;

    public static final CustomPacketPayload.Type<WonderDefsPayload> TYPE =
            new CustomPacketPayload.Type<>(OukaMod.id("wonder_defs"));

    /**
     * Each list is capped at MAX_FILES during decode, so a payload with more files fails to read.
     */
    public static final StreamCodec<ByteBuf, WonderDefsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WonderDefsPayload::generation,
            WonderFileEntry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_FILES)), WonderDefsPayload::guns,
            WonderFileEntry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_FILES)), WonderDefsPayload::parts,
            WonderFileEntry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_FILES)), WonderDefsPayload::ammo,
            WonderDefsPayload::new);

    public WonderDefsPayload {
        guns = List.copyOf(guns);
        parts = List.copyOf(parts);
        ammo = List.copyOf(ammo);
    }

    /** From the server's loaded files; only files in the ouka namespace with content are carried. */
    public static WonderDefsPayload of(int generation, Map<Identifier, JsonElement> guns,
            Map<Identifier, JsonElement> parts, Map<Identifier, JsonElement> ammo) {
        return new WonderDefsPayload(generation, entries(guns), entries(parts), entries(ammo));
    }

    private static List<WonderFileEntry> entries(Map<Identifier, JsonElement> files) {
        List<WonderFileEntry> out = new ArrayList<>(files.size());
        for (Map.Entry<Identifier, JsonElement> file : new TreeMap<>(files).entrySet()) {
            // Null values and other namespaces are filtered out here, so a client never receives
            // files the loader would only reject for their namespace.
            if (file.getValue() != null && WonderLoader.NAMESPACE.equals(file.getKey().getNamespace())) {
                // The JSON is sent as its serialized text and parsed again on the receiving side.
                out.add(new WonderFileEntry(file.getKey().toString(), file.getValue().toString()));
            }
        }
        return out;
    }

    /** The gun files a client parses back out; a file that will not read is named, not fatal. */
    public Map<Identifier, JsonElement> gunFiles(List<String> errors) {
        return files(guns, errors);
    }

    public Map<Identifier, JsonElement> ammoFiles(List<String> errors) {
        return files(ammo, errors);
    }

    public Map<Identifier, JsonElement> partFiles(List<String> errors) {
        return files(parts, errors);
    }

    private static Map<Identifier, JsonElement> files(List<WonderFileEntry> entries, List<String> errors) {
        Map<Identifier, JsonElement> out = new TreeMap<>();
        for (WonderFileEntry entry : entries) {
            // An id that will not parse is reported and skipped, so one bad entry does not lose
            // the others.
            Identifier id = Identifier.tryParse(entry.file());
            if (id == null) {
                errors.add(entry.file() + ": not a file id");
                continue;
            }
            try {
                out.put(id, JsonParser.parseString(entry.json()));
            } catch (RuntimeException exception) {
                errors.add(entry.file() + ": not readable as JSON (" + exception.getMessage() + ")");
            }
        }
        return out;
    }

    @Override
    public Type<WonderDefsPayload> type() {
        return TYPE;
    }
}
