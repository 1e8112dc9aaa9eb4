/*
 * Loads the gift pool from the server's resource manager, parses it with GiftPool.parse, then
 * checks each entry against the live registries. Every failure becomes an IllegalStateException
 * that names the file. An entry whose item is registered must fit within the item's default stack
 * size, and may carry only real enchantments, each at its maximum level and able to go on that
 * item. isPresent and itemOf are shared with GiftRedeemer.
 */
package com.ralvivio.v1.common.gift;

import com.ralvivio.v1.OukaMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Reads the pool from the server's resources and checks it against the registries.
 */
public final class GiftPoolLoader {

	private GiftPoolLoader() {
	}

	/** @throws IllegalStateException reading or checking the pool failed */
	public static GiftPool load(MinecraftServer server) {
		Identifier file = OukaMod.id("gift/apology_pool.json");
		String text;
		try {
			// A missing file throws IllegalStateException straight from orElseThrow; only read
			// errors go through the IOException handler below.
			Resource resource = server.getResourceManager().getResource(file)
					.orElseThrow(() -> new IllegalStateException("the gift pool " + file + " is missing"));
			try (InputStream in = resource.open()) {
				// The whole file is read into memory and decoded as UTF-8.
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException("the gift pool " + file + " cannot be read", e);
		}

		GiftPool pool;
		try {
			pool = GiftPool.parse(text);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("the gift pool " + file + " is not valid: " + e.getMessage(), e);
		}

		HolderLookup.RegistryLookup<Enchantment> enchantments =
				server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		for (GiftPool.Entry entry : pool.entries()) {
			if (!isPresent(entry.id())) {
				// Entries whose item is not registered are not checked here.
				continue;
			}
			Item item = itemOf(entry.id());
			// For example, an entry with max 64 fails for an item whose default stack size is 16.
			if (entry.max() > item.getDefaultMaxStackSize()) {
				throw new IllegalStateException("the gift pool: " + entry.id()
					+ " stacks to " + item.getDefaultMaxStackSize() + " only");
			}
			for (Map.Entry<String, Integer> enchantment : entry.enchantments().entrySet()) {
				// tryParse gives null for a malformed key instead of throwing, and that case is
				// reported the same way as an unregistered enchantment.
				Identifier enchantmentId = Identifier.tryParse(enchantment.getKey());
				Holder<Enchantment> holder = enchantmentId == null ? null
						: enchantments.get(ResourceKey.create(Registries.ENCHANTMENT, enchantmentId)).orElse(null);
				if (holder == null) {
					throw new IllegalStateException("the gift pool: "
						+ enchantment.getKey() + " is not an enchantment");
				}
				// Every enchantment must be at exactly its maximum level.
				int maximum = holder.value().getMaxLevel();
				// For example, a level of 3 fails for an enchantment whose maximum is 5.
				if (enchantment.getValue() != maximum) {
					throw new IllegalStateException("the gift pool: " + enchantment.getKey()
						+ " must be at its maximum " + maximum);
				}
				// Compatibility is tested on a fresh one-item stack of the entry's item.
				if (!holder.value().canEnchant(new ItemStack(item))) {
					throw new IllegalStateException("the gift pool: " + enchantment.getKey()
						+ " does not fit " + entry.id());
				}
			}
		}
		return pool;
	}

	public static boolean isPresent(String id) {
		Identifier key = Identifier.tryParse(id);
		// A malformed id gives false rather than an exception.
		return key != null && BuiltInRegistries.ITEM.containsKey(key);
	}

	static Item itemOf(String id) {
		// Unlike isPresent, Identifier.parse throws on a malformed id.
		return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
	}
}
