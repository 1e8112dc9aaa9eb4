package com.ralvivio.v1.industry.silo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * One silo's saved data: the item counts, the manual order, the formed flag and each player's sort choice.
 *
 * <p>
 * {@link SiloInventory#touchedAt} is saved alongside each count so recency order survives restarts.
 */
public final class SiloData extends SavedData {
	/**
	 * One player's choice of view; {@code sort} is a {@link SiloSort} ordinal.
	 */
	public record Pref(int sort, boolean reversed) {
		/**
		 * With no saved choice, a player sees the view sorted by count, not reversed.
		 */
		public static final Pref DEFAULT = new Pref(SiloSort.COUNT.ordinal(), false);

		public static final Codec<Pref> CODEC = RecordCodecBuilder
				.create(i -> i.group(
						Codec.INT.fieldOf("sort").forGetter(Pref::sort),
						Codec.BOOL.fieldOf("reversed").forGetter(Pref::reversed)).apply(i, Pref::new));
	}

	private record Entry(ItemVariant item, long count, long touched) {
		/**
		 * Entries saved without a touched value load with touched set to 0.
		 */
		static final Codec<Entry> CODEC = RecordCodecBuilder
				.create(i -> i.group(
						ItemVariant.CODEC.fieldOf("item").forGetter(Entry::item),
						Codec.LONG.fieldOf("count").forGetter(Entry::count),
						Codec.LONG.lenientOptionalFieldOf("touched", 0L).forGetter(Entry::touched)).apply(i, Entry::new));
	}

	private final SiloInventory<ItemVariant> inventory = new SiloInventory<>();
	private final List<ItemVariant> manual = new ArrayList<>();
	private final Map<UUID, Pref> prefs = new HashMap<>();
	private boolean formed;

	/**
	 * The save codec; entries with a blank item or a non-positive count are skipped on load rather than failing the
	 * read.
	 */
	public static final Codec<SiloData> CODEC = RecordCodecBuilder.create(i -> i.group(
			Entry.CODEC.listOf().lenientOptionalFieldOf("entries", List.of()).forGetter(SiloData::entriesForSave),
			ItemVariant.CODEC.listOf().lenientOptionalFieldOf("manual", List.of()).forGetter(SiloData::manualForSave),
			Codec.BOOL.lenientOptionalFieldOf("formed", false).forGetter(SiloData::formed),
			Codec.unboundedMap(Codec.STRING, Pref.CODEC).lenientOptionalFieldOf("prefs", Map.of())
					.forGetter(SiloData::prefsForSave))
			.apply(i, SiloData::fromSaved));

	private static SiloData fromSaved(List<Entry> entries, List<ItemVariant> manual, boolean formed,
			Map<String, Pref> prefs) {
		SiloData data = new SiloData();

		for (Entry entry : entries) {
			// A blank item or a zero or negative count is dropped with a warning instead of
			// failing the whole file.
			if (entry.item().isBlank() || entry.count() <= 0) {
				OukaMod.LOGGER.warn("OUKA subspace silo: skipped one blank or empty entry");
				continue;
			}

			data.inventory.load(entry.item(), entry.count(), entry.touched());
		}

		// The commit runs once, after every count has been loaded.
		data.inventory.commit();
		data.manual.addAll(manual);
		data.formed = formed;

		// Player ids are saved as strings. An id that does not parse is skipped with a warning,
		// and the other sort choices still load.
		prefs.forEach((id, pref) -> {
			try {
				data.prefs.put(UUID.fromString(id), pref);
			} catch (IllegalArgumentException bad) {
				OukaMod.LOGGER.warn("OUKA subspace silo: skipped a sort choice with a bad player id");
			}
		});

		return data;
	}

	private List<Entry> entriesForSave() {
		List<Entry> out = new ArrayList<>(inventory.kinds());
		// Each count is saved with its touched time, so the order by recency is kept.
		inventory.forEach((item, count) -> out.add(new Entry(item, count, inventory.touchedAt(item))));

		return out;
	}

	/**
	 * The manual order, trimmed of anything the silo no longer holds.
	 */
	private List<ItemVariant> manualForSave() {
		List<ItemVariant> out = new ArrayList<>(manual.size());

		for (ItemVariant item : manual) {
			// Items the silo has emptied are left out of the saved manual order. The manual order
			// in memory keeps them until the next save and load.
			if (inventory.amount(item) > 0) out.add(item);
		}

		return out;
	}

	private Map<String, Pref> prefsForSave() {
		Map<String, Pref> out = new HashMap<>();
		prefs.forEach((id, pref) -> out.put(id.toString(), pref));

		return out;
	}

	/**
	 * One saved file per silo, under {@code subspace_silos/}.
	 */
	public static SavedDataType<SiloData> type(UUID id) {
		// The file name includes the silo's id, so each silo has its own saved file.
		return new SavedDataType<>(OukaMod.id("subspace_silos/" + id), SiloData::new, CODEC, null);
	}

	/**
	 * Created empty on first touch.
	 */
	public static SiloData get(MinecraftServer server, UUID id) {
		return server.getDataStorage().computeIfAbsent(type(id));
	}

	/**
	 * The live item counts.
	 */
	public SiloInventory<ItemVariant> inventory() {
		return inventory;
	}

	/**
	 * The manual sort's order, front to back; only meaningful under {@link SiloSort#MANUAL}.
	 */
	public List<ItemVariant> manual() {
		// A copy is returned, so callers cannot change the stored order without going through
		// setManual.
		return new ArrayList<>(manual);
	}

	public void setManual(List<ItemVariant> order) {
		manual.clear();
		manual.addAll(order);
		setDirty();
	}

	public boolean formed() {
		return formed;
	}

	public void setFormed(boolean formed) {
		if (this.formed != formed) {
			this.formed = formed;
			setDirty();
		}
	}

	public Pref pref(UUID player) {
		return prefs.getOrDefault(player, Pref.DEFAULT);
	}

	public void setPref(UUID player, Pref pref) {
		// A choice equal to the stored one does not mark the data dirty. A player with no stored
		// choice always gets one saved, even if it matches the default.
		if (!pref.equals(prefs.get(player))) {
			prefs.put(player, pref);
			setDirty();
		}
	}

	/**
	 * Marks the data dirty after the counts change.
	 */
	public void markChanged() {
		setDirty();
	}

}
