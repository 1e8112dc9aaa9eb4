package com.ralvivio.v1.client.wonder;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.firearm.net.GunActionPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Registers the wonder melee key and forwards each press to the server as a
 * gun action for the selected hotbar slot. No gesture interpretation happens
 * on the client.
 */
public final class WonderMeleeKeys {

	public static final String CATEGORY_KEY = "key.category.ouka.wonder";

	private static KeyMapping melee;

	private WonderMeleeKeys() {}

	public static void init() {
		KeyMapping.Category category = KeyMapping.Category.register(OukaMod.id("wonder"));
		// V is used as the default binding. Players can rebind it under the wonder
		// category.
		melee = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.ouka.wonder_melee", InputConstants.Type.KEYBOARD, InputConstants.KEY_V, category));

		ClientTickEvents.END_CLIENT_TICK.register(WonderMeleeKeys::poll);
	}

	private static void poll(Minecraft client) {
		// One melee action is sent per queued click.
		while (melee.consumeClick()) {
			LocalPlayer player = client.player;
			// canSend is false when the server has no receiver for this payload, so the press is
			// dropped instead of being sent.
			if (player != null && ClientPlayNetworking.canSend(GunActionPayload.TYPE)) {
				// Action code 8 is the melee action. The selected slot is narrowed to a byte, so
				// the server receives the slot index rather than an item.
				ClientPlayNetworking.send(new GunActionPayload((byte) 8, (byte) player.getInventory().getSelectedSlot()));
			}
		}
	}
}
