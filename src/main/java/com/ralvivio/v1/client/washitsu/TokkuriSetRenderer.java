/*
 * Tokkuri set renderer: the table-piece renderer, rooted at the tokkuri_set bone, plus one more
 * flag carried through the two phases. Capture copies the block's FILLED value into the render
 * state. The pose pass then registers an updater that hides the sake bone when that value is false
 * and shows it when true.
 */
package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.TokkuriSetModel;
import com.ralvivio.v1.washitsu.block.TokkuriSetBlock;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** The tokkuri set: the {@code sake} bone is drawn only while the block is filled. */
public class TokkuriSetRenderer extends TablePieceRenderer<TablewareBlockEntity> {
    /**
     * Key that carries the filled flag from capture to the pose pass.
     */
    public static final DataTicket<Boolean> FILLED = DataTicket.create("ouka_tokkuri_filled", Boolean.class);

    public TokkuriSetRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new TokkuriSetModel(), "tokkuri_set");
    }

    @Override
    public void captureDefaultRenderState(TablewareBlockEntity piece, Void data, BlockEntityRenderState state, float tick) {
        super.captureDefaultRenderState(piece, data, state, tick);
        state.addGeckolibData(FILLED, piece.getBlockState().getValue(TokkuriSetBlock.FILLED));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        final boolean filled = info.getOrDefaultGeckolibData(FILLED, false);
        // Hides or shows the sake bone from the filled flag, on top of the parent's root settle
        // updater.
        info.addBoneUpdater((pass, bones) -> bones.ifPresent("sake",
            bone -> bone.skipRender(!filled)));
    }
}
