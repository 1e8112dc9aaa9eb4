/*
 * Static helpers that turn a PDA's stored binding into a live vault and open the terminal menu for
 * it. resolve looks up the binding's dimension and that level's VaultLedger, and accepts the vault
 * at the bound controller only if its id still matches. UplinkMenu.stillValid combines resolve
 * with holds to keep the menu open, and open calls resolve before creating the menu. open sends
 * the binding to the client as screen-opening data and gives the server menu a VaultStorages
 * handle. It registers that menu as a watcher only after confirming the menu became the player's
 * open container.
 */
package com.ralvivio.v1.industry.uplink;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.UplinkBindingComponent;
import com.ralvivio.v1.common.component.VaultStorageComponent;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.vault.VaultLedger;
import com.ralvivio.v1.industry.vault.VaultStorages;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** 次元互联 PDA 的绑定解析与终端打开。*/
public final class Uplinks {
    private Uplinks() {
    }

    /** 把绑定解析到库：未绑定、维度不存在、无账本或 UUID 不匹配时返回 null。*/
    public static VaultLedger.@Nullable Vault resolve(MinecraftServer server, @Nullable UplinkBindingComponent binding) {
        // A binding that carries the NONE vault id counts as unbound.
        if (binding == null || VaultStorageComponent.NONE.equals(binding.vault())) {
            return null;
        }
        ServerLevel level = server.getLevel(binding.dimension());
        if (level == null) {
            return null;
        }
        VaultLedger ledger = level.getDataStorage().get(VaultLedger.TYPE);
        // A dimension with no stored ledger yields null, and the binding is treated as lost.
        if (ledger == null) {
            return null;
        }
        VaultLedger.Vault vault = ledger.byController(binding.controller());
        // The id comparison rejects the binding when the controller position now belongs to a
        // vault with a different id.
        return vault != null && vault.id().equals(binding.vault()) ? vault : null;
    }

    /** 主手或副手持有同一绑定的 PDA。*/
    public static boolean holds(Player player, UplinkBindingComponent binding) {
        return bound(player.getMainHandItem(), binding) || bound(player.getOffhandItem(), binding);
    }

    private static boolean bound(ItemStack stack, UplinkBindingComponent binding) {
        // Both the item type and an equal binding are required, so a PDA rebound to another
        // controller no longer keeps an open menu valid.
        return stack.is(OukaItems.DIMENSIONAL_UPLINK_PDA) && binding.equals(stack.get(OukaDataComponents.UPLINK_BINDING));
    }

    /** 打开终端：未绑定或库无法解析时提示并返回 false。*/
    public static boolean open(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        UplinkBindingComponent binding = stack.get(OukaDataComponents.UPLINK_BINDING);
        // The item type is checked too, so a binding component on another item does not open the
        // terminal.
        if (!stack.is(OukaItems.DIMENSIONAL_UPLINK_PDA) || binding == null) {
            player.sendOverlayMessage(Component.translatable("ouka.dimensional_uplink_pda.not_bound"));
            return false;
        }
        VaultLedger.Vault vault = resolve(player.level().getServer(), binding);
        if (vault == null) {
            player.sendOverlayMessage(Component.translatable("ouka.dimensional_uplink_pda.lost"));
            return false;
        }
        // The handle is obtained once and captured by createMenu, so the server menu works on the
        // vault id resolved at opening time.
        VaultStorages.Handle handle = VaultStorages.of(player.level().getServer(), vault.id());
        player.openMenu(new ExtendedMenuProvider<UplinkBindingComponent>() {
            @Override
            public UplinkBindingComponent getScreenOpeningData(ServerPlayer serverPlayer) {
                // The binding is sent as opening data, so the client-side menu is built with the
                // same binding the server menu holds.
                return binding;
            }

            @Override
            public Component getDisplayName() {
                return Component.translatable("container.ouka.dimensional_uplink_pda");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) {
                return UplinkMenu.server(containerId, inventory, player, binding, handle);
            }
        });
        // 菜单未打开则不登记监听、不播音效
        if (player.containerMenu instanceof UplinkMenu menu && menu.binding().equals(binding)) {
            // Pairs with VaultStorages.unwatch in UplinkMenu.removed, which runs when the menu
            // closes.
            VaultStorages.watch(handle, menu, player);
            OukaSounds.toPlayer(player, OukaSounds.UI_UPLINK_OPEN, SoundSource.PLAYERS, 0.7f, 1f);
            return true;
        }
        return false;
    }
}
