package com.ralvivio.v1.client.sorcery.blades;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.sorcery.blades.BladeGates;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Draws each cached gate at its slot around the owner's eyes: an outer ring, a small inner ring and a spinning
 * star of {@link #PETALS} petals, all growing and fading with the gate's openness.
 */
final class GateDraw {
    /** Ring radius of a fully open gate, in blocks. */
    static final double RADIUS = 0.42;
    /**
     * Number of petals in the star, spaced evenly around the gate.
     */
    static final int PETALS = 5;
    /** Star spin in radians per tick. */
    static final double SPIN_PER_TICK = 0.045;
    /**
     * Scratch array filled by BladeGates.slot on each gate; shared, so emit must run on one thread
     * at a time.
     */
    private static final double[] SLOT = new double[3];

    private GateDraw() {}

    static void emit(PoseStack.Pose pose, VertexConsumer consumer, double camX, double camY, double camZ,
                     long now, float partial) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        for (int g = 0; g < BladePools.gateTotal; g++) {
            Entity owner = level.getEntity(BladePools.GATE_OWNER[g]);
            if (owner == null) continue;
            // Openness uses partial-tick ages since the gate was born and last refreshed, so it
            // fades smoothly between ticks.
            float open = BladePools.gateOpen(now - BladePools.GATE_BORN[g] + partial,
                    now - BladePools.GATE_SEEN[g] + partial);
            // Nearly closed gates are skipped; the negated test also skips a NaN openness.
            if (!(open > 0.01F)) continue;
            BladeGates.slot(BladePools.GATE_INDEX[g], BladePools.GATE_COUNT[g], BladePools.GATE_YAW[g], SLOT);
            // Position is interpolated between the owner's previous and current tick, then taken
            // relative to the camera.
            double cx = Mth.lerp(partial, owner.xo, owner.getX()) + SLOT[0] - camX;
            double cy = Mth.lerp(partial, owner.yo, owner.getY()) + owner.getEyeHeight() + SLOT[1] - camY;
            double cz = Mth.lerp(partial, owner.zo, owner.getZ()) + SLOT[2] - camZ;
            double dx = BladePools.GATE_DIR[g * 3], dy = BladePools.GATE_DIR[g * 3 + 1], dz = BladePools.GATE_DIR[g * 3 + 2];

            // Build a basis around the gate's axis; near-vertical axes use a different perpendicular so the
            // cross product never degenerates.
            double ux, uy, uz;
            if (Math.abs(dy) < 0.9) {
                ux = -dz; uy = 0.0; uz = dx;
            } else {
                ux = 0.0; uy = dz; uz = -dy;
            }
            double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
            // A zero or NaN axis leaves no basis, so the gate is not drawn.
            if (!(ul > 1.0e-6)) continue;
            ux /= ul; uy /= ul; uz /= ul;
            // v = d x u completes the basis, with u and v spanning the gate's plane.
            double vx = dy * uz - dz * uy, vy = dz * ux - dx * uz, vz = dx * uy - dy * ux;

            // Alpha goes up to 200 at full openness; e.g. open 0.5 gives alpha 100.
            int alpha = (int) (200.0F * open);
            // Radius grows from 35% to 100% of RADIUS; open 0.5 gives 0.42 * 0.675, about 0.28.
            double radius = RADIUS * (0.35 + 0.65 * open);
            // Palette alpha is replaced by the openness alpha, keeping only the RGB.
            int ivory = alpha << 24 | BladeShapes.PALETTE[0] & 0xFFFFFF;
            int sakura = alpha << 24 | BladeShapes.PALETTE[1] & 0xFFFFFF;
            int gold = alpha << 24 | BladeShapes.PALETTE[3] & 0xFFFFFF;
            // Outer ring and a small inner ring.
            BladeDraw.ring(pose, consumer, cx, cy, cz, ux, uy, uz, vx, vy, vz, radius, 0.035, ivory);
            BladeDraw.ring(pose, consumer, cx, cy, cz, ux, uy, uz, vx, vy, vz, radius * 0.24, 0.012, gold);

            // The star: PETALS quads, spun continuously and offset per slot.
            double spin = (now + partial) * SPIN_PER_TICK + BladePools.GATE_INDEX[g] * 0.7;
            for (int k = 0; k < PETALS; k++) {
                double angle = spin + Math.PI * 2.0 * k / PETALS;
                double c = Math.cos(angle), s = Math.sin(angle);
                double px = ux * c + vx * s, py = uy * c + vy * s, pz = uz * c + vz * s; // petal axis
                double qx = vx * c - ux * s, qy = vy * c - uy * s, qz = vz * c - uz * s; // petal width
                double inner = radius * 0.30, mid = radius * 0.62, tip = radius * 0.90, wide = radius * 0.17;
                BladeDraw.quad(pose, consumer,
                        cx + px * inner, cy + py * inner, cz + pz * inner,
                        cx + px * mid - qx * wide, cy + py * mid - qy * wide, cz + pz * mid - qz * wide,
                        cx + px * tip, cy + py * tip, cz + pz * tip,
                        cx + px * mid + qx * wide, cy + py * mid + qy * wide, cz + pz * mid + qz * wide, sakura);
            }
        }
    }
}
