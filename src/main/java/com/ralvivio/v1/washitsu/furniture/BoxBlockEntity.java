/*
 * Keeps a nine-slot container that players use through a JubakoMenu, and counts how many
 * non-spectators have it open via the container's startOpen and stopOpen. When that count moves
 * between zero and nonzero, the game time is stamped, the open or close sound plays and an update
 * goes to clients. Saving writes only the items, while the client update tag carries only the
 * count and the stamp, and loadAdditional reads both kinds of tag. Subclasses supply the block
 * entity type and the two sounds.
 */
package com.ralvivio.v1.washitsu.furniture;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The nine-slot storage furniture (the kiri tansu's drawers, the urushi jubako's tiers), opened as a
 * {@link JubakoMenu}. It counts the players who have it open and stamps the game time the count last went
 * between none and some, so every client animates the drawers or lid alike ({@link FurnitureMotion}).
 */
public abstract class BoxBlockEntity extends BlockEntity implements GeoBlockEntity, MenuProvider {
    private static final String TAG_ITEMS = "items";
    /**
     * Written only into the client update tag; saveAdditional leaves these two out, so a load from
     * saved data keeps the current values.
     */
    private static final String TAG_OPENERS = "openers";
    private static final String TAG_CHANGED_AT = "open_changed_at";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final SoundEvent openSound;
    private final SoundEvent closeSound;
    /**
     * Players with the menu open, spectators excluded; opened keeps it from going below zero.
     */
    private int openers;
    /**
     * Stays at NEVER until the box first opens.
     */
    private long openChangedAt = FurnitureMotion.NEVER;

    /** The nine slots, counting who has them open and reachable only from beside the box. */
    private final SimpleContainer box = new SimpleContainer(JubakoMenu.BOX_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Passing the change on marks the block entity itself changed, so the moved items are
            // saved with the chunk.
            BoxBlockEntity.this.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // The menu stays usable only while this very block entity is still at its position and
            // the player is within 8 blocks of the block's centre (8 squared is 64).
            return level != null && level.getBlockEntity(worldPosition) == BoxBlockEntity.this
                    && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5) <= 64.0;
        }

        @Override
        public void startOpen(Player player) {
            // Spectators are not counted, so a watching spectator neither opens the lid nor plays
            // a sound.
            if (!player.isSpectator()) opened(1);
        }

        @Override
        public void stopOpen(Player player) {
            if (!player.isSpectator()) opened(-1);
        }
    };

    protected BoxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                             SoundEvent openSound, SoundEvent closeSound) {
        super(type, pos, state);
        this.openSound = openSound;
        this.closeSound = closeSound;
    }

    /** How many players have the box open. */
    public int openers() {
        return openers;
    }

    /** The game time the box last opened or shut, or {@link FurnitureMotion#NEVER}. */
    public long openChangedAt() {
        return openChangedAt;
    }

    /**
     * Example: with 0 openers and delta +1, wasOpen is false and openers becomes 1, so the state
     * changes and the open sound plays. A second opener takes it to 2 with no change, and one of
     * the two leaving takes it back to 1, still with nothing to report.
     */
    private void opened(int delta) {
        boolean wasOpen = openers > 0;
        openers = Math.max(0, openers + delta);
        // Without a level the count is still kept, but no stamp, sound or update follows; the same
        // happens when the open state did not change.
        if (level == null || wasOpen == openers > 0) return;
        openChangedAt = level.getGameTime();
        // A null player means the sound is not held back from anyone, the opener included.
        level.playSound(null, worldPosition, wasOpen ? closeSound : openSound, SoundSource.BLOCKS, 0.7F, 1.0F);
        // This pushes the new count and stamp to clients through getUpdatePacket, so every client
        // starts the motion from the same game time.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public Component getDisplayName() {
        // The menu's title is the block's own name.
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The server's menu works on the real container, and the JubakoMenu constructor calls
        // startOpen on it, which counts this player as an opener.
        return new JubakoMenu(containerId, inventory, box);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The container's item list is copied into a new list before it is stored.
        output.store(TAG_ITEMS, ItemStack.OPTIONAL_CODEC.listOf(), new ArrayList<>(box.getItems()));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing tag reads as an empty list. Slots beyond the saved entries are emptied, and
        // extra entries are ignored. An update tag carries no items, so on a client every slot is
        // left empty.
        List<ItemStack> saved = input.read(TAG_ITEMS, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int slot = 0; slot < box.getContainerSize(); slot++) {
            box.getItems().set(slot, slot < saved.size() ? saved.get(slot) : ItemStack.EMPTY);
        }
        // If the tag lacks these keys, as saved data does, the current values are kept.
        openers = input.getIntOr(TAG_OPENERS, openers);
        openChangedAt = input.getLongOr(TAG_CHANGED_AT, openChangedAt);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Only the server drops the contents, spilling each stack from the container at the
        // block's position.
        if (level != null && !level.isClientSide()) Containers.dropContents(level, pos, box);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's output, which is only the open count and the stamp.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client only needs the open state to animate; the items stay on the server.
        CompoundTag tag = new CompoundTag();
        tag.putInt(TAG_OPENERS, openers);
        tag.putLong(TAG_CHANGED_AT, openChangedAt);
        return tag;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No controllers; the renderers move the drawers and lid themselves.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // One cache for this block entity, created along with the object.
        return cache;
    }
}
