/*
 * Draws the precision assembly cell and poses its turntable, two arms and their fingers from the
 * pose functions in PrecisionAssemblyCellPose. State capture advances the block entity's motion to
 * the frame time and stores its indexes and speed as a Scene. The bone pass reads that Scene,
 * solves the angles into this renderer's fields, then applies them through callbacks built once in
 * the constructor. The angle fields are overwritten on each pass and read by the callbacks right
 * after, so the solve must come before the callbacks within the same call.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.PrecisionAssemblyCellModel;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.util.LightCoordsUtil;

/**
 * Renderer for
 * {@link com.ralvivio.v1.client.model.PrecisionAssemblyCellModel}.
 *
 * <p>{@link #captureDefaultRenderState} samples the cell's motion once per render state; the
 * turntable, arm and finger bones are then set from {@link PrecisionAssemblyCellPose}.
 */
public class PrecisionAssemblyCellRenderer
        extends GeoBlockRenderer<PrecisionAssemblyCellBlockEntity, BlockEntityRenderState> {

    /** Sampled motion for the solved bones. */
    public static final DataTicket<Scene> SCENE = DataTicket.create(
            "ouka_precision_assembly_cell_scene",
            Scene.class
    );

    /** Turntable position in indexes plus the effective speed. */
    public record Scene(double indexes, double speed) {
    }

    /** Bone names in the model. */
    static final String TABLE = "turntable";

    static final String[] ARM_BASE = {"arm_a_base", "arm_b_base"};
    static final String[] ARM_SHOULDER = {"arm_a_shoulder", "arm_b_shoulder"};
    static final String[] ARM_ELBOW = {"arm_a_elbow", "arm_b_elbow"};
    static final String[][] FINGERS = {
            {"arm_a_finger_1", "arm_a_finger_2"},
            {"arm_b_finger_1", "arm_b_finger_2"}
    };

    /** Solved angles in radians, read by the bone callbacks. */
    private double tableAngle;
    private final double[] yaw = new double[2];
    private final double[] shoulder = new double[2];
    private final double[] elbow = new double[2];
    private final double[] finger = new double[4];

    /**
     * Three callbacks per arm in the order base, shoulder, elbow, so arm n's sit at n*3 to n*3+2;
     * finger callbacks are two per arm, at n*2 and n*2+1.
     */
    private final List<Consumer<BoneSnapshot>> armCallbacks = new ArrayList<>(2);
    private final List<Consumer<BoneSnapshot>> fingerCallbacks = new ArrayList<>(4);
    private Consumer<BoneSnapshot> tableCallback;

    public PrecisionAssemblyCellRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new PrecisionAssemblyCellModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
        // The callbacks read the angle fields at call time, so building them once here serves
        // every later pass.
        buildCallbacks();
    }

    @Override
    public void captureDefaultRenderState(PrecisionAssemblyCellBlockEntity be, Void relatedObject,
                                          BlockEntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(be, relatedObject, renderState, partialTick);

        // Never darker than full block light.
        renderState.lightCoords = LightCoordsUtil.max(renderState.lightCoords, LightCoordsUtil.pack(0, 15));

        // Advance the cell's motion to this frame's time and capture it.
        double time = be.getLevel() == null ? 0d : (double) be.getLevel().getGameTime() + partialTick;
        // Time is game time plus the partial tick, so tick 100 at 0.25 gives 100.25, or 0 with no
        // level. The motion is updated before its indexes and speed are read, so the Scene holds
        // this frame's values.
        be.motion().update(time, be.targetSpeed());
        renderState.addGeckolibData(SCENE, new Scene(be.motion().indexes(), be.motion().speed()));
    }

    private void buildCallbacks() {
        tableCallback = bone -> bone.setRotation(0f, (float) tableAngle, 0f);

        for (int arm = 0; arm < 2; arm++) {
            // A per-iteration copy is needed because the lambdas can't capture the changing loop
            // variable.
            int armIndex = arm;
            armCallbacks.add(bone -> bone.setRotation(0f, (float) yaw[armIndex], 0f));
            armCallbacks.add(bone -> bone.setRotation(0f, 0f, (float) shoulder[armIndex]));
            armCallbacks.add(bone -> bone.setRotation(0f, 0f, (float) elbow[armIndex]));
            for (int f = 0; f < 2; f++) {
                int fingerIndex = armIndex * 2 + f;
                fingerCallbacks.add(bone -> bone.setRotation(0f, 0f, (float) finger[fingerIndex]));
            }
        }
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<BlockEntityRenderState> renderPassInfo,
                                          BoneSnapshots boneSnapshots) {
        super.adjustModelBonesForRender(renderPassInfo, boneSnapshots);

        Scene scene = renderPassInfo.getGeckolibData(SCENE);
        // Without a Scene the bones keep whatever the base pass left them at.
        if (scene == null) {
            return;
        }

        tableAngle = PrecisionAssemblyCellPose.tableAngle(scene.indexes());
        for (int arm = 0; arm < 2; arm++) {
            // Example: at 2.25 indexes the table holds at angle π. Arm 0 sits at reach 0, at
            // fraction 0.125 of its two-index cycle. Arm 1 is at fraction 0.625, which maps to
            // 0.75 of its stroke and a reach of 0.5.
            double r = PrecisionAssemblyCellPose.reach(scene.indexes(), arm);
            yaw[arm] = PrecisionAssemblyCellPose.yaw(r, arm);
            shoulder[arm] = PrecisionAssemblyCellPose.shoulder(r, scene.speed(), arm);
            elbow[arm] = PrecisionAssemblyCellPose.elbow(r, scene.speed(), arm);
            finger[arm * 2] = PrecisionAssemblyCellPose.finger(r, 0);
            finger[arm * 2 + 1] = PrecisionAssemblyCellPose.finger(r, 1);
        }

        // Bones absent from the model are skipped by ifPresent, so each callback runs only for a
        // bone that exists.
        boneSnapshots.ifPresent(TABLE, tableCallback);
        for (int arm = 0; arm < 2; arm++) {
            boneSnapshots.ifPresent(ARM_BASE[arm], armCallbacks.get(arm * 3));
            boneSnapshots.ifPresent(ARM_SHOULDER[arm], armCallbacks.get(arm * 3 + 1));
            boneSnapshots.ifPresent(ARM_ELBOW[arm], armCallbacks.get(arm * 3 + 2));
            boneSnapshots.ifPresent(FINGERS[arm][0], fingerCallbacks.get(arm * 2));
            boneSnapshots.ifPresent(FINGERS[arm][1], fingerCallbacks.get(arm * 2 + 1));
        }
    }
}
