package com.ralvivio.v1.industry.assembly;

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
 * The large assembly line's menu: the machine's position and the recipes it offers.
 *
 * <p>There are no inventory slots in this menu.
 */
public class AssemblyNgMenu extends AbstractContainerMenu {
    /** Upper bound on the recipes sent when the menu opens. */
    public static final int MAX_RECIPES = 512;

    /**
     * This also caps the recipe id length in the codec below.
     */
    public static final int MAX_ITEM_ID = 256;

    private final BlockPos pos;
    private final List<Recipe> recipes;

    public AssemblyNgMenu(int id, Inventory inventory, OpenData data) {
        super(OukaMenus.ASSEMBLY_LINE_NG, id);
        this.pos = data.pos();
        this.recipes = data.recipes();
    }

    /** Data sent to the client when the menu opens. */
    public record OpenData(BlockPos pos, List<Recipe> recipes) {
        /**
         * The list codec fails past MAX_RECIPES, so the server must send no more than that.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenData> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenData::pos,
                Recipe.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_RECIPES)), OpenData::recipes,
                OpenData::new);
    }

    /** A recipe's id, its name key and the id of its item. */
    public record Recipe(String id, String nameKey, String itemId) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Recipe> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX_ITEM_ID), Recipe::id,
                ByteBufCodecs.stringUtf8(512), Recipe::nameKey,
                ByteBufCodecs.stringUtf8(MAX_ITEM_ID), Recipe::itemId,
                Recipe::new);
    }

    public BlockPos pos() {
        return pos;
    }

    public List<Recipe> recipes() {
        return recipes;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while the logic cell's block entity exists and the player is within 8 blocks
        // of its centre (8² = 64).
        return player.level().getBlockEntity(pos) instanceof AssemblyNgBlockEntity
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots to move between.
        return ItemStack.EMPTY;
    }
}
