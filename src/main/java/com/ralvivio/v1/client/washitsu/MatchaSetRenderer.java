package com.ralvivio.v1.client.washitsu;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.MatchaSetModel;
import com.ralvivio.v1.washitsu.furniture.FurnitureMotion;
import com.ralvivio.v1.washitsu.furniture.MatchaCeremony;
import com.ralvivio.v1.washitsu.furniture.MatchaSetBlockEntity;

import java.util.Optional;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.Level;

/**
 * Draws a {@link MatchaSetBlockEntity}: the matcha shows while a ceremony runs, and the chasen is moved toward the
 * {@code chawan} bowl and whisked there according to the ceremony's stage.
 */
public class MatchaSetRenderer extends TablePieceRenderer<MatchaSetBlockEntity> {

    /** The chasen's whisk pose for the current frame, carried through to the bone update. */
    public static final DataTicket<FurnitureMotion.Whisk> WHISK = DataTicket.create("ouka_matcha_whisk",
            FurnitureMotion.Whisk.class);

    /** Whether the bowl shows matcha, i.e. the ceremony is at any stage but {@link MatchaCeremony.Stage#IDLE}. */
    public static final DataTicket<Boolean> TEA = DataTicket.create("ouka_matcha_tea", Boolean.class);

    public MatchaSetRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new MatchaSetModel(), "matcha_set");
    }

    /** The per-frame chasen pose — see {@link FurnitureMotion#whisk}. */
    public static FurnitureMotion.Whisk whiskPose(MatchaCeremony.Stage stage, long startedAt, long gameTime,
            float partialTick) {
        return FurnitureMotion.whisk(stage, startedAt, gameTime, partialTick);
    }

    @Override
    public void captureDefaultRenderState(MatchaSetBlockEntity matcha, Void related, BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(matcha, related, state, partialTick);
        Level level = matcha.getLevel();
        // With no level, the time is 0, so the whisk pose is still worked out without failing.
        long now = level == null ? 0 : level.getGameTime();
        state.addGeckolibData(WHISK,
                whiskPose(matcha.stage(), matcha.startedAt(), now, partialTick));
        // TEA is true at every stage except IDLE.
        state.addGeckolibData(TEA, matcha.stage() != MatchaCeremony.Stage.IDLE);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // REST is used when no whisk pose was captured.
        FurnitureMotion.Whisk whisk = info.getOrDefaultGeckolibData(WHISK, FurnitureMotion.Whisk.REST);
        boolean tea = info.getOrDefaultGeckolibData(TEA, false);
        /*
         * The matcha shows only with tea in the bowl; the chasen moves only while it is at least partly in the bowl.
         */
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("matcha", b -> b.skipRender(!tea));
            /*
             * Not in the bowl → the chasen stays at its authored rest pose.
             */
            if (whisk.inBowl() <= 0f) {
                return;
            }
            // The bowl is looked up once for each update. If it is missing, the offsets fall back
            // to 0, and the chasen then only circles, lifts and spins where it already is.
            Optional<BoneSnapshot> bowl = bones.get("chawan");
            bones.ifPresent("chasen", b -> {
                GeoBone self = b.getBone();
                // The distance between the two pivots is the full path from the chasen to the
                // bowl. Scaling it by inBowl gives a partial move; for example, 0.5 moves the
                // chasen halfway there.
                float bx = bowl.map(s -> s.getBone().pivotX() - self.pivotX()).orElse(0f);
                float bz = bowl.map(s -> s.getBone().pivotZ() - self.pivotZ()).orElse(0f);
                float tx = bx * whisk.inBowl() + whisk.circleX();
                float tz = bz * whisk.inBowl() + whisk.circleZ();
                /*
                 * Move the chasen toward the bowl's pivot by the in-bowl fraction, plus the circling offset, then lift
                 * and spin it.
                 */
                b.setTranslation(-tx, whisk.liftPx(), tz).setRotY(whisk.spin());
            });
        });
    }
}
