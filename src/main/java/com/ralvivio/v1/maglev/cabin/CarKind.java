/*
 * Lists the kinds of car a train may be built from.
 */
package com.ralvivio.v1.maglev.cabin;

public enum CarKind {

    HEAD,

    PASSENGER,

    OBSERVATION,

    POWER,
}
