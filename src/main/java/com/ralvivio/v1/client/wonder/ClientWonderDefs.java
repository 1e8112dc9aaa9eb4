package com.ralvivio.v1.client.wonder;

import com.google.gson.JsonElement;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.wonder.data.WonderAttachmentLoader;
import com.ralvivio.v1.wonder.data.WonderLoader;
import com.ralvivio.v1.wonder.net.WonderDefsPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.resources.Identifier;

/**
 * The player's own copy of the Wonder gun definitions, built from the file blobs
 * the server sends.
 * <p>
 * Each field holds a snapshot that is swapped in whole and read everywhere else.
 */
public final class ClientWonderDefs {

    private static volatile Map<Identifier, GunDefinition> guns = Map.of();
    private static volatile Map<String, FittingDefinition> parts = Map.of();
    private static volatile Map<Identifier, Integer> tracers = Map.of();
    private static volatile int generation = -1;
    /** The gun and ammo sets paired. */
    private static volatile WeaponSet weapons = WeaponSet.EMPTY;

    private ClientWonderDefs() {
    }

    /** Register the receiver and the reset on disconnect. */
    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(
                WonderDefsPayload.TYPE,
                (payload, context) -> accept(payload));
        // An old generation must not linger after leaving the server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    /** The gun definitions, keyed by their weapon id. */
    public static Map<Identifier, GunDefinition> guns() {
        return guns;
    }

    /** The gun with that id, or {@code null} when the server did not send it. */
    public static GunDefinition gun(final Identifier id) {
        return guns.get(id);
    }

    /** The parts, keyed by their part id. */
    public static Map<String, FittingDefinition> parts() {
        return parts;
    }

    /**
     * The tracer cadence for a gun, in rounds: every Nth shot carries one.
     * {@code -1} when the gun has none.
     */
    public static int tracerCountInterval(final Identifier gun) {
        return tracers.getOrDefault(gun, -1);
    }

    /** The gun and ammo sets, paired. */
    public static WeaponSet weapons() {
        return weapons;
    }

    /** The generation of the set held now, {@code -1} before any arrived. */
    public static int generation() {
        return generation;
    }

    /** Build and install a payload's contents. Problems are logged, not thrown. */
    public static void accept(final WonderDefsPayload payload) {
        final Read read = read(payload);
        // Each field is written separately, so a reader on another thread can briefly see new guns
        // alongside old parts or tracers; only each single map is whole.
        guns = read.guns();
        parts = read.parts();
        tracers = read.tracers();
        // Generation is stored after the maps, so a reader who sees the new generation also sees
        // the new guns, parts and tracers.
        generation = payload.generation();
        weapons = read.weapons();
        // Errors go only to debug logging, so a bad payload still installs whatever parsed and
        // never throws into the network handler.
        if (!read.errors().isEmpty()) {
            OukaMod.LOGGER.debug("OUKA Wonder: definitions from the server, generation {}, "
                            + "have {} problem(s): {}",
                    payload.generation(), read.errors().size(), read.errors());
        }
    }

    /** Drop everything. */
    public static void reset() {
        guns = Map.of();
        parts = Map.of();
        tracers = Map.of();
        weapons = WeaponSet.EMPTY;
        generation = -1;
    }

    /** A parsed payload's contents. */
    public record Read(Map<Identifier, GunDefinition> guns,
                       Map<String, FittingDefinition> parts,
                       Map<Identifier, Integer> tracers,
                       List<String> errors,
                       WeaponSet weapons) {}

    /** Parse a payload with the Wonder loaders; never returns null. */
    public static Read read(final WonderDefsPayload payload) {
        final List<String> errors = new ArrayList<>();
        final Map<Identifier, JsonElement> gunFiles = payload.gunFiles(errors);
        final Map<Identifier, JsonElement> partFiles = payload.partFiles(errors);
        final List<String> ammoErrors = new ArrayList<>();
        // Ammo errors collect in their own list first and are copied into the shared list once
        // loading ends, before the guns are read.
        final WonderLoader.AmmoResult loadedAmmo =
                WonderLoader.loadAmmo(payload.ammoFiles(ammoErrors), ammoErrors);
        errors.addAll(loadedAmmo.errors());
        // Ammo loads before guns because the gun loader is handed the loaded ammo.
        final WonderLoader.Result gunResult =
                WonderLoader.load(gunFiles, loadedAmmo.ammo(), errors);
        final WonderAttachmentLoader.Result partResult =
                WonderAttachmentLoader.load(partFiles, errors);
        // Merge the gun and part errors, keeping each problem once.
        final List<String> all = new ArrayList<>(gunResult.errors());
        for (final String error : partResult.errors()) {
            // The list scan makes the merge quadratic in the error count, which stays cheap for
            // the few problems a payload carries.
            if (!all.contains(error)) {
                all.add(error);
            }
        }
        return new Read(
                gunResult.guns(),
                partResult.parts(),
                gunResult.tracerIntervals(),
                all,
                new WeaponSet(gunResult.guns(), loadedAmmo.ammo()));
    }
}
