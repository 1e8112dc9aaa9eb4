/** Stand-in for Minecraft's MultiPlayerGameMode (not the real class): the client game mode: sends item use, menu clicks and block breaking to the server player in this process. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

/** What the client player does to the world and menus, forwarded to the server side. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Uses the held stack in the air: on the client first, then the server player's use, as the use packet has it. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, minecraft.level, hand);
        if (result == InteractionResult.PASS) {
            result = player.getItemInHand(hand).use(minecraft.level, player, hand);
        }
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp != null && sp != player) {
            sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
        }
        return result;
    }

    /** Clicks a menu button: the server player's open menu with that id runs clickMenuButton (the client menu follows on the next tick). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp != null && sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
            sp.containerMenu.clickMenuButton(sp, buttonId);
        }
    }

    /** Clicks a slot: the client menu predicts, the server player's menu with that id runs the click. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu client = player.containerMenu;
        if (client != null && client.containerId == containerId) {
            client.clicked(slotId, button, input, player);
        }
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp != null && sp != player && sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
            sp.containerMenu.clicked(slotId, button, input, sp);
        }
    }

    /** Breaks a block in the client level; true when something was there. */
    public boolean destroyBlock(BlockPos pos) {
        if (minecraft.level == null) {
            return false;
        }
        boolean had = !minecraft.level.getBlockState(pos).isAir();
        if (had) {
            minecraft.level.removeBlock(pos, false);
        }
        return had;
    }
}
