/*
 * Reads the bundled sounds.json from the classpath and registers a variable-range SoundEvent for
 * each top-level key that starts with PREFIX; other keys are ignored. The full JSON key, e.g.
 * item.wonder.x, is passed to OukaMod.id as the id path.
 */
package com.ralvivio.v1.wonder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

// Registers a sound event for every item.wonder.* key declared in the bundled sounds.json.
public final class WonderSounds {
    public static final String PREFIX = "item.wonder.";
    public static final String SOUNDS_JSON = "/assets/ouka/sounds.json";

    private WonderSounds() {
    }

    public static void init() {
        // A missing resource yields null, not an exception, hence the explicit check below.
        try (InputStream stream = WonderSounds.class.getResourceAsStream(SOUNDS_JSON)) {
            if (stream == null) {
                throw new IllegalStateException("OUKA Wonder: " + SOUNDS_JSON + " is missing from the jar");
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // Only top-level keys are examined; their values are never read here.
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    if (entry.getKey().startsWith(PREFIX)) {
                        register(entry.getKey());
                    }
                }
            }
        } catch (IOException exception) {
            // Gson parse failures are runtime exceptions, so they are not caught here and
            // propagate unwrapped.
            throw new IllegalStateException("OUKA Wonder: " + SOUNDS_JSON + " is unreadable", exception);
        }
    }

    private static void register(String path) {
        Identifier id = OukaMod.id(path);
        // The same id serves as the registry key and as the event's own location.
        Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
