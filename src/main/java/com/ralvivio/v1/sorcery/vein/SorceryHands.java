package com.ralvivio.v1.sorcery.vein;

import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/** What a player holds for sorcery: the sigil focus (blade rain, status, sights) or the spirit lens. */
public final class SorceryHands {
    private SorceryHands() {
    }

    /** Whether the player holds a sigil focus in either hand. */
    public static boolean focus(Player player) {
        return holds(player, OukaItems.SIGIL_FOCUS);
    }

    /** Whether the player holds a spirit lens in either hand. */
    public static boolean lens(Player player) {
        return holds(player, OukaItems.SIGHT_LENS);
    }

    /**
     * Either hand counts. An item in both hands still gives a plain true.
     */
    private static boolean holds(Player player, Item item) {
        return player.getMainHandItem().is(item) || player.getOffhandItem().is(item);
    }
}
