/** Stand-in for Minecraft's MultiPlayerGameMode (not the real class): the client game mode: item use in the air and on blocks, attacks, block breaking (progress per tick), menu clicks and the selected hotbar slot, done on the client and then by the server player in this process. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** What the client player does to the world and menus, forwarded to the server side. */
public class MultiPlayerGameMode {
    /**
     * The server player is called directly in this process; the game's client instead sends
     * packets for each action.
     */
    private final Minecraft minecraft;
    private int carriedIndex;
    private boolean destroying;
    private BlockPos destroyPos;
    private float destroyProgress;
    private int destroyDelay;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A client tick: the selected hotbar slot goes to the server when it changed. */
    public void tick() {
        ensureHasSentCarriedItem();
    }

    /** Tells the server player the client's selected hotbar slot, when it changed since last told. */
    private void ensureHasSentCarriedItem() {
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (minecraft.player == null || sp == null) {
            return;
        }
        int slot = minecraft.player.getInventory().getSelectedSlot();
        if (slot != carriedIndex) {
            carriedIndex = slot;
            sp.getInventory().setSelectedSlot(slot);
        }
    }

    /** The client's game mode, as the server has it for the client's player. */
    private GameType localMode() {
        ServerPlayer sp = PlayChannel.clientPlayer();
        return sp == null ? GameType.SURVIVAL : sp.gameMode.getGameModeForPlayer();
    }

    /**
     * Uses the held stack on a block: on the client level first (the block's hooks, then the item's useOn), then the
     * server player's use with the same hit; the server then sends the clicked block and the one against its face, and
     * the client's hand takes the server's stack. Returns the client's result.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ensureHasSentCarriedItem();
        InteractionResult result = performUseItemOn(player, hand, hit);
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp != null) {
            sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
            for (BlockPos pos : new BlockPos[] {hit.getBlockPos(), hit.getBlockPos().relative(hit.getDirection())}) {
                sp.connection.send(new ClientboundBlockUpdatePacket(pos, sp.level().getBlockState(pos)));
            }
            player.setItemInHand(hand, sp.getItemInHand(hand).copy());
        }
        return result;
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ClientLevel level = minecraft.level;
        if (level == null || localMode() == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = ServerPlayerGameMode.useBlock(player, level, stack, hand, hit);
        if (result != InteractionResult.PASS) {
            return result;
        }
        if (!stack.isEmpty() && !player.getCooldowns().isOnCooldown(stack)) {
            return stack.useOn(new UseOnContext(player, hand, hit));
        }
        return InteractionResult.PASS;
    }

    /** Attacks an entity: the server player attacks the server's entity with that id, then the client player swings at it. */
    public void attack(Player player, Entity target) {
        ensureHasSentCarriedItem();
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp != null && sp != player) {
            Entity onServer = sp.level().getEntity(target.getId());
            if (onServer != null) {
                sp.attack(onServer);
            }
        }
        if (localMode() != GameType.SPECTATOR) {
            player.attack(target);
        }
    }

    /** Whether a block is being broken. */
    public boolean isDestroying() {
        return destroying;
    }

    /**
     * The attack key starts on a block: in creative it breaks at once; otherwise at once when one tick's progress
     * breaks it, else breaking begins. True when breaking started or the block broke.
     */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        // The server hears nothing when breaking starts or stops, only the final break, unlike the
        // game, which sends start and abort actions.
        ensureHasSentCarriedItem();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level == null || player == null || localMode() == GameType.SPECTATOR || localMode() == GameType.ADVENTURE) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (localMode().isCreative() || (!state.isAir() && state.getDestroyProgress(player, level, pos) >= 1.0F)) {
            breakBlock(pos);
            destroyDelay = 5;
            return true;
        }
        if (!destroying || !pos.equals(destroyPos)) {
            destroying = !state.isAir();
            destroyPos = pos;
            destroyProgress = 0.0F;
        }
        return true;
    }

    /**
     * The attack key held on a block, each tick: after the delay following a break, creative breaks again; otherwise
     * the block's progress for this player adds up and the block breaks at 1. A new block starts over.
     */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        ensureHasSentCarriedItem();
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level == null || player == null) {
            return false;
        }
        if (localMode().isCreative()) {
            destroyDelay = 5;
            breakBlock(pos);
            return true;
        }
        if (!destroying || !pos.equals(destroyPos)) {
            return startDestroyBlock(pos, face);
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            destroying = false;
            return false;
        }
        destroyProgress += state.getDestroyProgress(player, level, pos);
        if (destroyProgress >= 1.0F) {
            destroying = false;
            destroyProgress = 0.0F;
            destroyDelay = 5;
            breakBlock(pos);
        }
        return true;
    }

    /** The attack key let go: breaking stops and its progress is lost. */
    public void stopDestroyBlock() {
        destroying = false;
        destroyProgress = 0.0F;
    }

    /** Breaks the block on the client, then the server player breaks it through its game mode. */
    private void breakBlock(BlockPos pos) {
        destroyBlock(pos);
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp != null) {
            sp.gameMode.destroyBlock(pos);
        }
    }

    /** The use key let go while using an item: the client player and the server player stop using it. */
    public void releaseUsingItem(Player player) {
        ensureHasSentCarriedItem();
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp != null && sp != player) {
            sp.releaseUsingItem();
        }
        player.releaseUsingItem();
    }

    /** Uses the held stack in the air: on the client first, then the server player's use, as the use packet has it. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ensureHasSentCarriedItem();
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

    /** Breaks a block in the client level; true when something was there and the held item may break it. */
    public boolean destroyBlock(BlockPos pos) {
        if (minecraft.level == null) {
            return false;
        }
        BlockState state = minecraft.level.getBlockState(pos);
        if (minecraft.player != null && !minecraft.player.getMainHandItem().canDestroyBlock(state, minecraft.level, pos,
                minecraft.player)) {
            return false;
        }
        // The block is removed without the block's break hooks or drops, which the game's client
        // runs before removing it.
        boolean had = !state.isAir();
        if (had) {
            minecraft.level.removeBlock(pos, false);
        }
        return had;
    }
}
