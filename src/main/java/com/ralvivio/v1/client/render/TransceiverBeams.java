package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlockEntity;
import com.ralvivio.v1.industry.transceiver.ReceiverState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Beams between linked matter transceivers: which end draws a link, how bright and in which
 * colour it is drawn, and the camera-facing ribbon quads a beam is built from.
 * <p>
 * A link is drawn once. Without a back-link only the sender draws; when both ends reference
 * each other, the end with the lower position draws. A receiver in another dimension gets a
 * beam straight up to {@link #SKY_Y}.
 */
public final class TransceiverBeams {

    private TransceiverBeams() {
    }

    /** Distance of the emitter from the block centre, against the facing direction. */
    public static final double EMITTER_REACH = 0.4375;
    /** Ribbon width in blocks. */
    public static final float WIDTH = 0.26f;

    /** Brightness of a blocked receiver (full, no storage, or source). */
    static final float BLOCKED = 0.45f;
    /** Brightness of a receiver that is not loaded. */
    static final float WAITING = 0.30f;
    /** Brightness factor applied while the sending transceiver is not moving. */
    static final float IDLE = 0.80f;

    /**
     * Within this many blocks of the camera the model is shown; beyond it only beams may be drawn.
     */
    public static final int MODEL_DISTANCE = 64;
    private static final int BEAM_REACH = 256;
    private static final double SKY_Y = 320.0;
    /**
     * Beams reach up to BEAM_REACH blocks from their sender, so a block is kept drawable for 64
     * blocks past that, 320 in all.
     */
    public static final int DRAW_DISTANCE = BEAM_REACH + 64;

    /** A draw-ready segment relative to the transceiver's block, tagged with its colour. */
    public record Beam(Vec3 from, Vec3 to, int argb) {
    }

    /** Every beam one transceiver draws. */
    public record Beams(List<Beam> beams) {
        public static final Beams NONE = new Beams(List.of());
    }

    /** One transceiver end as seen by the beam rules; {@link Live} reads it from a block entity. */
    public interface End {
        BlockPos pos();

        Direction facing();

        List<BlockPos> receivers();

        @Nullable
        BlockPos sender();

        boolean beamVisible();

        ReceiverState state(int receiver);

        boolean moving();

        int colour();

        /** Whether the given receiver lives in another dimension; its beam then goes up to {@link #SKY_Y}. */
        default boolean receiverOtherDimension(int receiver) {
            return false;
        }

        /** Whether this end's sender lives in another dimension; no inbound beam is drawn then. */
        default boolean senderOtherDimension() {
            return false;
        }

        /** A sending end: it has receivers. */
        default boolean isSender() {
            return !receivers().isEmpty();
        }
    }

    /** Whether the transceiver model is shown: within {@link #MODEL_DISTANCE} of the camera, or no camera known. */
    public static boolean modelShown(BlockPos pos, @Nullable Vec3 camera) {
        return camera == null || modelShown(pos.getX(), pos.getY(), pos.getZ(),
                camera.x, camera.y, camera.z);
    }

    public static boolean modelShown(int x, int y, int z, double cx, double cy, double cz) {
        return withinDistance(x, y, z, cx, cy, cz, MODEL_DISTANCE);
    }

    /** Whether the block centre is within {@link #DRAW_DISTANCE} of the camera. */
    public static boolean inDrawReach(int x, int y, int z, double cx, double cy, double cz) {
        return withinDistance(x, y, z, cx, cy, cz, DRAW_DISTANCE);
    }

    private static boolean withinDistance(int x, int y, int z, double cx, double cy, double cz,
            int distance) {
        double dx = x + 0.5 - cx;
        double dy = y + 0.5 - cy;
        double dz = z + 0.5 - cz;
        // Squared distances are compared so no square root is taken; the bound is strict, so a
        // centre exactly at the distance is out.
        return dx * dx + dy * dy + dz * dz < (double) distance * distance;
    }

    /**
     * The emitter sits on the back face: facing EAST (step x = 1) moves the point from x + 0.5 to
     * x + 0.0625.
     */
    public static Vec3 emitter(BlockPos pos, Direction facing) {
        return Vec3.atCenterOf(pos).add(
                -facing.getStepX() * EMITTER_REACH,
                -facing.getStepY() * EMITTER_REACH,
                -facing.getStepZ() * EMITTER_REACH);
    }

    /**
     * Whether the link between {@code here} and {@code other} is drawn from {@code here}: without a
     * back-link only the sender draws, with one the lower-ordered position does.
     */
    public static boolean drawnHere(BlockPos here, BlockPos other, boolean hereIsSender,
            boolean partnerLinkedBack) {
        // With a one-way link only the sender knows the receiver, so it alone can draw; the
        // receiver never draws an unreturned link.
        if (!partnerLinkedBack) {
            return hereIsSender;
        }
        // BlockPos ordering is total, so exactly one of two distinct linked ends returns true and
        // the shared beam is drawn once.
        return here.compareTo(other) < 0;
    }

    /** Beam brightness for a receiver state. */
    static float strength(ReceiverState state) {
        // An exhaustive switch: adding a state becomes a compile error here.
        return switch (state) {
            case READY -> 1.0f;
            // Every blocked cause shares one brightness, so the beam alone cannot tell a full
            // receiver from one without storage.
            case SOURCE, NO_STORAGE, FULL -> BLOCKED;
            case UNLOADED -> WAITING;
            // Zero brightness makes push drop the beam entirely.
            case UNLINKED -> 0.0f;
        };
    }

    /** Whether the sender has beams to show. */
    static boolean shows(End sender) {
        return sender.beamVisible();
    }

    /** The colour's RGB bits with the alpha bits cleared. */
    static int haloRgb(int colour) {
        // Alpha is cleared so push can put the brightness-derived alpha into the top byte.
        return colour & 0xFFFFFF;
    }

    /** The live entry point: beams of a transceiver block entity, resolving partners from its level. */
    public static Beams collect(MatterTransceiverBlockEntity be) {
        Level level = be.getLevel();
        if (level == null) {
            return Beams.NONE;
        }
        // An unloaded position yields null before getBlockEntity is reached, so partner lookup
        // never asks for an unloaded block.
        return collect(new Live(be), pos -> {
            if (!level.isLoaded(pos)) {
                return null;
            }
            return level.getBlockEntity(pos) instanceof MatterTransceiverBlockEntity partner
                    ? new Live(partner) : null;
        });
    }

    /** Collects the drawable beams of one end; {@code loaded} resolves loaded partner ends or returns null. */
    public static Beams collect(End be, Function<BlockPos, @Nullable End> loaded) {
        // Capacity 2 suits the usual one or two beams; the list grows for senders with more
        // receivers.
        List<Beam> beams = new ArrayList<>(2);
        collectInto(be, loaded, (fx, fy, fz, tx, ty, tz, argb) ->
                beams.add(new Beam(new Vec3(fx, fy, fz), new Vec3(tx, ty, tz), argb)));
        // The shared NONE is returned when empty, so no list is kept for ends that draw nothing.
        return beams.isEmpty() ? Beams.NONE : new Beams(List.copyOf(beams));
    }

    /**
     * Streams the beams drawn from this end into {@code sink} without allocating, with endpoints
     * relative to the end's block: a sender draws toward its receivers, a receiver draws the
     * inbound beam when it is the end chosen by {@link #drawnHere}.
     */
    public static void collectInto(End be, Function<BlockPos, @Nullable End> loaded, BeamSink sink) {
        BlockPos here = be.pos();
        // An end with any receivers draws toward them; an end with a sender also draws its
        // inbound beam when it is the chosen end, so a relay handles both roles.
        if (be.isSender()) {
            if (shows(be)) {
                List<BlockPos> receivers = be.receivers();
                for (int i = 0; i < receivers.size(); i++) {
                    BlockPos receiverPos = receivers.get(i);
                    // Cross-dimension receivers have no position in this level, so the beam ends
                    // at SKY_Y above the sender's block centre.
                    if (be.receiverOtherDimension(i)) {
                        // No endpoint in this level: the beam goes straight up to the sky.
                        push(sink, be, i, here.getX() + 0.5, SKY_Y, here.getZ() + 0.5, here);
                        continue;
                    }
                    // The receiver is looked up as non-sender: it counts as linked only if its
                    // sender() equals this position.
                    End partner = linked(loaded, receiverPos, here, /*atIsSender*/ false);
                    // Passing partner != null as the back-link flag means an unlinked or unloaded
                    // receiver is always drawn from this sender.
                    if (drawnHere(here, receiverPos, true, partner != null)) {
                        // Without a loaded partner its facing is unknown, so the receiver's
                        // emitter cannot be placed.
                        if (partner == null) {
                            // Receiver not loaded or not linked back: aim at its block centre.
                            push(sink, be, i,
                                    receiverPos.getX() + 0.5,
                                    receiverPos.getY() + 0.5,
                                    receiverPos.getZ() + 0.5, here);
                        } else {
                            Direction facing = partner.facing();
                            push(sink, be, i,
                                    emitterCoordinate(receiverPos.getX(), facing.getStepX()),
                                    emitterCoordinate(receiverPos.getY(), facing.getStepY()),
                                    emitterCoordinate(receiverPos.getZ(), facing.getStepZ()), here);
                        }
                    }
                }
            }
        }
        if (be.sender() != null && !be.senderOtherDimension()) {
            BlockPos senderPos = be.sender();
            // The sender counts only if loaded and still listing this position among its
            // receivers.
            End sender = linked(loaded, senderPos, here, /*atIsSender*/ true);
            // Brightness and visibility come from the sender, so both ends draw the link
            // identically whichever one owns it.
            if (sender != null && drawnHere(here, senderPos, false, true) && shows(sender)) {
                Direction facing = be.facing();
                // indexOf is non-negative here because linked already checked contains; push still
                // ignores a negative index.
                int idx = sender.receivers().indexOf(here);
                push(sink, sender, idx,
                        emitterCoordinate(here.getX(), facing.getStepX()),
                        emitterCoordinate(here.getY(), facing.getStepY()),
                        emitterCoordinate(here.getZ(), facing.getStepZ()), here);
            }
        }
    }

    /** One coordinate of the emitter of a block facing with the given step. */
    private static double emitterCoordinate(int blockCoord, int step) {
        // Example: blockCoord 10, step -1 gives 10.5 + 0.4375 = 10.9375.
        return (blockCoord + 0.5) + (-step) * EMITTER_REACH;
    }

    /** The end at {@code at} if it is loaded and links back to {@code self}, otherwise null. */
    private static @Nullable End linked(Function<BlockPos, @Nullable End> loaded, BlockPos at,
                                        BlockPos self, boolean atIsSender) {
        End partner = loaded.apply(at);
        if (partner == null) {
            return null;
        }
        boolean back = atIsSender
                ? partner.receivers().contains(self)
                : (self.equals(partner.sender()));
        return back ? partner : null;
    }

    /**
     * Hands one beam from the sender's emitter to {@code (tx, ty, tz)} to {@code sink}, both ends
     * relative to {@code origin}. Skipped for a missing receiver index or a dark beam.
     */
    private static void push(BeamSink sink, End sender, int receiverIndex,
                             double tx, double ty, double tz, BlockPos origin) {
        if (receiverIndex < 0) {
            return;
        }
        // The receiver index selects per-receiver state on the sender, which is why a receiver end
        // passes the sender and its own index.
        float base = strength(sender.state(receiverIndex));
        // A sender that is not moving draws at reduced brightness.
        float brightness = sender.moving() ? base : base * IDLE;
        // This catches UNLINKED (0 brightness), so such beams never reach the sink.
        if (brightness <= 0.0f) {
            return;
        }
        BlockPos pos = sender.pos();
        Direction facing = sender.facing();
        // The start is always the sender's emitter, even when the receiver end draws, and is made
        // relative to origin, the drawing block.
        double fx = emitterCoordinate(pos.getX(), facing.getStepX()) - origin.getX();
        double fy = emitterCoordinate(pos.getY(), facing.getStepY()) - origin.getY();
        double fz = emitterCoordinate(pos.getZ(), facing.getStepZ()) - origin.getZ();
        // Example: brightness 0.8 gives round(204.0) = 204 = 0xCC alpha, ORed above the colour's
        // RGB.
        int argb = Math.clamp(Math.round(255.0f * brightness), 0, 255) << 24 | haloRgb(sender.colour());
        sink.accept(fx, fy, fz,
                tx - origin.getX(), ty - origin.getY(), tz - origin.getZ(), argb);
    }

    /**
     * Writes the four corners of a ribbon from {@code a} to {@code b}, turned toward the eye
     * {@code e}, into {@code out} at {@code off} (12 floats). Returns false when the segment is
     * too short to draw.
     */
    public static boolean ribbonVertices(float[] out, int off, double ax, double ay, double az, double bx,
            double by, double bz, double ex, double ey, double ez, float width) {
        double alongX = bx - ax;
        double alongY = by - ay;
        double alongZ = bz - az;
        double length = Math.sqrt(alongX * alongX + alongY * alongY + alongZ * alongZ);
        // A near-zero length would make the across vector degenerate, so such segments are
        // skipped.
        if (length < 0.0001) {
            return false;
        }
        double toEyeX = ex - (ax + bx) * 0.5;
        double toEyeY = ey - (ay + by) * 0.5;
        double toEyeZ = ez - (az + bz) * 0.5;
        // across = along × toEye is perpendicular to both the beam and the view direction, so the
        // flat ribbon faces the eye.
        double acrossX = alongY * toEyeZ - alongZ * toEyeY;
        double acrossY = alongZ * toEyeX - alongX * toEyeZ;
        double acrossZ = alongX * toEyeY - alongY * toEyeX;
        double lengthSqr = acrossX * acrossX + acrossY * acrossY + acrossZ * acrossZ;
        // When the eye lies on the beam's line the cross product vanishes; crossing with (0, 1, 0)
        // gives a usable side instead.
        if (lengthSqr < 1e-10) {
            // Eye on the beam's line: cross with world up instead.
            acrossX = alongY * 0.0 - alongZ * 1.0;
            acrossY = alongZ * 0.0 - alongX * 0.0;
            acrossZ = alongX * 1.0 - alongY * 0.0;
            lengthSqr = acrossX * acrossX + acrossY * acrossY + acrossZ * acrossZ;
        }
        // A vertical beam viewed along its own line is still degenerate after the fallback; scale
        // 0 collapses the quad instead of dividing by zero.
        double scale = lengthSqr < 1e-20 ? 0.0 : width / 2.0 / Math.sqrt(lengthSqr);
        acrossX *= scale;
        acrossY *= scale;
        acrossZ *= scale;
        // Corner order is a−, a+, b+, b−, so the four points run around the quad's edge and draw
        // can use them as one quad.
        out[off] = (float) (ax - acrossX);
        out[off + 1] = (float) (ay - acrossY);
        out[off + 2] = (float) (az - acrossZ);
        out[off + 3] = (float) (ax + acrossX);
        out[off + 4] = (float) (ay + acrossY);
        out[off + 5] = (float) (az + acrossZ);
        out[off + 6] = (float) (bx + acrossX);
        out[off + 7] = (float) (by + acrossY);
        out[off + 8] = (float) (bz + acrossZ);
        out[off + 9] = (float) (bx - acrossX);
        out[off + 10] = (float) (by - acrossY);
        out[off + 11] = (float) (bz - acrossZ);
        return true;
    }

    /** Emits one ribbon quad from {@link #ribbonVertices} output, the texture repeating along its length. */
    static void draw(PoseStack.Pose pose, VertexConsumer consumer, float[] ribbon, int off, float length, int argb) {
        // U runs 0..length and V 0..1 across the width, so the texture repeats once per block
        // along the beam.
        consumer.addVertex(pose, ribbon[off], ribbon[off + 1], ribbon[off + 2]).setUv(0.0f, 0.0f).setColor(argb);
        consumer.addVertex(pose, ribbon[off + 3], ribbon[off + 4], ribbon[off + 5]).setUv(0.0f, 1.0f).setColor(argb);
        consumer.addVertex(pose, ribbon[off + 6], ribbon[off + 7], ribbon[off + 8]).setUv(length, 1.0f).setColor(argb);
        consumer.addVertex(pose, ribbon[off + 9], ribbon[off + 10], ribbon[off + 11]).setUv(length, 0.0f).setColor(argb);
    }

    /** Receives one beam as its two endpoints and ARGB colour. */
    public interface BeamSink {
        void accept(double fromX, double fromY, double fromZ, double toX, double toY, double toZ, int argb);
    }

    /** An {@link End} read straight from a transceiver block entity. */
    public record Live(MatterTransceiverBlockEntity transceiver) implements End {
        @Override
        public BlockPos pos() {
            return transceiver.getBlockPos();
        }

        @Override
        public Direction facing() {
            return transceiver.facing();
        }

        @Override
        public List<BlockPos> receivers() {
            return transceiver.receivers();
        }

        @Override
        public @Nullable BlockPos sender() {
            return transceiver.sender();
        }

        @Override
        public boolean receiverOtherDimension(int receiver) {
            return !transceiver.receiverInSameDimension(receiver);
        }

        @Override
        public boolean senderOtherDimension() {
            return !Objects.equals(transceiver.senderDimension(), transceiver.dimensionId());
        }

        @Override
        public boolean beamVisible() {
            return transceiver.beamVisible();
        }

        @Override
        public ReceiverState state(int receiver) {
            return transceiver.state(receiver);
        }

        @Override
        public boolean moving() {
            return transceiver.moving();
        }

        @Override
        public int colour() {
            return transceiver.colour();
        }
    }
}
