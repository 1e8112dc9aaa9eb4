package com.ralvivio.v1.washitsu.display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A fixed number of display slots, each holding one item: the shared block entity of the stands,
 * shelves and tables that show what is put on them. Contents are saved, synced to clients and
 * dropped when the block goes.
 */
public class DisplaySlotsBlockEntity extends BlockEntity {
    private static final String TAG_ITEMS = "items";

    /**
     * Each entry is either EMPTY or a single item.
     */
    private final ItemStack[] items;

    public DisplaySlotsBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        items = new ItemStack[slots];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int slots() {
        return items.length;
    }

    public ItemStack item(int slot) {
        // Returns the stored stack itself, not a copy.
        return items[slot];
    }

    /** Seats one item of {@code stack} (a copy; the caller consumes it) in the slot. */
    public void put(int slot, ItemStack stack) {
        // Only one item is ever stored, whatever the stack's count.
        items[slot] = stack.copyWithCount(1);
        changed();
    }

    /** Empties the slot and returns what it held. */
    public ItemStack take(int slot) {
        ItemStack taken = items[slot];
        items[slot] = ItemStack.EMPTY;
        changed();
        return taken;
    }

    /**
     * A hand used on the slot: a held item goes into an empty slot, an empty hand takes the slot's item.
     * The client only reports success so the hand swings.
     */
    public InteractionResult use(int slot, ItemStack stack, Player player, InteractionHand hand) {
        // This also absorbs the -1 from DisplayPieceBlock.pick when no slot fits.
        if (slot < 0 || slot >= items.length) return InteractionResult.PASS;
        boolean placing = !stack.isEmpty();
        // Placing needs an empty slot and taking needs a filled one. Otherwise the click passes.
        if (placing != items[slot].isEmpty()) return InteractionResult.PASS;
        // The client changes nothing. The server's block update brings the new contents.
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;
        if (placing) {
            put(slot, stack);
            stack.consume(1, player); // creative leaves the hand untouched
        } else {
            // The hand is empty here, so the taken item goes straight into it.
            player.setItemInHand(hand, take(slot));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    private void changed() {
        setChanged();
        // level is null before the block entity is in a world. The UPDATE_CLIENTS flag syncs the
        // change through getUpdatePacket.
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Empty slots are saved too, through OPTIONAL_CODEC, so each item keeps its slot index.
        output.store(TAG_ITEMS, ItemStack.OPTIONAL_CODEC.listOf(), new ArrayList<>(Arrays.asList(items)));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // With a missing tag all slots load empty. A shorter list leaves the rest empty, and a
        // longer list's extras are ignored.
        List<ItemStack> saved = input.read(TAG_ITEMS, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int slot = 0; slot < items.length; slot++) {
            items[slot] = slot < saved.size() ? saved.get(slot) : ItemStack.EMPTY;
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops happen only on the server. Clearing each slot keeps an item from being dropped
        // twice.
        if (level instanceof ServerLevel server) {
            for (int slot = 0; slot < items.length; slot++) {
                if (!items[slot].isEmpty()) Block.popResource(server, pos, items[slot]);
                items[slot] = ItemStack.EMPTY;
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The chunk sync and the update packet carry the same data as a save, without the id and
        // position.
        return saveCustomOnly(registries);
    }
}
