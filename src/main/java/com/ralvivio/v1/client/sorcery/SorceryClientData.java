/*
 * Keeps the sorcery definitions the client uses, starting from the defaults, and replaces them
 * when the server sends its own. Each received file is parsed to JSON and passed, with any parse
 * errors, to the shared loader, whose result is weighed against the current set.
 */
package com.ralvivio.v1.client.sorcery;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.sorcery.data.SorceryLoader;
import com.ralvivio.v1.sorcery.data.SorcerySet;
import com.ralvivio.v1.sorcery.net.SorceryDefsPayload;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Holds the sorcery definitions the server sent. */
public final class SorceryClientData {

    /**
     * Volatile, so a set swapped in by receive is visible to later reads on any thread.
     */
    private static volatile SorcerySet current = SorcerySet.DEFAULTS;

    private SorceryClientData() {}

    public static SorcerySet current() {
        return current;
    }

    /** Parses the definitions the server sent and chooses between them and the current set. */
    public static void receive(SorceryDefsPayload payload) {
        Map<Identifier, JsonElement> files = new HashMap<>();
        List<String> errors = new ArrayList<>();
        for (SorceryDefsPayload.Entry entry : payload.files()) {
            Identifier id = OukaMod.id(entry.file());
            try {
                files.put(id, JsonParser.parseReader(new StringReader(entry.json())));
            } catch (RuntimeException badJson) {
                errors.add(entry.file() + ".json: not readable as JSON");
                // An unreadable file still gets an entry in the map, null, next to its error
                // message.
                files.put(id, null);
            }
        }
        // choose may keep the current set instead of the newly loaded one.
        current = SorceryLoader.choose(current, false, SorceryLoader.load(files, errors));
    }
}
