package com.ralvivio.v1.sorcery.data;

import java.util.List;

/**
 * One blade class: its id and its pitch.
 */
public record BladeClassRules(String id, float pitch) {
    /** Every blade class id, in defined order. */
    public static final List<String> IDS = List.of(
            "tachi", "uchigatana", "nodachi", "naginata",
            "yari", "tanto", "kodachi", "tsurugi");
}
