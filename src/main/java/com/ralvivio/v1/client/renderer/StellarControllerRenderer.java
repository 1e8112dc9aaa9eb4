package com.ralvivio.v1.client.renderer;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.StellarCoreModel;
import com.ralvivio.v1.client.render.StellarSpin;
import com.ralvivio.v1.client.render.SunFadeTable;
import com.ralvivio.v1.industry.heavy.stellar.StellarControllerBlock;
import com.ralvivio.v1.industry.heavy.stellar.StellarControllerBlockEntity;

import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The stellar controller: shows the core, corona and rings of the active slot, lit or dark, with
 * the rings spinning.
 */
public class StellarControllerRenderer
        extends GeoBlockRenderer<StellarControllerBlockEntity, BlockEntityRenderState> {

    /** The slot whose set of bones to show, and whether it shines, riding the render state. */
    static final DataTicket<Integer> SLOT =
            DataTicket.create("ouka_stellar_slot", Integer.class);
    static final DataTicket<Boolean> LIT =
            DataTicket.create("ouka_stellar_lit", Boolean.class);
    /** The controller's render ratio, in permil. */
    static final DataTicket<Integer> RATIO =
            DataTicket.create("ouka_stellar_ratio", Integer.class);
    /** The 2D data value of the block's {@link StellarControllerBlock#FACING}. */
    static final DataTicket<Integer> FACING_K =
            DataTicket.create("ouka_stellar_facing_k", Integer.class);
    /** The faded glow level for this frame. */
    static final DataTicket<Double> GLOW =
            DataTicket.create("ouka_stellar_glow", Double.class);
    /** The spin angle for this frame. */
    static final DataTicket<Double> SPIN =
            DataTicket.create("ouka_stellar_spin", Double.class);

    public static final int VIEW_DISTANCE = 160;

    /** Bone names per slot: lit core, dark core, corona, and the x, y and z rings. */
    static final String[][] NAMES = {
        {"core_n_lit", "core_n_dark", "corona_n", "ring_n_x", "ring_n_y", "ring_n_z"},
        {"core_s_lit", "core_s_dark", "corona_s", "ring_s_x", "ring_s_y", "ring_s_z"},
        {"core_w_lit", "core_w_dark", "corona_w", "ring_w_x", "ring_w_y", "ring_w_z"},
        {"core_e_lit", "core_e_dark", "corona_e", "ring_e_x", "ring_e_y", "ring_e_z"},
    };

    public StellarControllerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new StellarCoreModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(
            StellarControllerBlockEntity controller,
            Void relatedObject,
            BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(controller, relatedObject, state, partialTick);
        boolean lit = controller.lit();
        int ratio = controller.renderRatio();
        state.addGeckolibData(SLOT, controller.renderSlot());
        state.addGeckolibData(LIT, lit);
        state.addGeckolibData(RATIO, ratio);
        state.addGeckolibData(
                FACING_K,
                controller.getBlockState().getValue(StellarControllerBlock.FACING).get2DDataValue());

        // Glow target rises slightly with the ratio while lit, and fades to zero when dark.
        long tick = controller.getLevel() == null ? 0 : controller.getLevel().getGameTime();
        double now = (double) tick + partialTick;
        // The lit target runs from 0.9 at ratio 0 up to 1.0 at ratio 1000; unlit aims for 0, and
        // SunFadeTable eases toward whichever target applies.
        double target = lit ? 0.9 + 0.1 * ratio / 1000.0 : 0.0;
        // The fade and the spin are keyed by block position, so every controller keeps its own
        // progress between frames.
        state.addGeckolibData(GLOW, SunFadeTable.step(state.blockPos.asLong(), target, now));

        // The spin angle, sampled for this frame's clock like the fade.
        double omega = StellarSpin.target(lit, ratio);
        state.addGeckolibData(SPIN, StellarSpin.angle(state.blockPos.asLong(), omega, now));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        info.addBoneUpdater(StellarControllerRenderer::updateBones);
    }

    /**
     * Hides every slot but the active one, picks its lit or dark core, and turns its rings using
     * shared reusable consumers rather than allocating per block per frame.
     */
    static void updateBones(RenderPassInfo<BlockEntityRenderState> pass, BoneSnapshots bones) {
        // A slot of -1 matches no index, so every slot's bones are hidden when SLOT is missing or
        // out of range.
        int slot = pass.getOrDefaultGeckolibData(SLOT, -1);
        boolean lit = pass.getOrDefaultGeckolibData(LIT, false);
        double spin = pass.getOrDefaultGeckolibData(SPIN, 0.0);
        for (int k = 0; k < NAMES.length; k++) {
            String[] n = NAMES[k];
            boolean active = k == slot;
            if (!active) {
                bones.ifPresent(n[0], HIDE);
                bones.ifPresent(n[1], HIDE);
                bones.ifPresent(n[2], HIDE);
                bones.ifPresent(n[3], HIDE);
                bones.ifPresent(n[4], HIDE);
                bones.ifPresent(n[5], HIDE);
            } else {
                // Lit shows the lit core and corona; dark shows only the dark core.
                if (lit) bones.ifPresent(n[1], HIDE);
                else {
                    bones.ifPresent(n[0], HIDE);
                    bones.ifPresent(n[2], HIDE);
                }

                // The shared consumers are set right before use, which means the bone updater must
                // run on one thread and to completion for each block in turn.
                SPIN_X.set(spin * 0.8);
                SPIN_Y.set(spin);
                // The Z ring runs against the other two rings, at 1.2 times the speed.
                SPIN_Z.set(-spin * 1.2);
                CORONA.set(spin * 0.3);
                // The corona turns around Y at 0.3 of the spin, and only while lit, since the dark
                // core hides it.
                bones.ifPresent(n[2], CORONA); // the slowest turn
                bones.ifPresent(n[3], SPIN_X);
                bones.ifPresent(n[4], SPIN_Y);
                bones.ifPresent(n[5], SPIN_Z);
            }
        }
    }

    // Built once and set per use, so the per-block loop above allocates nothing.
    private static final Spin SPIN_X = new Spin('x');
    private static final Spin SPIN_Y = new Spin('y');
    private static final Spin SPIN_Z = new Spin('z');
    private static final Spin CORONA = new Spin('c');
    private static final Consumer<BoneSnapshot> HIDE = bone -> bone.skipRender(true);

    /** Sets one rotation axis of a bone to the current value. */
    private static final class Spin implements Consumer<BoneSnapshot> {
        private final char axis;
        private float value;

        Spin(char axis) {
            this.axis = axis;
        }

        void set(double radians) {
            this.value = (float) radians;
        }

        @Override
        public void accept(BoneSnapshot bone) {
            switch (axis) {
                case 'x' -> bone.setRotX(value);
                // 'c' is the corona; it shares the Y axis and takes its own value.
                case 'y', 'c' -> bone.setRotY(value);
                case 'z' -> bone.setRotZ(value);
                default -> throw new IllegalStateException("no spin axis " + axis);
            }
        }
    }
}
