package com.ralvivio.v1.common.gift;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.OukaMod;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Who has opened the apology gift — a set of UUIDs, and nothing else.
 */
public final class GiftLedger extends SavedData {

	/**
	 * Saved as a plain list of UUIDs; loading collapses any repeats back into the set.
	 */
	public static final Codec<GiftLedger> CODEC = UUIDUtil.CODEC.listOf()
			.xmap(GiftLedger::of, ledger -> List.copyOf(ledger.opened));

	public static final SavedDataType<GiftLedger> TYPE =
			new SavedDataType<>(OukaMod.id("apology_gift"), GiftLedger::new, CODEC, null);

	private final Set<UUID> opened = new HashSet<>();

	private static GiftLedger of(Collection<UUID> uuids) {
		GiftLedger ledger = new GiftLedger();
		ledger.opened.addAll(uuids);
		return ledger;
	}

	/**
	 * Every dimension reads and writes the same ledger, so a gift opened in one dimension counts
	 * everywhere.
	 */
	public static GiftLedger get(MinecraftServer server) {
		// Stored in the overworld's data storage only: the ledger is server-wide.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public boolean hasOpened(UUID player) {
		return this.opened.contains(player);
	}

	/**
	 * Records the opening.
	 *
	 * @return {@code true} when it was actually written down
	 */
	public boolean markOpened(UUID player) {
		// A second mark for the same player leaves the data clean and reports false.
		if (!this.opened.add(player)) {
			return false;
		}
		// Without setDirty the new entry would not be saved and the player could redeem again
		// after a restart.
		this.setDirty();
		return true;
	}
}
