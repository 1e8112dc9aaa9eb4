package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Semi-transparent boxes with outlines, drawn through {@link BlueprintGhosts}.
 *
 * <p>{@link #submit} pushes a prepared {@link Holo} into {@link BlueprintGhosts}.
 */
public final class HoloBoxes {

    private HoloBoxes() {
    }

    /** Every shell is grown by 1/64 of a block so it sits just outside the block faces. */
    public static final double INFLATE = 1.0 / 64.0;

    /** Alpha of the box faces. */
    public static final int FACE_ALPHA = 48;

    public static final int SAKURA_ARGB = 0xFFFF7FA8;

    public enum Tone {
        IDLE,
        WORKING,
        BLOCKED,
        INDIGO
    }

    /**
     * A box already moved relative to a block origin, with its tone. {@code box} is null when there
     * is nothing to show; {@link #NONE} is that empty shell.
     */
    public record Holo(@Nullable AABB box, Tone tone) {
        public static final Holo NONE = new Holo(null, Tone.IDLE);
    }

    /** Moves the box relative to {@code origin} and grows it by {@link #INFLATE}. */
    public static Holo of(AABB box, BlockPos origin, Tone tone) {
        // The box is shifted by the negated origin so it lands in the origin block's local space.
        return new Holo(box.move(-origin.getX(), -origin.getY(), -origin.getZ()).inflate(INFLATE), tone);
    }

    /** Plain ARGB ({@code 0xAARRGGBB}), the format {@link BlueprintGhosts#faces} and {@link BlueprintGhosts#lines} take. */
    public static int edgeArgb(Tone tone) {
        return switch (tone) {
            case IDLE -> 0xFF3FD8FF;
            case WORKING -> SAKURA_ARGB;
            case BLOCKED -> 0xFFFF3B30;
            case INDIGO -> 0xFFC8C0FF;
        };
    }

    public static int faceArgb(Tone tone) {
        // Keeps the edge colour's RGB and replaces its alpha with FACE_ALPHA; for IDLE this gives
        // 0x303FD8FF.
        return (FACE_ALPHA << 24) | (edgeArgb(tone) & 0x00FFFFFF);
    }

    public static void submit(@Nullable Holo holo, PoseStack pose, SubmitNodeCollector collector) {
        // Null and NONE both draw nothing.
        if (holo == null || holo.box() == null) return;
        Minecraft mc = Minecraft.getInstance();
        BlueprintGhosts.faces(pose, collector, holo.box(), faceArgb(holo.tone()));
        BlueprintGhosts.lines(pose, collector, holo.box(), edgeArgb(holo.tone()),
                mc.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth);
    }
}
