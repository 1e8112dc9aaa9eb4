/*
 * Renders the yukimi shoji by reusing the shoji screen renderer with its own model, plus a sliding
 * glass pane. At capture time it asks the block entity for the glass rise from the GLASS_UP block
 * state, game time and partial tick, and stores the value in the render state under GLASS. At bone
 * time it reads the value back, defaulting to down, converts it to pixels and raises the "glass"
 * bone by that amount.
 */
package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.YukimiShojiModel;
import com.ralvivio.v1.washitsu.block.YukimiShojiBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;
import com.ralvivio.v1.washitsu.sliding.YukimiGlass;
import com.ralvivio.v1.washitsu.sliding.YukimiShojiBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.Level;

/**
 * 雪見障子の描画。障子としての描画は親クラスに任せ、硝子の上がり度を
 * {@code GLASS} データチケットで運んで「glass」ボーンを持ち上げる。
 */
public class YukimiShojiRenderer extends ShojiScreenRenderer {

    /** 硝子の上がり度(0=下がりきり・1=上がりきり)。 */
    public static final DataTicket<Float> GLASS = DataTicket.create("ouka_yukimi_glass_rise", Float.class);

    /**
     * Shared boxed endpoints, also used as the read-back default in adjustBones.
     */
    private static final Float DOWN = 0f;
    private static final Float UP = 1f;

    public YukimiShojiRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new YukimiShojiModel());
    }

    /**
     * 硝子ボーンの引き上げ量(px)。
     */
    public static float glassRisePx(float rise) {
        return YukimiGlass.risePx(rise);
    }

    /**
     * チケット値の箱詰め。端の値は共有の定数を使い、途中の値だけ新しく箱詰めする。
     */
    private static Float boxed(float rise) {
        // Values below 0 or above 1 are clamped to the endpoints; for example, 1.3 is stored as 1.
        return rise <= 0f ? DOWN : rise >= 1f ? UP : Float.valueOf(rise);
    }

    @Override
    public void captureDefaultRenderState(SlidingPanelBlockEntity panel, Void related,
            BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(panel, related, state, partialTick);
        Level level = panel.getLevel();
        // Without a level or a yukimi entity no GLASS data is added, and adjustBones falls back to
        // DOWN.
        if (level == null || !(panel instanceof YukimiShojiBlockEntity yukimi)) {
            return;
        }
        state.addGeckolibData(GLASS, boxed(yukimi.glassRiseAt(
                panel.getBlockState().getValue(YukimiShojiBlock.GLASS_UP),
                level.getGameTime(), partialTick)));
    }

    @Override
    protected void adjustBones(RenderPassInfo<BlockEntityRenderState> info, SlidingPanelRenderer.Pose pose,
            BoneSnapshots bones) {
        super.adjustBones(info, pose, bones);
        float rise = info.getOrDefaultGeckolibData(GLASS, DOWN);
        float riseY = glassRisePx(rise);
        // A model without a "glass" bone is skipped rather than failing.
        bones.ifPresent("glass", bone -> bone.setTranslation(0f, riseY, 0f));
    }
}
