/*
 * Urushi jubako renderer, rooted at the urushi_jubako bone, whose lid lift is worked out at
 * capture time. FurnitureMotion turns the opener count, the tick the open state last changed, the
 * game time and the partial tick into a lift in pixels, stored under the LID ticket. The pose pass
 * reads that value back and translates the lid bone upward by it, after the parent's root settle.
 */
package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.UrushiJubakoModel;
import com.ralvivio.v1.washitsu.furniture.FurnitureMotion;
import com.ralvivio.v1.washitsu.furniture.UrushiJubakoBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.Level;

/** The urushi jubako: the lid bone is raised by the lift {@link FurnitureMotion} computes. */
public class UrushiJubakoRenderer extends TablePieceRenderer<UrushiJubakoBlockEntity> {
    public static final DataTicket<Float> LID = DataTicket.create("ouka_jubako_lid", Float.class);

    public UrushiJubakoRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new UrushiJubakoModel(), "urushi_jubako");
    }

    /** Pixels the lid is lifted — see {@link FurnitureMotion}. */
    public static float lidLiftPx(int openers, long openChangedAt, long gameTime, float tick) {
        // Delegates straight to FurnitureMotion so the renderer and any other caller share one
        // lift curve.
        return FurnitureMotion.lidLiftPx(openers, openChangedAt, gameTime, tick);
    }

    @Override
    public void captureDefaultRenderState(UrushiJubakoBlockEntity jubako, Void data, BlockEntityRenderState state, float tick) {
        super.captureDefaultRenderState(jubako, data, state, tick);
        final Level level = jubako.getLevel();
        // With no level, game time is taken as 0, so the lift is still computed, from tick zero.
        final long gameTime = level == null ? 0 : level.getGameTime();
        state.addGeckolibData(LID, lidLiftPx(jubako.openers(), jubako.openChangedAt(), gameTime, tick));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // A missing value defaults to 0, leaving the lid at its modelled rest position.
        final float lift = info.getOrDefaultGeckolibData(LID, 0f);
        info.addBoneUpdater((pass, bones) -> bones.ifPresent("lid",
            bone -> bone.setTranslation(0f, lift, 0f)));
    }
}
