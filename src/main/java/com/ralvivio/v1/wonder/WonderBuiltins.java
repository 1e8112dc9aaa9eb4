package com.ralvivio.v1.wonder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.wonder.data.WonderDefinitions;
import com.ralvivio.v1.wonder.data.WonderLoader;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The attachments a gun comes with from the factory.
 *
 * <p>The map is optional on the gun file, declared as socket to part code, and each part is checked
 * against the same socket fit as any other part. Applying it marks the stack with its own component,
 * so a stack is only fitted once.
 */
public final class WonderBuiltins {
    /** The field a gun file declares its builtin attachments under. */
    public static final String FIELD = "builtin_attachments";

    /**
     * A part code is a lowercase letter followed by up to 31 lowercase letters, digits or
     * underscores, at most 32 characters in all.
     */
    private static final Pattern CODE = Pattern.compile("[a-z][a-z0-9_]{0,31}");

    private WonderBuiltins() { }

    /**
     * The gun body without its builtin attachments field; returned unchanged when it has none.
     */
    public static JsonElement without(final JsonElement json) {
        // Null, non-object and field-free bodies come back as the same instance; only a body that
        // carries the field is copied.
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has(FIELD)) {
            return json;
        }
        final JsonObject copy = new JsonObject();
        // The copy is shallow: nested elements are shared with the input, and only the top-level
        // field is left out.
        for (final Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            if (!FIELD.equals(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    /** Read the builtin attachments out of the raw gun files. A bad map is reported and dropped, not forgiven. */
    public static Map<Identifier, Map<Socket, String>> load(final Map<Identifier, JsonElement> gunFiles, final List<String> errors) {
        final Map<Identifier, Map<Socket, String>> out = new LinkedHashMap<>();
        for (final Map.Entry<Identifier, JsonElement> file : gunFiles.entrySet()) {
            final JsonElement json = file.getValue();
            if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has(FIELD)) {
                continue;
            }
            final String where = WonderLoader.file(file.getKey());
            final JsonElement field = json.getAsJsonObject().get(FIELD);
            if (!field.isJsonObject()) {
                errors.add(where + ": " + FIELD + " must be an object of socket to part code");
                continue;
            }
            // An EnumMap keeps one code per socket; if a socket name repeats in the JSON, the
            // later entry replaces the earlier one.
            final Map<Socket, String> builtins = new EnumMap<>(Socket.class);
            // One bad entry drops the whole map for that gun, not just the entry, so a gun never
            // gets a partial set of builtins.
            boolean clean = true;
            for (final Map.Entry<String, JsonElement> entry : field.getAsJsonObject().entrySet()) {
                // Socket names are parsed with the socket's own codec; an unknown name is reported here.
                final Socket socket = Socket.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive(entry.getKey())).result().orElse(null);
                final JsonElement code = entry.getValue();
                if (socket == null) {
                    errors.add(where + ": " + FIELD + " names a socket that does not exist: " + entry.getKey());
                    clean = false;
                } else if (!code.isJsonPrimitive() || !code.getAsJsonPrimitive().isString() || !CODE.matcher(code.getAsString()).matches()) {
                    errors.add(where + ": " + FIELD + "." + entry.getKey() + " must be a part code (lowercase letters, digits and _)");
                    clean = false;
                } else {
                    builtins.put(socket, code.getAsString());
                }
            }
            if (clean) {
                out.put(file.getKey(), builtins);
            }
        }
        return out;
    }

    /** The builtin attachments of a roster gun; empty when its gun file declares none. */
    public static Map<Socket, String> of(final WonderRoster roster) {
        // Builtins are keyed by the "ouka" namespace and the roster codename, so a gun file under
        // another id is never matched.
        return WonderDefinitions.builtins().getOrDefault(Identifier.fromNamespaceAndPath("ouka", roster.codename()), Map.of());
    }

    /**
     * Fit a gun stack with its builtin attachments, keeping only parts that exist, name their declared
     * socket and fit the gun. Runs once per stack — a stack that already carries the applied marker is
     * never looked at again.
     */
    public static void apply(final ItemStack stack) {
        // The applied marker is checked first, so a stack is processed only once even though this
        // runs on every inventory tick.
        if (!(stack.getItem() instanceof final WonderGunItem gun) || stack.has(com.ralvivio.v1.firearm.OukaWeaponComponents.WONDER_BUILTINS_APPLIED)) {
            return;
        }
        final com.ralvivio.v1.firearm.data.GunDefinition definition = WonderDefinitions.gun(gun.roster().id());
        // With no definition loaded the stack is left unmarked, so a later tick tries again.
        if (definition == null) {
            return;
        }
        // The mods are rebuilt from NONE, so any mods the stack already had are replaced, not
        // merged.
        GunMods mods = GunMods.NONE;
        for (final Map.Entry<Socket, String> entry : of(gun.roster()).entrySet()) {
            final com.ralvivio.v1.firearm.part.FittingDefinition part =
                    com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions.current().parts().get(entry.getValue());
            if (part != null && part.socket() == entry.getKey() && com.ralvivio.v1.wonder.WonderFit.fit(definition, part) == com.ralvivio.v1.wonder.WonderFit.Verdict.OK) {
                mods = com.ralvivio.v1.wonder.WonderFit.mount(mods, entry.getKey(), com.ralvivio.v1.wonder.WonderFit.partItemId(entry.getValue()));
            }
        }
        stack.set(com.ralvivio.v1.firearm.OukaWeaponComponents.GUN_MODS, mods);
        // The marker is set even when no part fitted, so builtins that were skipped are never
        // retried on this stack.
        stack.set(com.ralvivio.v1.firearm.OukaWeaponComponents.WONDER_BUILTINS_APPLIED, true);
    }
}
