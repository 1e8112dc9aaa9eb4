package com.ralvivio.v1.industry.heavy.cryo;

import net.minecraft.network.chat.Component;

/**
 * A product the Cryo Compressor can be set to make: its persisted key, the registry id of the
 * item it yields, and the name of the recipe that makes it.
 *
 * <p>The selector addresses products by {@link #ordinal()}; saves store the {@link #key()}. An
 * unknown index or key resolves to {@link #DEFAULT}.
 */
public enum CompressorProduct {
	/**
	 * Declaration order is the selector index, so reordering or inserting a constant changes which
	 * product an existing selector position picks. Saves are unaffected because they store the
	 * key.
	 */
	ICE("ice", "minecraft:ice", "cryo_compressor_a_ice"),
	FROSTED_ICE("frosted_ice", "ouka:stabilised_frosted_ice", "cryo_compressor_b_stabilised_frosted_ice"),
	PACKED_ICE("packed_ice", "minecraft:packed_ice", "cryo_compressor_c_packed_ice_from_water"),
	BLUE_ICE("blue_ice", "minecraft:blue_ice", "cryo_compressor_d_blue_ice_from_water");

	/** The product used when none was chosen or a saved one is unknown. */
	public static final CompressorProduct DEFAULT = ICE;

	/**
	 * The key is both the saved value and the lang key suffix, so renaming one breaks old saves
	 * and the caption.
	 */
	private final String key;
	private final String outputId;
	private final String recipeName;

	CompressorProduct(String key, String outputId, String recipeName) {
		this.key = key;
		this.outputId = outputId;
		this.recipeName = recipeName;
	}

	/** Stable persisted identity. */
	public String key() {
		return key;
	}

	/** Registry id of the item this product yields. */
	public String outputId() {
		return outputId;
	}

	/** Name of the recipe that makes this product. */
	public String recipeName() {
		return recipeName;
	}

	/** Resolve a selector index back to a product, out-of-range → {@link #DEFAULT}. */
	public static CompressorProduct byIndex(int index) {
		CompressorProduct[] all = values();
		// Negative and too-large indices both fall back, so a stale index sent from a client never
		// throws.
		return index >= 0 && index < all.length ? all[index] : DEFAULT;
	}

	/** Resolve a persisted key back to a product, unknown → {@link #DEFAULT}. */
	public static CompressorProduct byKey(String key) {
		// A linear scan over four constants. An empty or unknown key, as on a first load, returns
		// DEFAULT.
		for (CompressorProduct product : values())
			if (product.key.equals(key))
				return product;
		return DEFAULT;
	}

	/** The selector caption, as a translatable lang key. */
	public Component displayName() {
		return Component.translatable("ouka.cryo.product." + key);
	}
}
