/** Stand-in for Minecraft's AvatarRenderer (not the real class): renders player avatars through a PlayerModel: the whole model posed from the extracted state, or one first-person arm, submitted with the skin's texture (nothing is drawn). */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

/** The player renderer: one player model (wide or slim arms). */
public class AvatarRenderer<T extends Player> extends EntityRenderer<T, AvatarRenderState> {
    private final PlayerModel model;

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
        this.model = new PlayerModel(PlayerModel.createRoot(), slim);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    /** Position and age as every entity, then the player's id, skin, look, crouch and shown skin layers. */
    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.id = entity.getId();
        state.skin = entity instanceof AbstractClientPlayer client ? client.getSkin() : state.skin;
        state.bodyRot = turn(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.yRot = Mth.wrapDegrees(turn(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyRot);
        state.xRot = entity.getXRot(partialTick);
        state.isCrouching = entity.isCrouching();
        state.showHat = entity.isModelPartShown(PlayerModelPart.HAT);
        state.showJacket = entity.isModelPartShown(PlayerModelPart.JACKET);
        state.showLeftPants = entity.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        state.showRightPants = entity.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
        state.showLeftSleeve = entity.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        state.showRightSleeve = entity.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        state.showCape = entity.isModelPartShown(PlayerModelPart.CAPE);
    }

    /** An angle in degrees between its last and current value, the short way round. */
    private static float turn(float partialTick, float from, float to) {
        return from + Mth.wrapDegrees(to - from) * partialTick;
    }

    /** Poses the model for the state and submits it, turned to the body's facing, with the skin's texture. */
    @Override
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.isInvisible) {
            return;
        }
        model.setupAnim(state);
        pose.pushPose();
        // Only turns the pose; Minecraft's living renderer also flips, scales and shifts the model
        // and adds its layers.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        collector.submitModel(model, state, pose, RenderTypes.entityTranslucent(state.skin.body().texturePath()),
                state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        pose.popPose();
    }

    /** The right arm at rest, its sleeve shown or not, submitted with the skin's texture. */
    public void renderRightHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(model.rightArm, model.rightSleeve, pose, collector, light, skin, sleeve);
    }

    /** The left arm at rest, its sleeve shown or not, submitted with the skin's texture. */
    public void renderLeftHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(model.leftArm, model.leftSleeve, pose, collector, light, skin, sleeve);
    }

    private void renderHand(ModelPart arm, ModelPart armSleeve, PoseStack pose, SubmitNodeCollector collector, int light,
            Identifier skin, boolean sleeve) {
        arm.resetPose();
        arm.visible = true;
        armSleeve.visible = sleeve;
        collector.submitModelPart(arm, pose, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY);
    }
}
