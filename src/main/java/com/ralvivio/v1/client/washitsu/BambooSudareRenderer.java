package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.BambooSudareModel;
import com.ralvivio.v1.washitsu.block.BambooSudareBlock;
import com.ralvivio.v1.washitsu.hanging.BambooSudareBlockEntity;
import com.ralvivio.v1.washitsu.hanging.SudareRoll;
import com.ralvivio.v1.washitsu.placement.HangingBlock;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a bamboo sudare: slats strung on cords, rolled up to a cover read from the block entity.
 *
 * <p>Each block finds its place in the hanging column by walking the world from the column's
 * top, then shows only the slats, heading and roll that belong to that place.
 *
 * <p>Every bone change here is {@code setTranslation}, {@code setScale} or {@code skipRender},
 * never an {@code add}.
 */
public class BambooSudareRenderer
        extends GeoBlockRenderer<BambooSudareBlockEntity, BlockEntityRenderState> {

    /**
     * Distance in blocks beyond which this renderer is not drawn.
     */
    public static final int VIEW_DISTANCE = 64;

    /** Slat bone names, one per slat index. */
    static final String[] SLATS = {
        "slat_a", "slat_b", "slat_c", "slat_d",
        "slat_e", "slat_f", "slat_g", "slat_h",
        "slat_i", "slat_j", "slat_k", "slat_l",
        "slat_m", "slat_n", "slat_o", "slat_p"
    };

    /**
     * What a frame must know about this sudare's column: {@code cell} is this block's index in
     * the column, {@code height} the column's block count, and {@code edge} and {@code roll} the
     * rolled edge and roll size for the current cover.
     */
    public record Pose(int cell, int height, float edge, float roll) {
        /**
         * Fallback for a pass with no captured pose: the top of a one-block column at cover 0.
         */
        static final Pose REST = new Pose(0, 1, SudareRoll.edgePx(1, SudareRoll.cover(0)),
                SudareRoll.rollPx(1, SudareRoll.cover(0)));
    }

    /** Carries the pose from state capture to the bone updater. */
    public static final DataTicket<Pose> POSE =
            DataTicket.create("ouka_sudare_pose", Pose.class);

    public BambooSudareRenderer(BlockEntityRendererProvider.Context context) {
        this(context, new BambooSudareModel());
    }

    protected BambooSudareRenderer(
            BlockEntityRendererProvider.Context context,
            GeoModel<BambooSudareBlockEntity> model) {
        super(context, model);
    }

    /** The sudare's drawn cover at the given level and time. */
    public static float coverOf(BambooSudareBlockEntity blind, int level, long gameTime, float partialTick) {
        return blind.coverAt(level, gameTime, partialTick);
    }

    @Override
    public void captureDefaultRenderState(
            BambooSudareBlockEntity blind, Void related, BlockEntityRenderState state,
            float frame) {
        super.captureDefaultRenderState(blind, related, state, frame);

        Level level = blind.getLevel();
        BlockState held = blind.getBlockState();
        // With no level, or a state whose block is no longer a sudare, no pose is added and the
        // pass falls back to Pose.REST.
        if (level == null || !(held.getBlock() instanceof BambooSudareBlock sudare)) return;

        BlockPos pos = blind.getBlockPos();
        Direction facing = held.getValue(HangingBlock.FACING);
        // The column is walked from its top so every block in it sees the same list and order.
        List<BlockPos> column = sudare.column(level, sudare.top(level, pos, facing), facing);
        // A position missing from the column gives -1; it is treated as the top cell instead.
        int cell = Math.max(0, column.indexOf(pos));
        // Keeps the height at least 1 so the roll sizing never sees an empty column.
        int height = Math.max(1, column.size());
        // The cover depends on the block's LEVEL property and on interpolated time, so it is
        // recaptured each frame.
        float cover = coverOf(blind, held.getValue(BambooSudareBlock.LEVEL), level.getGameTime(), frame);

        state.addGeckolibData(POSE, new Pose(cell, height,
                SudareRoll.edgePx(height, cover), SudareRoll.rollPx(height, cover)));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);

        // Pose.REST stands in when capture skipped adding a pose.
        Pose pose = renderPassInfo.getOrDefaultGeckolibData(POSE, Pose.REST);

        // Whether this block of the column draws the roll.
        boolean rollHere = SudareRoll.rollCell(pose.height(), pose.edge()) == pose.cell();
        // The roll is scaled relative to its 1.5px rest size and lifted to the roll's top.
        float roll = 1.5F;
        // Moves the roll by its offset from the 1.5px rest position, so the rest size needs no
        // lift.
        float lift = SudareRoll.rollTopY(pose.cell(), pose.edge()) - roll;
        // Scales only Y and Z so the roll grows in cross-section while keeping its width.
        float scale = pose.roll() / roll;

        // The updater only sets absolute translation, scale and visibility, so running it again
        // leaves the same pose.
        renderPassInfo.addBoneUpdater((animatable, bones) -> {
            for (int i = 0; i < SLATS.length; i++) {
                final boolean shown = SudareRoll.slatShown(pose.cell(), i, pose.edge());
                bones.ifPresent(SLATS[i], bone -> bone.skipRender(!shown));
            }
            // The heading shows only on the top block.
            bones.ifPresent("heading", bone -> bone.skipRender(pose.cell() != 0));
            bones.ifPresent("roll", bone -> bone.skipRender(!rollHere)
                    .setTranslation(0.0F, lift, 0.0F)
                    .setScale(1.0F, scale, scale));
        });
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
