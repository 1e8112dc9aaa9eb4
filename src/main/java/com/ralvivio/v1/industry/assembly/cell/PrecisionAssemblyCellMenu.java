package com.ralvivio.v1.industry.assembly.cell;

import com.ralvivio.v1.common.registry.OukaMenus;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The cell's screen: it carries the machine's position and the recipes it can be told to make, and closes
 * when the cell is gone or out of reach.
 */
public class PrecisionAssemblyCellMenu extends AbstractContainerMenu {
    /** Wire caps: recipes per screen, and the length of an id. */
    public static final int MAX_RECIPES = 512;
    /**
     * The name key reuses the 512 cap of MAX_RECIPES rather than this one; decoding fails on a
     * longer string.
     */
    public static final int MAX_ITEM_ID = 256;

    /** A craftable recipe: its id, the key of its item's name, and the id of the item it produces. */
    public record Recipe(String id, String nameKey, String itemId) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Recipe> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.stringUtf8(MAX_ITEM_ID), Recipe::id,
                        ByteBufCodecs.stringUtf8(512), Recipe::nameKey,
                        ByteBufCodecs.stringUtf8(MAX_ITEM_ID), Recipe::itemId,
                        Recipe::new);
    }

    /** Everything the screen opens with: where the machine is, and what it can be told to make. */
    public record OpenData(BlockPos pos, List<Recipe> recipes) {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenData> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, OpenData::pos,
                        Recipe.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_RECIPES)), OpenData::recipes,
                        OpenData::new);
    }

    private final BlockPos pos;
    private final List<Recipe> recipes;

    public PrecisionAssemblyCellMenu(int containerId, Inventory playerInventory, OpenData data) {
        super(OukaMenus.PRECISION_ASSEMBLY_CELL, containerId);
        this.pos = data.pos();
        // The list is kept as decoded and handed out as is by recipes().
        this.recipes = data.recipes();
    }

    public BlockPos pos() {
        return pos;
    }

    public List<Recipe> recipes() {
        return recipes;
    }

    @Override
    public boolean stillValid(Player player) {
        // Reach is 8 blocks from the block's centre, 64 being 8 squared, the same limit the
        // request handler uses.
        return player.level().getBlockEntity(pos) instanceof PrecisionAssemblyCellBlockEntity
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The screen has no slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }
}
