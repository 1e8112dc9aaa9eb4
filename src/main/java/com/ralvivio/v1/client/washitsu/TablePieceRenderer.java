/*
 * Two-phase GeckoLib block renderer for pieces that can sit on a table. captureDefaultRenderState
 * copies the block's ON_TABLE flag into the render state under a data ticket, and adjustRenderPose
 * later reads that ticket and registers a bone updater that shifts the named root bone. Capture
 * has to run before the pose pass for the ticket to hold the current value. Subclasses supply the
 * model and the root bone name, and add their own tickets on top.
 */
package com.ralvivio.v1.client.washitsu;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The shared renderer for the modelled table pieces: when the block's {@link TablePieceBlock#ON_TABLE}
 * flag is set, the piece's root bone is moved down by 10 to sit on the table.
 */
public abstract class TablePieceRenderer<T extends BlockEntity & GeoBlockEntity> extends GeoBlockRenderer<T, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 48;
    /**
     * Key that carries the on-table flag from the capture phase into the pose phase.
     */
    public static final DataTicket<Boolean> ON_TABLE = DataTicket.create("ouka_table_piece_on_table", Boolean.class);
    /**
     * Name of the bone the settle updater moves, as supplied by the subclass.
     */
    private final String root;

    protected TablePieceRenderer(BlockEntityRendererProvider.Context context, GeoModel<T> model, String root) {
        super(context, model);
        this.root = root;
    }

    @Override
    public void captureDefaultRenderState(T piece, Void data, BlockEntityRenderState state, float tick) {
        super.captureDefaultRenderState(piece, data, state, tick);
        BlockState blockState = piece.getBlockState();
        // The hasProperty check makes a block state without ON_TABLE record false rather than
        // failing in getValue.
        state.addGeckolibData(ON_TABLE, blockState.hasProperty(TablePieceBlock.ON_TABLE) && blockState.getValue(TablePieceBlock.ON_TABLE));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Worked once per pass and captured by the lambda: -10 when on a table, otherwise 0. An
        // off-table piece therefore has its root translation set to zero on every pass rather than
        // left as it was.
        float settle = info.getOrDefaultGeckolibData(ON_TABLE, false) ? -10f : 0f;
        info.addBoneUpdater((pass, bones) -> bones.ifPresent(root,
                bone -> bone.setTranslation(0f, settle, 0f)));
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState state, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
