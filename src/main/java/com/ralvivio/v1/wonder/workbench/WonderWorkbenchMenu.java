package com.ralvivio.v1.wonder.workbench;

import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.server.MountVerdict;
import com.ralvivio.v1.industry.assembly.AssemblyRecipe;
import com.ralvivio.v1.industry.assembly.AssemblyRecipes;
import com.ralvivio.v1.wonder.WonderGunItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

/**
 * The Wonder workbench: craft Wonder guns / attachments / ammo, and fit parts onto a placed gun. The
 * client picks the layout from the screen height; the server state (real {@link AssemblyRecipe}s +
 * the placed gun) is the same for every layout.
 *
 * <p>{@code craft} revalidates the recipe on the server and plans it with {@link AssemblyRecipe#plan}
 * before handing the result over; {@code fit} routes to {@link WorkbenchFit}.
 */
public class WonderWorkbenchMenu extends AbstractContainerMenu {

    /** Slot geometry of the full layout. */
    public static final int GUN_X = WorkbenchLayout.FULL.gunX;
    /**
     * Player inventory slots start at this x in both layouts; only their y comes from the layout.
     */
    public static final int INVENTORY_X = 8;
    /**
     * The 27 main slots plus the 9 hotbar slots. craft plans against indices 0 to 35 only, so
     * armour and offhand items are never used as ingredients.
     */
    public static final int PLAYER_SLOTS = 36;
    /**
     * The same cap bounds both the codec's list length and OpenData.build, so a built list always
     * fits the decoder.
     */
    public static final int MAX_ENTRIES = 256;
    public static final int MAX_ID_LENGTH = 128;

    /**
     * The bench is usable from up to 8 blocks away, measured from its centre and compared as a
     * squared distance, so no square root is taken.
     */
    private static final double REACH_SQ = 8.0 * 8.0;

