/*
 * Covers the sorcery data files and the vein commands. The first test reloads the server, checks
 * that the loader read the five files without errors, and drives the vein through open, spirit and
 * reset commands run as the test player. The second test feeds the loader the files from the
 * classpath, edited in memory, to show that one bad file falls back to its own defaults while the
 * others still load, and how choose picks between the previous set and a fresh result.
 */
package com.ralvivio.v1.sorcery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.data.SorceryLoader;
import com.ralvivio.v1.sorcery.data.SorcerySet;
import com.ralvivio.v1.sorcery.data.VeinRules;
import com.ralvivio.v1.sorcery.vein.SorceryService;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 42: the sorcery files load on reload, the operator opens and fills the vein by command, and the loader's rules. */
class SorceryDataAndVeinTest {

    /**
     * Runs a slash command as the player at permission level 4, the highest level.
     */
    private static void run(Host host, String line) {
        ServerPlayer player = host.player;
        host.server.getCommands().performPrefixedCommand(
                new CommandSourceStack(host.server, player.level(), player, 4, "Player"), line);
    }

    @Test
    void reloadReadsTheFiveFilesAndTheVeinCommandsWork() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        // The generation counter rises by one on each reload, which tells this reload apart from
        // earlier ones.
        int generation = SorceryData.generation();
        // The reload is run from the server's own command source, not the player's.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "reload");
        assertEquals(generation + 1, SorceryData.generation());
        assertEquals(5, SorceryData.lastReport().filesRead());
        assertEquals(List.of(), SorceryData.lastReport().errors());
        try {
            // Opens the vein with arguments 1, 500 and 0; the 500 becomes its capacity.
            run(host, "/ouka sorcery open 1 500 0");
            assertTrue(SorceryService.opened(player));
            assertEquals(500, SorceryService.vein(player).capacity());
            run(host, "/ouka sorcery spirit 200");
            assertEquals(200, SorceryService.vein(player).spirit());
            // 9000 is clamped down to the capacity of 500.
            run(host, "/ouka sorcery spirit 9000");
            assertEquals(500, SorceryService.vein(player).spirit(), "spirit is clamped to the capacity");
            // After reset the vein is closed, and a later spirit command leaves spirit at 0.
            run(host, "/ouka sorcery reset");
            assertFalse(SorceryService.opened(player));
            run(host, "/ouka sorcery spirit 50");
            assertEquals(0, SorceryService.vein(player).spirit(), "a closed vein takes no spirit");
        } finally {
            // Resets the vein even when an assertion fails, so later tests do not find it open.
            SorceryService.reset(player);
        }
    }

    private static Map<Identifier, JsonElement> shipped() throws Exception {
        Map<Identifier, JsonElement> files = new HashMap<>();
        // Each name in SorceryLoader.FILES is read from data/ouka/sorcery/<name>.json and keyed by
        // OukaMod.id(name), the shape that load takes.
        for (String name : SorceryLoader.FILES) {
            try (Reader r = new InputStreamReader(SorceryDataAndVeinTest.class.getClassLoader()
                    .getResourceAsStream("data/ouka/sorcery/" + name + ".json"), StandardCharsets.UTF_8)) {
                files.put(OukaMod.id(name), JsonParser.parseReader(r));
            }
        }
        return files;
    }

    @Test
    void aBadFileFallsBackWholeAndADirtyReadKeepsThePreviousSet() throws Exception {
        Map<Identifier, JsonElement> files = shipped();
        JsonObject vein = files.get(OukaMod.id("vein")).getAsJsonObject();
        // Editing the parsed JSON in place changes the map handed to load; a value of 250 loads
        // cleanly.
        vein.addProperty("initial_capacity", 250);
        SorceryLoader.Result good = SorceryLoader.load(files, List.of());
        assertTrue(good.clean(), () -> good.errors().toString());
        assertEquals(250, good.set().vein().initialCapacity());

        // An initial capacity of 600 above a maximum of 500 counts as one error.
        vein.addProperty("initial_capacity", 600);
        vein.addProperty("capacity_max", 500);
        SorceryLoader.Result crossed = SorceryLoader.load(files, List.of());
        assertEquals(1, crossed.errors().size(), () -> crossed.errors().toString());
        // The whole vein section falls back to VeinRules.DEFAULTS, not only the bad field, while
        // rain keeps what its file gave.
        assertEquals(VeinRules.DEFAULTS, crossed.set().vein());
        assertEquals(good.set().rain(), crossed.set().rain(), "the other files still take effect");
        // With the flag true, choose keeps the previous set for this result with errors; with
        // false it yields SorcerySet.DEFAULTS.
        assertSame(good.set(), SorceryLoader.choose(good.set(), true, crossed));
        assertSame(SorcerySet.DEFAULTS, SorceryLoader.choose(good.set(), false, crossed));

        // Taking the wards file out of the map makes load report an error.
        files.remove(OukaMod.id("wards"));
        assertFalse(SorceryLoader.load(files, List.of()).errors().isEmpty(), "a missing file is reported");
    }
}
