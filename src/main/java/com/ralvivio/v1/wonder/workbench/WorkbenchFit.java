package com.ralvivio.v1.wonder.workbench;

import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.GunRules;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.OukaWeaponComponents;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.firearm.server.GunService;
import com.ralvivio.v1.firearm.server.MountVerdict;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderMount;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Server-side mount/unmount of one socket on a Wonder gun stack.
 *
 * <p>Outside creative the new part is taken from the player's inventory and a displaced part goes
 * back to the player (creative: nothing consumed, nothing returned). Rounds returned by the change
 * go to the inventory as the gun's first ammo item. Checks run before anything is granted or
 * consumed.
 */
public final class WorkbenchFit {

    private WorkbenchFit() {
    }

    /**
     * Mount/unmount one socket of the gun stack in place. Besides settling its state, mutates
     * {@code gun} only when the verdict is MOUNTED/UNMOUNTED: new mods, the builtins-applied flag and
     * the new state.
     */
    public static MountVerdict apply(ServerPlayer player, ItemStack gun, Socket socket,
            @Nullable Identifier partId, long now) {
        WonderRoster roster = WonderGunItem.rosterOf(gun);
        if (roster == null) {
            return MountVerdict.NO_GUN;
        }
        GunDefinition base = WonderDefinitions.gun(roster.id());
        if (base == null) {
            return MountVerdict.NO_DEFINITION;
        }
        boolean creative = player.hasInfiniteMaterials();

        // Settle time-based progress first and write it back.
        GunState stored = WonderGunItem.state(gun);
        // Progress is settled and saved before any early return, so even a rejected request leaves
        // the stored state up to date.
        GunState state = GunRules.settle(base, stored, now, creative);
        GunService.writeBack(gun, stored, state);

        // A busy gun can't be re-fitted.
        if (GunRules.busy(state, now)) {
            return MountVerdict.BUSY;
        }

        GunMods current = WonderGunItem.mods(gun);
        if (current == null) {
            current = GunMods.NONE;
        }
        @Nullable FittingDefinition part = partId == null ? null
                : WonderAttachmentDefinitions.current().parts().get(codeOf(partId));
        Inventory inv = player.getInventory();
        Item partItem = partId == null ? null : BuiltInRegistries.ITEM.getValue(partId);
        // The new part must be carried up front; it is only consumed after the mount lands.
        if (partItem != null && !creative && count(inv, partItem) < 1) {
            return MountVerdict.NOT_CARRIED;
        }

        var change = WonderMount.change(base, current, state, socket, partId, part, now);
        // Any verdict other than MOUNTED or UNMOUNTED returns before the gun or inventory is
        // touched.
        if (change.verdict() != WonderMount.Verdict.MOUNTED && change.verdict() != WonderMount.Verdict.UNMOUNTED) {
            return toGunVerdict(change.verdict());
        }

        // Read before the mods are replaced, because afterwards the socket holds the new part.
        Identifier displaced = current.mounted().get(socket);
        gun.set(OukaWeaponComponents.GUN_MODS, change.mods());
        // Every successful change marks the built-in parts as applied on the stack.
        gun.set(OukaWeaponComponents.WONDER_BUILTINS_APPLIED, true);
        GunService.writeBack(gun, state, change.state());

        if (!creative) {
            if (partItem != null) {
                removeOne(inv, partItem);
            }
            // If a displaced id has no registered item, nothing is returned to the player for it.
            Item old = displaced == null ? null : BuiltInRegistries.ITEM.getValue(displaced);
            if (old != null) {
                giveBack(player, new ItemStack(old));
            }
        }
        // Rounds returned by the change go straight to the inventory (split by stack cap, drop-on-full).
        if (change.returnedRounds() > 0 && !base.ammo().isEmpty()) {
            Item round = BuiltInRegistries.ITEM.getValue(base.ammo().get(0));
            if (round != null) {
                int left = change.returnedRounds();
                int stackCap = new ItemStack(round).getMaxStackSize();
                while (left > 0) {
                    // Example: 150 rounds with a stack cap of 64 are given as 64, 64 and 22. Any
                    // stack that does not fit is dropped.
                    int take = Math.min(stackCap, left);
                    giveBack(player, new ItemStack(round, take));
                    left -= take;
                }
            }
        }
        return change.verdict() == WonderMount.Verdict.MOUNTED ? MountVerdict.MOUNTED : MountVerdict.UNMOUNTED;
    }

    /** {@code ouka:wonder_part_grip} → {@code grip}. */
    static String codeOf(Identifier partId) {
        String path = partId.getPath();
        // An id without the prefix keeps its whole path, so ouka:grip also maps to grip.
        return path.startsWith("wonder_part_")
                ? path.substring("wonder_part_".length())
                : path;
    }

    private static MountVerdict toGunVerdict(WonderMount.Verdict verdict) {
        return switch (verdict) {
            case NO_SOCKET -> MountVerdict.NO_SOCKET;
            case UNKNOWN_PART -> MountVerdict.UNKNOWN_PART;
            // Every other verdict that is not a success reports as UNCHANGED.
            default -> MountVerdict.UNCHANGED;
        };
    }

    private static int count(Inventory inv, Item item) {
        int total = 0;
        for (int s = 0; s < inv.getContainerSize(); s++) {
            ItemStack held = inv.getItem(s);
            if (held.is(item)) {
                total += held.getCount();
            }
        }
        return total;
    }

    /**
     * Only one item is taken, from the first matching slot in inventory order.
     */
    private static void removeOne(Inventory inv, Item item) {
        for (int s = 0; s < inv.getContainerSize(); s++) {
            ItemStack held = inv.getItem(s);
            if (held.is(item)) {
                held.shrink(1);
                return;
            }
        }
    }

    private static void giveBack(ServerPlayer player, ItemStack stack) {
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }
}
