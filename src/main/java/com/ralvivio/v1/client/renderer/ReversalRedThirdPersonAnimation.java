/*
 * Poses a player's humanoid model from the state of the player's own ReversalRedEntity. apply
 * finds the owner's active entity nearby and turns its release time, plus the frame fraction, into
 * a launch value from 0 to 1. poseModel then writes arm and body rotations and offsets, blended by
 * that value, by a slow breathing wave, and by a punch after a caught target. For a player model,
 * the arm pose is afterwards copied onto the sleeves. Head and legs are adjusted from the values
 * already on the model rather than set outright.
 */
package com.ralvivio.v1.client.renderer;

import com.ralvivio.v1.limitless.entity.ReversalRedEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side poser for a player's humanoid model while they charge, release or
 * catch with their {@link ReversalRedEntity}.
 */
public final class ReversalRedThirdPersonAnimation {
    /**
     * Launch runs from 0 to 1 over this many ticks after release, and the punch timing in
     * returningPunchProgress also counts from this point.
     */
    private static final float RELEASE_ANIMATION_TICKS = 10.0F;

    private ReversalRedThirdPersonAnimation() {
    }

    public static void apply(Player player, HumanoidModel<?> model, float ageInTicks) {
        ReversalRedEntity red = findActiveRed(player);
        if (red == null) {
            return;
        }

        // The fractional part of ageInTicks serves as the partial tick. For example, 4 ticks
        // released with fraction 0.5 gives launch (4 + 0.5) / 10 = 0.45, while an unreleased
        // entity stays at 0.
        float frac = ageInTicks - Mth.floor(ageInTicks);
        float launch = red.isReleased()
                ? Mth.clamp((red.getReleasedTicks() + frac) / RELEASE_ANIMATION_TICKS, 0.0F, 1.0F)
                : 0.0F;
        poseModel(red, model, launch, ageInTicks, frac);
        if (model instanceof PlayerModel playerModel) {
            copyPlayerSleeves(playerModel);
        }
    }

    private static void poseModel(ReversalRedEntity red, HumanoidModel<?> model, float launch, float ageInTicks, float partialTick) {
        // sway is the sine of the smoothed launch times pi, so it is 0 at launch 0 and at launch
        // 1, and peaks at 1 midway.
        float flight = smooth(launch);
        float sway = (float) Math.sin(flight * Math.PI);
        // bloodFlow swings between 0 and 1 with a period of about 2π / 0.18 ≈ 35 ticks. beastBody
        // fades its effect out as launch reaches 1.
        float bloodFlow = Mth.sin(ageInTicks * 0.18F) * 0.5F + 0.5F;
        float returning = returningPunchProgress(red, partialTick);
        // recall falls from 1 to 0 as the punch progresses, and it stays 0 unless the entity is
        // returning with a caught target.
        float recall = red.isReturningMode() && red.hasCaughtTarget() ? 1.0F - returning : 0.0F;
        float punch = (float) Math.sin(smooth(returning) * Math.PI);
        float beastBody = 1.0F - launch;

        ModelPart rightArm = model.rightArm;
        rightArm.xRot = -1.58F - sway * 0.18F + bloodFlow * 0.025F * beastBody + recall * 0.48F - returning * 0.34F - punch * 0.20F;
        rightArm.yRot = -0.10F - sway * 0.04F - recall * 0.52F + returning * 0.18F;
        rightArm.zRot = 0.02F + recall * 0.34F - returning * 0.18F;
        rightArm.x = -5.08F;
        rightArm.y = 1.44F + bloodFlow * 0.04F * beastBody - recall * 0.18F;
        rightArm.z = -1.95F - sway * 0.22F + recall * 0.42F - returning * 0.86F - punch * 0.24F;

        ModelPart leftArm = model.leftArm;
        leftArm.xRot = -0.30F + bloodFlow * 0.035F * beastBody - recall * 0.18F;
        leftArm.yRot = 0.18F + recall * 0.16F;
        leftArm.zRot = -0.12F - recall * 0.18F;
        leftArm.x = 5.0F;
        leftArm.y = 2.0F;
        leftArm.z = -0.10F;

        ModelPart body = model.body;
        body.xRot = 0.06F + sway * 0.035F + punch * 0.08F;
        body.yRot = -0.035F - recall * 0.08F + returning * 0.10F;
        // The += and *= operators build on the head and leg angles already on the model, and the
        // multiplications cut the leg swing to a fifth.
        model.head.xRot += 0.08F;
        model.rightLeg.xRot *= 0.2F;
        model.leftLeg.xRot *= 0.2F;
    }

    private static float returningPunchProgress(ReversalRedEntity red, float partialTick) {
        if (!red.isReturningMode() || !red.hasCaughtTarget()) {
            return 0.0F;
        }

        // Progress ramps from 0 at 16 ticks after release to 1 at 24 ticks. For example, 20 ticks
        // released with partial 0 gives punchTick 10 and progress (10 - 6) / 8 = 0.5.
        float punchTick = Math.max(0.0F, red.getReleasedTicks() + partialTick - RELEASE_ANIMATION_TICKS);
        return Mth.clamp((punchTick - 6.0F) / 8.0F, 0.0F, 1.0F);
    }

    private static float smooth(float value) {
        // This is smoothstep, 3x² - 2x³, on the clamped input: 0.25 maps to 0.15625 and 0.5 maps
        // to 0.5.
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static void copyPlayerSleeves(PlayerModel model) {
        // The sleeves take the arms' full scale, rotation and position, so the outer layer moves
        // with the posed arms.
        copyPose(model.rightArm, model.rightSleeve);
        copyPose(model.leftArm, model.leftSleeve);
    }

    private static void copyPose(ModelPart from, ModelPart to) {
        to.xScale = from.xScale;
        to.yScale = from.yScale;
        to.zScale = from.zScale;
        to.xRot = from.xRot;
        to.yRot = from.yRot;
        to.zRot = from.zRot;
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
    }

    private static ReversalRedEntity findActiveRed(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no client level nothing can be found, so apply leaves the model untouched.
        if (minecraft.level == null) {
            return null;
        }

        UUID ownerId = player.getUUID();
        ReversalRedEntity best = null;
        // An unreleased one wins outright; otherwise the last one still inside its window.
        for (ReversalRedEntity red : minecraft.level.getEntitiesOfClass(
                ReversalRedEntity.class,
                player.getBoundingBox().inflate(96.0D),
                candidate -> candidate.isAlive()
                        && candidate.getOwnerUuid().map(ownerId::equals).orElse(false)
        )) {
            // Candidates come from a box 96 blocks around the player's bounds, and only living
            // entities owned by this player are included.
            if (!red.isReleased()) {
                return red;
            }
            // A released entity still counts for up to 80 ticks in returning mode, or 10 ticks
            // otherwise. Among several that qualify, the last in iteration order wins, and if none
            // qualify the result is null.
            if (red.isReturningMode() && red.getReleasedTicks() <= 80) {
                best = red;
            } else if (red.getReleasedTicks() <= 10) {
                best = red;
            }
        }
        return best;
    }
}
