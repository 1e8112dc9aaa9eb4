package com.ralvivio.v1.common.gift;

import java.util.Locale;
import java.util.Set;

/**
 * Items that may never come out of an apology chest, no matter what the pool says. The pool is
 * checked against this when it is parsed, and a match makes the pool invalid.
 */
public final class GiftDenylist {

	/** Ids that are forbidden outright. */
	private static final Set<String> EXACT = Set.of(
			"minecraft:command_block",
			"minecraft:chain_command_block",
			"minecraft:repeating_command_block",
			"minecraft:command_block_minecart",
			"minecraft:structure_block",
			"minecraft:structure_void",
			"minecraft:jigsaw",
			"minecraft:barrier",
			"minecraft:light",
			"minecraft:bedrock",
			"minecraft:end_portal_frame",
			"minecraft:reinforced_deepslate",
			"minecraft:spawner",
			"minecraft:trial_spawner",
			"minecraft:vault",
			"minecraft:test_block",
			"minecraft:test_instance_block",
			"minecraft:debug_stick",
			"minecraft:knowledge_book",
			"minecraft:petrified_oak_slab",
			"minecraft:player_head",
			"minecraft:farmland",
			"minecraft:dirt_path",
			"minecraft:budding_amethyst",
			"halia:stellar_remote");

	private static final String[] PREFIXES = {"minecraft:infested_"};
	private static final String[] SUFFIXES = {"_spawn_egg"};

	/** Any of these words standing alone between underscores in the path forbids the item. */
	private static final Set<String> WORDS = Set.of(
			"creative", "admin", "debug", "test", "placeholder", "dev");

	private GiftDenylist() {
	}

	public static boolean isForbidden(String id) {
		// Ids are compared lowercased, so "Minecraft:Barrier" is caught the same as
		// "minecraft:barrier".
		String lower = id.toLowerCase(Locale.ROOT);
		if (EXACT.contains(lower)) {
			return true;
		}
		for (String prefix : PREFIXES) {
			if (lower.startsWith(prefix)) {
				return true;
			}
		}
		for (String suffix : SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		// Without a colon the whole id is taken as the path.
		int colon = lower.indexOf(':');
		String path = colon < 0 ? lower : lower.substring(colon + 1);
		// Splitting on underscores matches whole words only: "dev_tool" and "tool_dev" are
		// forbidden, but "devout_sword" is not.
		for (String word : path.split("_")) {
			if (WORDS.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
