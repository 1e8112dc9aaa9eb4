package com.ralvivio.v1.sorcery.vein;

/** Where credited spirit comes from ({@link SorceryService#gain}). */
public enum GainKind {
	/** Drawn from a creature by a siphon ward. */
	SIPHON
}
