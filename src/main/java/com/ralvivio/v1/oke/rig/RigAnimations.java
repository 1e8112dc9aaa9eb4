package com.ralvivio.v1.oke.rig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every animation in one animation file, by name, in the file's own order.
 */
public final class RigAnimations {
    private final String source;
    private final Map<String, RigAnimation> byName;

    private RigAnimations(String source, Map<String, RigAnimation> byName) {
        this.source = source;
        this.byName = byName;
    }

    /**
     * Parse and bake one animation file.
     *
     * @param reader the file's JSON
     * @param source a name for the file, used in error messages
     */
    public static RigAnimations parse(Reader reader, String source) {
        // Parse errors and a non-object root are both reported as RigFormatException naming the
        // source.
        return bake(RigJson.parseObject(reader, source), source);
    }

    /** Bake an already parsed animation file. */
    public static RigAnimations bake(JsonObject root, String source) {
        /* format_version must be a string; its value is not checked. */
        RigJson.onlyKeys(root, source, "format_version", "animations");
        // A missing format_version is refused here, since string rejects null.
        RigJson.string(root.get("format_version"), source + ": format_version");

        // A missing animations member is refused; an empty object yields zero animations.
        JsonObject animations = RigJson.object(root.get("animations"), source + ": animations");
        // LinkedHashMap keeps the file's order for all() and the error listing in require.
        Map<String, RigAnimation> byName = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
            // Each animation is baked eagerly, so one bad animation refuses the whole file.
            byName.put(entry.getKey(), RigAnimation.bake(source, entry.getKey(),
                    RigJson.object(entry.getValue(), source + ": animation '" + entry.getKey() + "'")));
        }
        return new RigAnimations(source, byName);
    }

    /** The file these animations came from. */
    public String source() { return source; }

    /** How many animations the file declares. */
    public int size() { return byName.size(); }

    /** The named animation, or {@code null} when the file does not declare it. */
    public RigAnimation find(String name) { return byName.get(name); }

    /** The named animation, or an error naming the file and the names it does have. */
    public RigAnimation require(String name) {
        RigAnimation animation = byName.get(name);
        if (animation == null) {
            throw new IllegalArgumentException(
                    source + " has no animation '" + name + "' (it has " + byName.keySet() + ")");
        }
        return animation;
    }

    /** Every animation, in the file's own order. */
    public List<RigAnimation> all() {
        // A snapshot copy, so later reads never see a live view of the map.
        return Collections.unmodifiableList(new ArrayList<>(byName.values()));
    }
}
