package com.ralvivio.v1.client.washitsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the four objects on a chabudai: real items, shrunk and laid flat on the table top, one
 * per quadrant.
 */
public class ChabudaiRenderer implements BlockEntityRenderer<DisplaySlotsBlockEntity, ChabudaiRenderer.State> {

    /**
     * Distance in blocks beyond which this renderer is not drawn.
     */
    public static final int VIEW_DISTANCE = 32;

    /** Scale applied to each item laid on the table. */
    static final float ITEM_SCALE = 0.3f;

    private final ItemModelResolver itemModelResolver;

    public ChabudaiRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    /**
     * The quadrant a slot is drawn in: even quadrants sit at low x, quadrants 0 and 1 at low z.
     */
    public static int quadrantOf(int slot) {
        // Identity mapping: slot 0 sits at (0.25, 0.25), 1 at (0.75, 0.25), 2 at (0.25, 0.75), 3
        // at (0.75, 0.75) in x and z.
        return slot;
    }

    @Override
    public ChabudaiRenderer.State createRenderState() {
        return new ChabudaiRenderer.State();
    }

    @Override
    public void extractRenderState(
            DisplaySlotsBlockEntity table,
            ChabudaiRenderer.State state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(table, state, partialTicks, cameraPosition, crumblingOverlay);

        // Item models are seeded per block and slot.
        int seed = (int) table.getBlockPos().asLong();
        for (int slot = 0; slot < state.items.length; slot++) {
            // Slots beyond what the table holds are drawn as empty rather than read.
            ItemStack stack = slot < table.slots() ? table.item(slot) : ItemStack.EMPTY;
            if (stack.isEmpty()) {
                // Nulling a cleared slot stops an item from an earlier frame lingering in the
                // reused state.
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
    public void submit(ChabudaiRenderer.State state, PoseStack poseStack, SubmitNodeCollector crumblingOverlay, CameraRenderState camera) {
        for (int slot = 0; slot < state.items.length; slot++) {
            ItemStackRenderState item = state.items[slot];
            if (item == null || item.isEmpty()) continue;
            int quadrant = quadrantOf(slot);
            poseStack.pushPose();
            // Quadrant centres are a quarter block in from each edge; 0.385 is the height of the
            // table top.
            poseStack.translate(
                    quadrant % 2 == 0 ? 0.25F : 0.75F,
                    0.385F,
                    quadrant < 2 ? 0.25F : 0.75F);
            // Lay the item flat on the table top.
            poseStack.rotateDegrees(Axis.XP, 90.0F);
            // Scaling after the rotation shrinks the item about its own centre at the quadrant
            // point.
            poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
            item.submit(poseStack, crumblingOverlay, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    /** The four item states, one per quadrant. {@code null} is an empty quadrant. */
    public static class State extends BlockEntityRenderState {
        /**
         * Fixed at four, one per quadrant; extraction and submit both loop over this length.
         */
        final ItemStackRenderState[] items = new ItemStackRenderState[4];
    }
}
