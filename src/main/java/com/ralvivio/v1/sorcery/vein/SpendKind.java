package com.ralvivio.v1.sorcery.vein;

/**
 * Upkeep is not a cast: only cast spending counts toward vein growth.
 */
public enum SpendKind {
	CAST,
	UPKEEP
}
