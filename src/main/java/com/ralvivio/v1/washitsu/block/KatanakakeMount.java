package com.ralvivio.v1.washitsu.block;

import net.minecraft.util.StringRepresentable;

/**
 * What a katanakake stand fixes to — the floor or a wall.
 */
public enum KatanakakeMount implements StringRepresentable {
	/**
	 * The serialized names are stored in block states; renaming one breaks saved worlds.
	 */
	FLOOR("floor"),
	WALL("wall");

	private final String serialized;

	KatanakakeMount(String serialized) {
		this.serialized = serialized;
	}

	@Override
	public String getSerializedName() {
		return serialized;
	}
}
