package com.ralvivio.v1.client.sorcery.sigil;

/** Which path draws the sigils. */
public enum SigilPath {
    /** The depth decal: one full-screen pass. */
    DECAL,
    /** A ground-following grid per circle. */
    MESH,
    /** Nothing is drawn. */
    OFF
}
