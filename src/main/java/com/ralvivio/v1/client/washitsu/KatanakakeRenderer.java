package com.ralvivio.v1.client.washitsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.washitsu.block.KatanakakeMount;
import com.ralvivio.v1.washitsu.block.KatanakakeStandBlock;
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
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Renders a katanakake sword stand: for each of the two slots holding an item it draws that item at the slot's tier
 * height, tilted on the stand and turned to the block's facing. Empty slots render nothing. The stand itself is baked
 * into the block model, so only the swords are drawn here.
 *
 * <p>
 * Extract resolves each slot into an {@link ItemStackRenderState}; submit draws them in the {@link State} pose.
 */
public class KatanakakeRenderer implements BlockEntityRenderer<DisplaySlotsBlockEntity, KatanakakeRenderer.State> {

    /** How far away, in blocks, the swords are still drawn. */
    public static final int VIEW_DISTANCE = 32;

    /** The sword's size on the stand. */
    static final float SWORD_SCALE = 0.70f;

    private final ItemModelResolver itemModelResolver;

    public KatanakakeRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    /**
     * Extracted state: the stand's mount + facing decide where and how the two swords hang, and each slot's resolved
     * sword model.
     */
    public static class State extends BlockEntityRenderState {
        final ItemStackRenderState[] swords = new ItemStackRenderState[2];
        KatanakakeMount mount = KatanakakeMount.FLOOR;
        Direction facing = Direction.NORTH;
    }

    /**
     * The height, in px, of each slot's sword on the stand; the wall mount sits higher than the floor mount.
     */
    public static double tierPx(KatanakakeMount mount, int slot) {
        // Slot 0 is the lower tier and any other slot is the upper tier.
        if (mount == KatanakakeMount.WALL) {
            return slot == 0 ? 6.5 : 10.5; // lower tier · upper tier
        }
        return slot == 0 ? 5.5 : 9.5;
    }

    /** The swords' depth on the stand, in px. */
    public static double restPx(KatanakakeMount mount) {
        return mount == KatanakakeMount.WALL ? 13.5 : 6.0;
    }

    /** The block's facing as a Y-axis rotation, matching how the block model rotates. */
    static float yaw(Direction facing) {
        // Directions not listed here, including NORTH and the vertical ones, get no turn.
        return switch (facing) {
            case EAST -> -90f;
            case SOUTH -> 180f;
            case WEST -> 90f;
            default -> 0f;
        };
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DisplaySlotsBlockEntity stand, State state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(stand, state, partialTick, cameraPos, crumbling);
        BlockState block = stand.getBlockState();
        // The mount and facing are read only from a katanakake stand block. Any other block keeps
        // the last values, which start as FLOOR and NORTH.
        if (block.getBlock() instanceof KatanakakeStandBlock) {
            state.mount = block.getValue(KatanakakeStandBlock.ATTACH);
            state.facing = block.getValue(KatanakakeStandBlock.FACING);
        }
        // The position is cut to an int and used as the model seed. Adding the slot number gives
        // the two swords on one stand different seeds, so any random variation in the item model
        // differs between them but stays the same from frame to frame.
        int seed = (int) stand.getBlockPos().asLong();
        for (int slot = 0; slot < state.swords.length; slot++) {
            // Slots past the block entity's own slot count read as empty, so a stand with fewer
            // slots never indexes out of range.
            ItemStack item = slot < stand.slots() ? stand.item(slot) : ItemStack.EMPTY;
            if (item.isEmpty()) {
                // The slot is cleared on every extract, so a sword that was taken out stops
                // rendering.
                state.swords[slot] = null; // the submit loop skips a null sword
            } else {
                ItemStackRenderState sword = new ItemStackRenderState();
                itemModelResolver.updateForTopItem(sword, item, ItemDisplayContext.FIXED, stand.getLevel(), null,
                        seed + slot);
                state.swords[slot] = sword;
            }
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        for (int slot = 0; slot < state.swords.length; slot++) {
            ItemStackRenderState sword = state.swords[slot];
            // Skips a slot that was empty at extract time, and also one whose resolved model came
            // out empty.
            if (sword == null || sword.isEmpty()) {
                continue;
            }
            pose.pushPose();
            // Turned about the block center to the facing, then moved to this slot's tier and depth.
            pose.translate(0.5f, 0f, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(yaw(state.facing)));
            pose.translate(-0.5f, 0f, -0.5f);
            // Pixel values are divided by 16 to give block units. For example, a floor mount at
            // slot 1 sits at y 9.5/16 ≈ 0.59 and depth 6/16 = 0.375.
            pose.translate(0.5f, (float) (tierPx(state.mount, slot) / 16.0), (float) (restPx(state.mount) / 16.0));
            pose.mulPose(Axis.ZP.rotationDegrees(45f)); // tilt the sword 45° about Z
            pose.scale(SWORD_SCALE, SWORD_SCALE, SWORD_SCALE);
            sword.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
