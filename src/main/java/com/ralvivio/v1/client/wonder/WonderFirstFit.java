package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.wonder.WonderAttachmentItem;
import com.ralvivio.v1.wonder.WonderGunItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * First-fit tip: when a Wonder part lands in your inventory while you're
 * holding a Wonder gun, one overlay line is shown — once per world.
 */
final class WonderFirstFit {

	private static final String FILE = "wonder_first_fit.txt"; // worlds already told (config/ouka/)

	private static Set<String> shown;
	/**
	 * -1 means no baseline; the first tick in a world sets the count without showing the tip, so
	 * joining with parts already carried doesn't trigger it.
	 */
	private static int lastCount = -1;

	private WonderFirstFit() {
	}

	static void tick(Minecraft minecraft) {
		LocalPlayer player = minecraft.player;
		if (player == null) {
			// Resetting on leave means the next world starts without a baseline.
			lastCount = -1;
			return;
		}
		int count = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.getItem() instanceof WonderAttachmentItem) {
				count += stack.getCount();
			}
		}
		boolean holdingGun = WonderGunItem.rosterOf(player.getMainHandItem()) != null;
		// Needs a rise in the total part count while a Wonder gun is in the main hand; a swap
		// within the inventory keeps the count the same and never fires.
		if (lastCount >= 0 && count > lastCount && holdingGun) {
			String world = worldKey(minecraft);
			if (!seen().contains(world)) {
				player.sendOverlayMessage(Component.translatable("ouka.wonder.tip.first_fit"));
				remember(world);
			}
		}
		lastCount = count;
	}

	/** stable per save: single player keys on the level name, multiplayer on the server ip. */
	static String worldKey(Minecraft minecraft) {
		if (minecraft.getSingleplayerServer() != null) {
			return "single:" + minecraft.getSingleplayerServer().getWorldData().getLevelName();
		}
		ServerData server = minecraft.getCurrentServer();
		// Multiplayer keys on the address as typed; the same server reached by two addresses
		// counts as two worlds.
		return "multi:" + (server == null ? "unknown" : server.ip);
	}

	private static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve("ouka").resolve(FILE);
	}

	private static Set<String> seen() {
		// Loaded once per run and cached; edits to the file while the game runs are not seen.
		if (shown == null) {
			shown = new HashSet<>();
			try {
				Path f = file();
				if (Files.isRegularFile(f)) {
					// Each line is one world key, written by remember.
					shown.addAll(Files.readAllLines(f, StandardCharsets.UTF_8));
				}
			} catch (IOException | RuntimeException ignored) {
				// an unreadable file just means the tip may show again
			}
		}
		return shown;
	}

	private static void remember(String world) {
		// Added to memory first, so even if the write fails the tip stays quiet for the rest of
		// the run.
		seen().add(world);
		try {
			Path f = file();
			Files.createDirectories(f.getParent());
			// Rewrites the whole set every time; HashSet order is not fixed, so line order can
			// change between writes.
			Files.writeString(f, String.join("\n", shown) + "\n", StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException ignored) {
		}
	}
}