    /** One browsable recipe: its registry id (the craft/networking key) + the recipe. */
    public record Entry(String id, AssemblyRecipe recipe) {
        /**
         * Ids longer than MAX_ID_LENGTH fail to encode and decode, so recipe ids must stay within
         * that length.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX_ID_LENGTH), Entry::id, AssemblyRecipe.STREAM_CODEC, Entry::recipe, Entry::new);
    }

    /** The open-screen data: the bench position + the assembly recipes whose result has a workbench tab. */
    public record OpenData(BlockPos pos, List<Entry> entries) {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenData> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenData::pos,
                Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)), OpenData::entries, OpenData::new);

        /**
         * The browsable set, derived from the recipe registry in {@link AssemblyRecipes#sorted} order,
         * capped at {@link #MAX_ENTRIES}.
         */
        public static OpenData build(ServerLevel level, BlockPos pos) {
            var entries = new ArrayList<Entry>();
            for (var holder : AssemblyRecipes.sorted(level)) {
                String id = AssemblyRecipes.id(holder);
                // Recipes past the cap are still iterated but silently skipped. Because the order
                // is sorted, the same first 256 are kept every time.
                if (WorkbenchModel.tabOf(WorkbenchModel.resultId(holder.value())) != null && entries.size() < MAX_ENTRIES) {
                    entries.add(new Entry(id, holder.value()));
                }
            }
            // An immutable copy, so the list sent to the client cannot change after it is built.
            return new OpenData(pos, List.copyOf(entries));
        }
    }

    private final BlockPos pos;
    private final List<Entry> entries;
    /**
     * Transient one-slot storage. It is emptied back to the player in removed, so nothing is
     * stored on the block.
     */
    private final Container gun = new SimpleContainer(1);
    private final WorkbenchLayout layout;

    /** Built from the open data; the slot coordinates come from the current layout. */
    public WonderWorkbenchMenu(int containerId, Inventory inventory, OpenData data) {
        super(OukaMenus.WONDER_WORKBENCH, containerId);
        this.pos = data.pos();
        // A defensive copy, so later changes to the caller's list cannot alter the menu's entries.
        this.entries = List.copyOf(data.entries());
        // Chosen once at construction, so slot positions stay fixed even if the screen is resized
        // while open.
        this.layout = WorkbenchLayout.current();
        // The gun slot must be added first: quickMoveStack treats index 0 as the gun and indices 1
        // to 36 as the inventory.
        addSlot(new GunSlot(gun, layout.gunX, layout.gunY));
        addStandardInventorySlots(inventory, INVENTORY_X, layout.inventoryY);
    }

    public BlockPos pos() {
        return pos;
    }

    public List<Entry> entries() {
        return entries;
    }

    public WorkbenchLayout layout() {
        return layout;
    }

    /** The placed gun. */
    public ItemStack gunStack() {
        return gun.getItem(0);
    }

    /**
     * Craft one recipe for {@code player}: revalidate by id, plan against the player's inventory,
     * reject unless the plan succeeds, then consume + grant. True on success. Server only.
     */
    public boolean craft(ServerPlayer player, String recipeId) {
        // The id comes from the client, so it is looked up again and checked against the Wonder
        // prefix here instead of trusting the entries list.
        if (!usable(player)) {
            return false;
        }
        RecipeHolder<AssemblyRecipe> holder = AssemblyRecipes.byId(player.level(), recipeId);
        if (holder == null) {
            return false;
        }
        AssemblyRecipe recipe = holder.value();
        if (WorkbenchModel.tabOf(WorkbenchModel.resultId(recipe)) == null) {
            return false; // not a Wonder recipe — the workbench crafts nothing else
        }
        Inventory inventory = player.getInventory();
        // These are the live inventory stacks, not copies, so shrink below consumes straight from
        // the inventory.
        var slots = new ArrayList<ItemStack>(PLAYER_SLOTS);
        for (int s = 0; s < PLAYER_SLOTS; s++) {
            slots.add(inventory.getItem(s));
        }
        int[] provided = new int[PLAYER_SLOTS];
        // One row per recipe input, with one amount per inventory slot. plan fills this array, and
        // nothing is consumed unless it returns true.
        int[][] consume = new int[recipe.inputs().size()][PLAYER_SLOTS];
        if (!recipe.plan(slots, provided, consume)) {
            return false;
        }
        for (int[] row : consume) {
            for (int s = 0; s < PLAYER_SLOTS; s++) {
                if (row[s] > 0) {
                    slots.get(s).shrink(row[s]);
                }
            }
        }
        // Granting only happens after consumption. If the inventory is full, the result is dropped
        // at the player rather than lost.
        give(player, recipe.result().create());
        return true;
    }

    /**
     * Mount/unmount {@code socket} of the placed gun to/from {@code partId} — applied to the actual
     * {@link ItemStack}, so the part change stays with the gun when it is taken back.
     */
    public MountVerdict fit(ServerPlayer player, int socketOrdinal, @Nullable String partId) {
        if (!usable(player)) {
            return MountVerdict.CANNOT_USE;
        }
        Socket socket = Socket.byOrdinalOrNull(socketOrdinal);
        if (socket == null) {
            return MountVerdict.BAD_REQUEST;
        }
        Identifier part = null;
        // A null or empty partId means unmount. Any other string must parse as an identifier, or
        // the request is rejected.
        if (partId != null && !partId.isEmpty()) {
            part = Identifier.tryParse(partId);
            if (part == null) {
                return MountVerdict.BAD_REQUEST;
            }
        }
        ItemStack stack = gun.getItem(0);
        // Beyond mayPlace, this check rejects a Wonder gun item whose stack carries no roster.
        if (stack.isEmpty() || WonderGunItem.rosterOf(stack) == null) {
            return MountVerdict.NO_GUN;
        }
        return WorkbenchFit.apply(player, stack, socket, part, player.level().getGameTime());
    }

    /** Hand the placed gun back to the player when the screen closes. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server returns the gun, so the player does not receive it twice.
        if (!player.level().isClientSide()) {
            // The gun is removed before it is given back, so a second close cannot hand it over
            // again.
            ItemStack stack = gun.removeItemNoUpdate(0);
            if (!stack.isEmpty()) {
                give(player, stack);
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the block is broken or replaced, even if the player is still within
        // reach.
        if (!(player.level().getBlockState(pos).getBlock() instanceof WonderWorkbenchBlock)) {
            return false;
        }
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= REACH_SQ;
    }

    /** Shift-click: gun ↔ inventory, everything else stays put. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 0) {
            // Index 0 is the gun: it goes to inventory slots 1 to 36, filling from the end first.
            if (!moveItemStackTo(stack, 1, 1 + PLAYER_SLOTS, true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getItem() instanceof WonderGunItem) {
            // Only Wonder guns move from the inventory into the gun slot. Shift-clicking anything
            // else does nothing.
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    /** Server-side acceptance gate: this is still the open menu, and the bench is still valid and near. */
    boolean usable(ServerPlayer player) {
        // The containerMenu check makes requests for a menu the player has already closed fail.
        return player.containerMenu == this && stillValid(player);
    }

    private static void give(Player player, ItemStack stack) {
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    /** The bench's one slot: only Wonder guns fit, only one at a time. */
    private static final class GunSlot extends Slot {
        GunSlot(Container container, int x, int y) {
            super(container, 0, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof WonderGunItem;
        }

        @Override
        public int getMaxStackSize() {
            // One gun only, so fit always works on a single stack.
            return 1;
        }
    }
}
