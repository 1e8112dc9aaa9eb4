/*
 * Draws up to four items on a display block, each shrunk and placed where the block's
 * DisplayLayout puts that slot, then turned to the block's facing. extractRenderState reads the
 * layout, variant and facing from a block that implements DisplayLayoutOwner. It also resolves one
 * item model per slot into State. submit then walks those slots and pushes a separate pose for
 * each item.
 */
package com.ralvivio.v1.client.washitsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.washitsu.display.DisplayLayout;
import com.ralvivio.v1.washitsu.display.DisplayLayoutOwner;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;
import com.ralvivio.v1.washitsu.display.SlotPose;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the items held by a display block, shrunk and set down where the block's
 * {@link DisplayLayout} places each slot, turned to the block's facing.
 */
public class DisplaySlotsRenderer implements BlockEntityRenderer<DisplaySlotsBlockEntity, DisplaySlotsRenderer.State> {

    public static final int VIEW_DISTANCE = 32;

    private final ItemModelResolver itemModelResolver;

    public DisplaySlotsRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public DisplaySlotsRenderer.State createRenderState() {
        return new DisplaySlotsRenderer.State();
    }

    @Override
    public void extractRenderState(
            DisplaySlotsBlockEntity table,
            DisplaySlotsRenderer.State state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(table, state, partialTicks, cameraPosition, crumblingOverlay);

        BlockState blockState = table.getBlockState();
        // A block that is not a DisplayLayoutOwner gets a null layout and cleared items, so submit
        // draws nothing for it. State objects may be reused across frames, so the items are
        // cleared here too.
        if (!(blockState.getBlock() instanceof DisplayLayoutOwner owner)) {
            state.layout = null;
            for (int slot = 0; slot < state.items.length; slot++) state.items[slot] = null;
            return;
        }
        state.layout = owner.displayLayout();
        state.variant = owner.displayVariant(blockState);
        // No facing means no turn.
        Direction facing = owner.displayFacing(blockState);
        // yawDegrees turns the facing into the angle that submit later rotates the whole layout
        // by.
        state.yaw = facing == null ? 0.0f : DisplayLayout.yawDegrees(facing);

        // Item models are seeded per block and slot.
        int seed = (int) table.getBlockPos().asLong();
        for (int slot = 0; slot < state.items.length; slot++) {
            // Slots beyond what the block entity holds count as empty. This keeps table.item from
            // being asked for an index it does not have.
            ItemStack stack = slot < table.slots() ? table.item(slot) : ItemStack.EMPTY;
            if (stack.isEmpty()) {
                state.items[slot] = null;
            } else {
                ItemStackRenderState item = new ItemStackRenderState();
                this.itemModelResolver.updateForTopItem(
                        item, stack, ItemDisplayContext.FIXED, table.getLevel(), null, seed + slot);
                state.items[slot] = item;
            }
        }
    }

    @Override
    public void submit(DisplaySlotsRenderer.State state, PoseStack poseStack, SubmitNodeCollector crumblingOverlay, CameraRenderState camera) {
        DisplayLayout layout = state.layout;
        // A null layout is set by extractRenderState for blocks that carry no layout.
        if (layout == null) return;
        // The loop stops at whichever is smaller, the layout's slot count or the four stored item
        // states. For example, a six-slot layout draws only slots 0 to 3, and a two-slot layout
        // ignores items[2] and items[3].
        int slots = Math.min(layout.slots(), state.items.length);
        for (int slot = 0; slot < slots; slot++) {
            ItemStackRenderState item = state.items[slot];
            if (item == null || item.isEmpty()) continue;
            SlotPose placed = layout.pose(state.variant, slot);
            poseStack.pushPose();
            // Turn the layout about the block's centre to the block's facing.
            if (state.yaw != 0.0f) {
                poseStack.translate(0.5f, 0.0f, 0.5f);
                poseStack.rotateDegrees(Axis.YP, state.yaw);
                poseStack.translate(-0.5f, 0.0f, -0.5f);
            }
            // On a pose stack, the transform pushed last acts on the item first. So the item is
            // scaled, rotated about Z, then Y, then X, moved to its slot, and last turned with the
            // layout. Reordering these lines moves or tilts items differently.
            poseStack.translate(placed.x(), placed.y(), placed.z());
            if (placed.xDeg() != 0.0f) poseStack.rotateDegrees(Axis.XP, placed.xDeg());
            if (placed.yDeg() != 0.0f) poseStack.rotateDegrees(Axis.YP, placed.yDeg());
            if (placed.zDeg() != 0.0f) poseStack.rotateDegrees(Axis.ZP, placed.zDeg());
            poseStack.scale(placed.scale(), placed.scale(), placed.scale());
            item.submit(poseStack, crumblingOverlay, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    /** One item state per slot, resolved in {@code extractRenderState} and drawn in {@code submit}. {@code null} means an empty slot. */
    public static class State extends BlockEntityRenderState {
        /**
         * There are four entries, so four is the most this renderer ever draws, whatever the
         * layout says.
         */
        final ItemStackRenderState[] items = new ItemStackRenderState[4];
        /** This block's {@link DisplayLayout}, or {@code null} when its block carries none. */
        @Nullable DisplayLayout layout;
        /**
         * The layout variant from displayVariant, passed to layout.pose to choose where each slot
         * sits.
         */
        int variant;
        /**
         * The facing turn in degrees, where 0 means no turn. A zero yaw skips the pivot rotation
         * in submit.
         */
        float yaw;
    }
}
