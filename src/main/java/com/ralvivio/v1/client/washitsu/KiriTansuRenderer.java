package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.KiriTansuModel;
import com.ralvivio.v1.washitsu.furniture.FurnitureMotion;
import com.ralvivio.v1.washitsu.furniture.KiriTansuBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/**
 * Draws a {@link KiriTansuBlockEntity} with its drawers pulled out by a length that follows the block entity's
 * {@code openers} count and when it last changed. The open amount is applied as the same translation on each drawer
 * bone.
 */
public class KiriTansuRenderer extends GeoBlockRenderer<KiriTansuBlockEntity, BlockEntityRenderState> {

    /** How far away, in blocks, the chest is still drawn. */
    public static final int VIEW_DISTANCE = 64;

    /** The current draw depth in px for the current frame, carried through to the bone update. */
    public static final DataTicket<Float> DRAWERS = DataTicket.create("ouka_tansu_drawers", Float.class);

    public KiriTansuRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new KiriTansuModel());
    }

    /** The drawers' pull-out distance in px — see {@link FurnitureMotion#drawerOutPx}. */
    public static float drawerOutPx(int openers, long openChangedAt, long gameTime, float partialTick) {
        return FurnitureMotion.drawerOutPx(openers, openChangedAt, gameTime, partialTick);
    }

    @Override
    public void captureDefaultRenderState(KiriTansuBlockEntity tansu, Void related, BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(tansu, related, state, partialTick);
        Level level = tansu.getLevel();
        // With no level, the time is 0. The pull-out is then worked out from tick 0 and does not
        // fail.
        long now = level == null ? 0 : level.getGameTime();
        state.addGeckolibData(DRAWERS, drawerOutPx(tansu.openers(), tansu.openChangedAt(), now, partialTick));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // If no value was captured, 0 is used, which keeps the drawers shut.
        float out = info.getOrDefaultGeckolibData(DRAWERS, 0f);
        /*
         * All three drawers slide out along -Z by the same distance.
         */
        info.addBoneUpdater((pass, bones) -> {
            // The value is negated so that a positive pull-out distance moves the drawer toward
            // -Z.
            bones.ifPresent("drawer_top", b -> b.setTranslation(0, 0, -out));
            bones.ifPresent("drawer_middle", b -> b.setTranslation(0, 0, -out));
            bones.ifPresent("drawer_bottom", b -> b.setTranslation(0, 0, -out));
        });
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
