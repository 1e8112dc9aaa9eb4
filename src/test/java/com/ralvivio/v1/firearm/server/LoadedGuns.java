package com.ralvivio.v1.firearm.server;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.firearm.GunAction;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.OukaWeaponComponents;
import com.ralvivio.v1.wonder.WonderGunItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Test support: a Wonder gun put in the player's hand with a given magazine. */
public final class LoadedGuns {
    private LoadedGuns() {
    }

    /** The first Wonder gun, in the selected slot, with {@code magazine} rounds and a round chambered or not. */
    public static ItemStack hold(ServerPlayer player, int magazine, boolean chambered) {
        // Always the first registered Wonder gun.
        WonderGunItem gun = OukaItems.WONDER_GUNS.get(0);
        ItemStack stack = new ItemStack(gun);
        GunState empty = GunState.EMPTY;
        // Only the magazine and the chambered flag vary; the fire mode is taken from the empty
        // state and every other field starts at zero or none.
        stack.set(OukaWeaponComponents.GUN_STATE, new GunState(magazine, chambered, 0, empty.fireMode(), false,
                0, 0f, 0L, false, 0, GunAction.NONE, 0L, 0L, GunState.Salvo.NONE));
        player.getInventory().setSelectedItem(stack);
        // Returns what the main hand holds after the set, which is the stack later reads of the
        // hand see.
        return player.getMainHandItem();
    }

    /**
     * The gun state of whatever the main hand holds now.
     */
    public static GunState state(ServerPlayer player) {
        return WonderGunItem.state(player.getMainHandItem());
    }
}
