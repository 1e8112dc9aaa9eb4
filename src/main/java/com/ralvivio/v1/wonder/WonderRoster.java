/*
 * Fixed roster of the wonder guns, where each constant pairs a model code with a lowercase
 * codename. The codename is the key from which both its item id, through WonderLoader.itemId, and
 * its bundled guns/ JSON resource path are built. byCodename and byId scan values() linearly and
 * return null when nothing matches, so callers must handle an unknown name or id. adsMoveSpeed
 * reads the gun's classpath JSON again on every call, with no caching.
 */
package com.ralvivio.v1.wonder;

import com.google.gson.JsonParser;
import com.ralvivio.v1.wonder.data.WonderLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public enum WonderRoster {
    BITTERN("W01", "bittern"),
    RAVENSGILL("W02", "ravensgill"),
    THORNCLIFFE("W03", "thorncliffe"),
    WHEATEAR("W04", "wheatear"),
    PENDLE("W05", "pendle"),
    KILNSEY("W06", "kilnsey"),
    STANHOPE("W07", "stanhope"),
    SCARROW("W08", "scarrow"),
    GORSEDD("W09", "gorsedd"),
    GOLDHURST("W10", "goldhurst"),
    MOSSDALE("W11", "mossdale"),
    HOLMFIRTH("W12", "holmfirth"),
    LANTERN("W13", "lantern"),
    DUNNOCK("W14", "dunnock"),
    STONECHAT("W15", "stonechat"),
    TARNHILL("W16", "tarnhill"),
    WENDOVER("W17", "wendover"),
    LUDLOW("W18", "ludlow"),
    ASHDOWN("W19", "ashdown"),
    FELLSIDE("W20", "fellside"),
    STRATHCOLE("W21", "strathcole"),
    HOLLIN("W22", "hollin"),
    ORMSKIRK("W23", "ormskirk"),
    PENNINE("W24", "pennine"),
    CARRICK("W25", "carrick"),
    KENDAL("W26", "kendal"),
    MARDLE("W27", "mardle"),
    EXMOOR("W28", "exmoor"),
    WRENMOOR("W29", "wrenmoor"),
    THORNBURY("W30", "thornbury"),
    SKELWITH("W31", "skelwith"),
    BRACKENHURST("W32", "brackenhurst"),
    GALLOWMOOR("W33", "gallowmoor"),
    HARKNESS("W34", "harkness"),
    WHITBY("W35", "whitby"),
    CONISTON("W36", "coniston"),
    REDESDALE("W37", "redesdale"),
    STAINMOOR("W38", "stainmoor"),
    BROUGH("W39", "brough"),
    FOULMIRE("W40", "foulmire"),
    TINTAGEL("W41", "tintagel"),
    STANAGE("W42", "stanage"),
    SARN("W43", "sarn"),
    GLENMORE("W44", "glenmore"),
    CORRIE("W45", "corrie"),
    ULVERSTON("W46", "ulverston"),
    ARDREY("W47", "ardrey"),
    THRUMSTER("W48", "thrumster"),
    WENDLE("W49", "wendle"),
    RAVENHEAD("W50", "ravenhead"),
    TARNMERE("W51", "tarnmere"),
    TINTERN("W52", "tintern"),
    SCAUR("W53", "scaur"),
    BRAMWELL("W54", "bramwell");

    /**
     * Taken from values() at class init, so it is 54 for the constants listed and follows any
     * constant added or removed.
     */
    public static final int COUNT = values().length;
    private final String model;
    private final String codename;

    WonderRoster(String model, String codename) {
        this.model = model;
        this.codename = codename;
    }

    /**
     * Exact, case-sensitive match on the codename; the listed codenames are distinct, so at most
     * one constant can match.
     */
    public static @Nullable WonderRoster byCodename(String codename) {
        for (WonderRoster roster : values()) {
            if (roster.codename().equals(codename)) {
                return roster;
            }
        }
        return null;
    }

    /**
     * Calls id() on every constant each time, so the cost grows with the roster.
     */
    public static @Nullable WonderRoster byId(Identifier id) {
        for (WonderRoster roster : values()) {
            if (roster.id().equals(id)) {
                return roster;
            }
        }
        return null;
    }

    public String model() {
        return this.model;
    }

    /**
     * e.g. BITTERN gives "Type-W01".
     */
    public String designation() {
        return "Type-" + this.model;
    }

    public String codename() {
        return this.codename;
    }

    /**
     * Built on each call rather than stored, so it tracks whatever WonderLoader.itemId produces
     * for the codename.
     */
    public Identifier id() {
        return WonderLoader.itemId(this.codename);
    }

    // ads.move_speed of this gun's bundled guns/ JSON; a missing file or key
    // fails with an IllegalStateException.
    public float adsMoveSpeed() {
        // e.g. KENDAL reads /data/ouka/wonder/guns/kendal.json; the leading slash makes
        // getResourceAsStream resolve from the classpath root, not this class's package.
        String resource = "/data/ouka/wonder/guns/" + this.codename + ".json";
        try (InputStream stream = WonderRoster.class.getResourceAsStream(resource)) {
            // getResourceAsStream reports an absent resource as null rather than by throwing.
            if (stream == null) {
                throw new IllegalStateException("OUKA Wonder: " + resource + " is missing");
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // Throws a runtime exception if the root is not an object, if ads is absent or not
                // an object, or if move_speed is absent (a null get result) or not a number.
                return JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("ads").get("move_speed").getAsFloat();
            }
        } catch (IOException | RuntimeException exception) {
            // Any IO or runtime failure in the block is rethrown as an IllegalStateException with
            // the original kept as its cause.
            throw new IllegalStateException(
                    "OUKA Wonder: " + resource + " has no ads.move_speed", exception);
        }
    }

    /**
     * Fixed-size list view over a fresh values() array: set writes into that array, while add and
     * remove throw.
     */
    public static List<WonderRoster> all() {
        return Arrays.asList(values());
    }
}
