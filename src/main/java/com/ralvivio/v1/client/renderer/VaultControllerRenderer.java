/*
 * Draws the vault's crystal model for a controller, one block above the vault's bottom centre,
 * showing as many crystals as the stored total earns. Capture computes the offset and the visible
 * count and stores them under DATA. Submit stops early when that record is missing or unformed.
 * adjustRenderPose reads the same record to move the pose and hide the unlit crystal bones.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.model.VaultCrystalsModel;
import com.ralvivio.v1.industry.vault.VaultControllerBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;

/**
 * 存储库控制器的水晶渲染:模型里有 {@link #CRYSTALS} 个水晶槽位,按存储总量只显示其中一部分。
 *
 * <p>每次提取渲染状态时,算出库体最底部中心上方一格相对控制器的偏移,绘制时把模型平移过去。
 * 未成形({@link VaultControllerBlockEntity#bottomCentre()} 为 null)时 {@link #submit} 直接跳过。
 *
 * <p>{@linkplain #getViewDistance() 视距}放到 {@link #VIEW_DISTANCE} 格,离屏时也渲染。
 */
public class VaultControllerRenderer extends GeoBlockRenderer<VaultControllerBlockEntity, BlockEntityRenderState> {
    /** 水晶数(与模型内 {@code crystal_00..crystal_31} 槽位对齐)。 */
    public static final int CRYSTALS = 32;


    /**
     * 远景剔除的距离阈值。
     */
    public static final int VIEW_DISTANCE = 96;

    /**
     * 每次提取渲染状态带出的水晶可见数与相对控制器的偏移量。
     */
    public record Crystals(boolean formed, float dx, float dy, float dz, int visible) {
        /**
         * 未成形时的空值:不显示。
         */
        static final Crystals NONE = new Crystals(false, 0, 0, 0, 0);
    }

    /**
     * 提取步骤带到绘制步骤的渲染态票据。
     */
    public static final DataTicket<Crystals> DATA =
            DataTicket.create("ouka_vault_crystals", Crystals.class);

    public VaultControllerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new VaultCrystalsModel());
        // Adds GeckoLib's auto-glowing layer on top of the base model pass.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    /**
     * 离屏时也渲染。
     */
    public boolean shouldRenderOffScreen() {
        // The crystals are moved away from the controller's own block, so culling by that block's
        // position could hide crystals that are still in view.
        return true;
    }

    /**
     * 远景剔除距离。
     */
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    /** 总量映到可见水晶数:总量为 0 时全灭;有存量时至少亮 1 座,按密度最多 {@link #CRYSTALS} 座。 */
    public static int visibleCrystals(long total) {
        // A density of 0.5 gives round(16) = 16 crystals. A density of 0.01 gives round(0.32) = 0,
        // which is raised to 1 so any stored amount stays visible. The min caps the count at 32.
        if (total <= 0) {
            return 0;
        }
        return Math.max(1, Math.min(CRYSTALS, Math.round(VaultControllerBlockEntity.densityOf(total) * CRYSTALS)));
    }

    @Override
    public void captureDefaultRenderState(VaultControllerBlockEntity controller, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        // The parent fills the default render state first, and the crystal record is added on top
        // of it.
        super.captureDefaultRenderState(controller, related, state, partialTick);
        var core = controller.bottomCentre();
        // No bottom centre means the vault is not formed, and NONE makes submit draw nothing.
        if (core == null) {
            state.addGeckolibData(DATA, Crystals.NONE);
            return;
        }
        var pos = controller.getBlockPos();
        // The offset is bottom centre minus controller, plus one on Y: a controller at (10, 64,
        // 10) and a bottom centre at (12, 60, 12) give (2, -3, 2).
        state.addGeckolibData(DATA, new Crystals(true, core.getX() - pos.getX(),
                core.getY() + 1 - pos.getY(), core.getZ() - pos.getZ(),
                visibleCrystals(controller.total())));
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        var data = state.getGeckolibData(DATA);
        // Covers both a state that never received the record and an unformed vault.
        if (data == null || !data.formed()) {
            return;
        }
        super.submit(state, pose, collector, camera);
    }

    /**
     * 不按方块状态旋转:水晶与方块朝向无关。
     */
    protected void tryRotateByBlockstate(RenderPassInfo<BlockEntityRenderState> renderPassInfo,
                                         PoseStack poseStack) {
    }

    /**
     * 把模型平移到库体最底部中心上方一格。
     */
    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);

        // Missing data falls back to NONE: zero offset and zero visible, which hides every crystal
        // bone.
        var data = renderPassInfo.getOrDefaultGeckolibData(DATA, Crystals.NONE);
        renderPassInfo.poseStack().translate(data.dx(), data.dy(), data.dz());

        // 未点亮的槽位直接 skipRender。
        final int visible = data.visible();
        // Bones from index visible up to 31 are hidden, so visible 5 hides crystal_05 through
        // crystal_31. ifPresent skips any name the model lacks.
        renderPassInfo.addBoneUpdater((pass, bones) -> {
            for (int i = visible; i < CRYSTALS; i++) {
                String name = String.format("crystal_%02d", i);
                bones.ifPresent(name, bone -> bone.skipRender(true));
            }
        });
    }
}
