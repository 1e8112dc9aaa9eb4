/*
 * Parses the apology gift's JSON into an immutable list of entries. The whole pool is rejected on
 * the first problem, with an IllegalArgumentException that names the entry index. Parsing checks
 * only shape and local rules: each id must be a lowercase namespace:path in one of the gift groups
 * and not on GiftDenylist, stack ranges must lie within 1..64, rarity must name a Rarity, and
 * enchantments must be minecraft ids with levels 1..255. Registry checks are done afterwards by
 * GiftPoolLoader.
 */
package com.ralvivio.v1.common.gift;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The apology gift's pool of possible contents, parsed from JSON.
 */
public final class GiftPool {

	/** The groups an entry's namespace must belong to. */
	public enum Group {
		//                     namespace / weight
		OUKA("ouka", 33),
		/**
		 * The five group weights add up to 33 + 34 + 8 + 8 + 17 = 100.
		 */
		VANILLA("minecraft", 34),
		HALIA("halia", 8),
		CHERRY("cherry", 8),
		TSUBOMI("tsubomi", 17);

		private final String namespace;
		private final int weight;

		Group(String namespace, int weight) {
			this.namespace = namespace;
			this.weight = weight;
		}

		public String namespace() {
			return this.namespace;
		}

		public int weight() {
			return this.weight;
		}

		/**
		 * Matches the namespace exactly and case-sensitively, and returns null when no group
		 * claims it; entry() turns that null into an error.
		 */
		static Group ofNamespace(String namespace) {
			for (Group group : values()) {
				if (group.namespace.equals(namespace)) {
					return group;
				}
			}
			return null;
		}
	}

	/** An entry's rarity, with its weight. */
	public enum Rarity {
		RARE(2),
		EPIC(3),
		LEGENDARY(4);

		private final int weight;

		Rarity(int weight) {
			this.weight = weight;
		}

		public int weight() {
			return this.weight;
		}
	}

	/** One thing that can be in a chest. */
	public record Entry(String id, Group group, int min, int max, Rarity rarity,
						Map<String, Integer> enchantments) {
		/**
		 * Copies the map into a LinkedHashMap so the JSON order of enchantments is kept, then
		 * wraps it read-only, so later changes to the caller's map do not reach the entry.
		 */
		public Entry {
			enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
		}
	}

	private final List<Entry> entries;

	private GiftPool(List<Entry> entries) {
		// List.copyOf gives an immutable list, so entries() can hand it out directly.
		this.entries = List.copyOf(entries);
	}

	public List<Entry> entries() {
		return this.entries;
	}

	/** @throws IllegalArgumentException when the pool is invalid, with the reason */
	public static GiftPool parse(String json) {
		JsonElement root;
		try {
			root = JsonParser.parseString(json);
		} catch (RuntimeException e) {
			// Gson reports syntax errors as runtime exceptions; rewrapping them keeps parse to its
			// single IllegalArgumentException contract.
			throw new IllegalArgumentException("the pool is not JSON: " + e.getMessage(), e);
		}
		if (!root.isJsonObject() || !root.getAsJsonObject().has("entries")
				|| !root.getAsJsonObject().get("entries").isJsonArray()) {
			throw new IllegalArgumentException("the pool needs an \"entries\" array");
		}
		JsonArray array = root.getAsJsonObject().getAsJsonArray("entries");
		if (array.isEmpty()) {
			throw new IllegalArgumentException("the pool has no entries");
		}
		List<Entry> entries = new ArrayList<>();
		// Ids are compared as exact strings; because entry() already forces lowercase, two
		// spellings of the same id cannot both pass.
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < array.size(); i++) {
			Entry entry = entry(array.get(i), i);
			if (!seen.add(entry.id())) {
				throw new IllegalArgumentException("entry " + i + ": " + entry.id() + " appears twice");
			}
			entries.add(entry);
		}
		return new GiftPool(entries);
	}

	private static Entry entry(JsonElement element, int index) {
		String where = "entry " + index;
		if (!element.isJsonObject()) {
			throw new IllegalArgumentException(where + " is not an object");
		}
		JsonObject object = element.getAsJsonObject();
		String id = string(object, "id", where);
		int colon = id.indexOf(':');
		// colon <= 0 rejects ids with no colon or an empty namespace, a colon at the end rejects
		// an empty path, and any uppercase letter fails. So ":stone", "minecraft:" and
		// "Minecraft:stone" are all refused. Only the first colon splits off the namespace.
		if (colon <= 0 || colon == id.length() - 1
				|| !id.equals(id.toLowerCase(Locale.ROOT))) {
			throw new IllegalArgumentException(where + ": \"" + id + "\" is not a namespace:path id");
		}
		Group group = Group.ofNamespace(id.substring(0, colon));
		if (group == null) {
			throw new IllegalArgumentException(where + ": " + id + " is not in a gift group");
		}
		if (GiftDenylist.isForbidden(id)) {
			throw new IllegalArgumentException(where + ": " + id + " is on the denylist");
		}
		int min = integer(object, "min", where);
		int max = integer(object, "max", where);
		// For example, 1..16 passes, while 0..4, 5..3 and 1..65 are rejected.
		if (min < 1 || max < min || max > 64) {
			throw new IllegalArgumentException(where + ": the stack range " + min + ".." + max
				+ " is not allowed");
		}
		Rarity rarity;
		// Rarity is case-insensitive, so "epic" gives EPIC. Because string() also throws
		// IllegalArgumentException, a missing or non-string rarity is caught here too and reported
		// as unknown rarity.
		try {
			rarity = Rarity.valueOf(string(object, "rarity", where).toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(where + ": unknown rarity", e);
		}

		Map<String, Integer> enchantments = new LinkedHashMap<>();
		if (object.has("enchantments")) {
			if (!object.get("enchantments").isJsonObject()) {
				throw new IllegalArgumentException(where + ": enchantments must be an object");
			}
			for (Map.Entry<String, JsonElement> enchantment
					: object.getAsJsonObject("enchantments").entrySet()) {
				// Only the minecraft namespace is accepted for enchantments, and the value must be
				// a JSON number; whether the enchantment exists is checked later against the
				// registry.
				if (!enchantment.getKey().startsWith("minecraft:")
						|| !enchantment.getValue().isJsonPrimitive()
						|| !enchantment.getValue().getAsJsonPrimitive().isNumber()) {
					throw new IllegalArgumentException(where + ": enchantment \"" + enchantment.getKey()
						+ "\" is not a minecraft level");
				}
				int level = enchantment.getValue().getAsInt();
				if (level < 1 || level > 255) {
					throw new IllegalArgumentException(where + ": enchantment "
						+ enchantment.getKey() + " has level " + level);
				}
				enchantments.put(enchantment.getKey(), level);
			}
		}
		return new Entry(id, group, min, max, rarity, enchantments);
	}

	private static String string(JsonObject object, String key, String where) {
		JsonElement value = object.get(key);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
			throw new IllegalArgumentException(where + ": \"" + key + "\" must be a string");
		}
		return value.getAsString();
	}

	private static int integer(JsonObject object, String key, String where) {
		JsonElement value = object.get(key);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
			throw new IllegalArgumentException(where + ": \"" + key + "\" must be a number");
		}
		return value.getAsInt();
	}
}
