package com.ralvivio.v1.sorcery.data;

import java.util.List;

/**
 * What the server last did with the sorcery files.
 *
 * @param filesRead how many of the five files the last load used
 * @param errors every problem the last load reported; empty means the files
 *               were whole
 */
public record SorceryReport(int filesRead, List<String> errors) {

    /**
     * The copy leaves the report unchanged if the caller's list changes later.
     */
    public SorceryReport {
        errors = List.copyOf(errors);
    }

    /** Nothing has been applied yet. */
    public static final SorceryReport NONE = new SorceryReport(0, List.of());
}
