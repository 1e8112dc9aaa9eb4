/*
 * Builds and fires dismantle slash entities in two forms. The first is a grid of slashes laid out
 * in the plane facing the player's look. The second is a barrage of single, randomly tilted
 * slashes spread over time. Both forms take a basis from slashBasis, so offsets are measured
 * sideways and upward relative to the look direction. The barrage queues one ServerWork task per
 * slash, and each task looks the player up again by UUID before firing. The remaining helpers turn
 * a selected pattern number into a cost, a label and a clamped or scrolled selection.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.limitless.entity.DismantleEntity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class SukunaDismantlePatterns {
    public static final int BARRAGE_SLASHES = 15;
    public static final int BARRAGE_SPAN_TICKS = 40;
    public static final float BARRAGE_POWER = 0.40F;
    public static final double BARRAGE_SPREAD = 0.18D;
    public static final float BARRAGE_COST = 20F;
    public static final double PATTERN_SPACING = 6.9D;
    public static final int MAXIMUM_PATTERN = 4;
    public static final int NORMAL_PATTERN = 2;

    private SukunaDismantlePatterns() {
    }

    /**
     * Out-of-range patterns clamp to 0..4 first. The maximum form costs 1.5 times the base,
     * rounded up, so pattern 3 gives 33 and pattern 0 gives ceil(7.5) = 8.
     */
    public static float dismantlePatternCost(int pattern, boolean maximum) {
        float base = switch (Mth.clamp(pattern, 0, 4)) {
            case 1 -> 8F;
            case 2 -> 14F;
            case 3 -> 22F;
            case 4 -> 30F;
            default -> 5F;
        };
        return maximum ? (float) Math.ceil(base * 1.5F) : base;
    }

    public static String dismantlePatternName(int pattern) {
        return switch (Mth.clamp(pattern, 0, 4)) {
            case 1 -> "1x1";
            case 2 -> "2x2";
            case 3 -> "3x3";
            case 4 -> "4x4";
            default -> "1";
        };
    }

    /**
     * The ceiling is 4 in the maximum form and 2 otherwise, so clampPattern(3, false) yields 2.
     */
    public static int clampPattern(int pattern, boolean maximum) {
        return Mth.clamp(pattern, 0, maximum ? MAXIMUM_PATTERN : NORMAL_PATTERN);
    }

    public static int maximumPatternFor(int selected) {
        // Only an exact selection of 4 unlocks the maximum ceiling; any other value, including 3,
        // yields 2.
        return selected == MAXIMUM_PATTERN ? MAXIMUM_PATTERN : NORMAL_PATTERN;
    }

    public static int scrolledPattern(int current, double scrollY, int maximum) {
        // Scroll magnitude is ignored: any positive value steps up one and any negative value
        // steps down one. For example, current 2 with scrollY 3.5 and maximum 2 stays at 2.
        int stepped = scrollY == 0D ? current : current + (scrollY > 0D ? 1 : -1);
        return Mth.clamp(stepped, 0, maximum);
    }

    public static void launchDismantlePattern(ServerPlayer player, int size, float scale) {
        Vec3 look = SukunaCleaveTechnique.safeLook(player);
        SlashBasis basis = slashBasis(look);
        Vec3 origin = player.getEyePosition().add(look.scale(1.15D));
        int count = 0;
        // Horizontal grid lines, then vertical grid lines, each made of size segments.
        for (int i = 0; i <= size; i++) {
            // For size 2 the lines sit at vertical offsets -6.9, 0 and 6.9, and each line's two
            // segments centre at -3.45 and 3.45 sideways. That gives 2·size·(size+1) = 12 slashes
            // in total; size 0 fires nothing because the inner loop never runs.
            double vertical = (i - size * 0.5D) * PATTERN_SPACING;
            for (int j = 0; j < size; j++) {
                double horizontal = (j - (size - 1) * 0.5D) * PATTERN_SPACING;
                Vec3 at = origin.add(basis.right().scale(horizontal)).add(basis.up().scale(vertical));
                count = launchDismantleSquareSide(player, look, at, 0F, scale, count);
            }
        }
        // Same layout with the axes swapped and a 90 degree roll, so the vertical segments close
        // the squares.
        for (int i = 0; i <= size; i++) {
            double horizontal = (i - size * 0.5D) * PATTERN_SPACING;
            for (int j = 0; j < size; j++) {
                double vertical = (j - (size - 1) * 0.5D) * PATTERN_SPACING;
                Vec3 at = origin.add(basis.right().scale(horizontal)).add(basis.up().scale(vertical));
                count = launchDismantleSquareSide(player, look, at, 90F, scale, count);
            }
        }
    }

    static int launchDismantleSquareSide(
            ServerPlayer player,
            Vec3 look,
            Vec3 origin,
            float roll,
            float scale,
            int count
    ) {
        ServerLevel level = player.level();
        var slash = new DismantleEntity(OukaEntities.DISMANTLE, level);
        slash.launch(player, origin, look, roll, scale, count == 0);
        slash.fillPatternHitbox();
        level.addFreshEntity(slash);
        // The incremented count means only the very first segment of a pattern is launched with a
        // true final flag.
        return count + 1;
    }

    public static void launchDismantleBarrage(ServerPlayer player) {
        var server = player.level().getServer();
        UUID owner = player.getUUID();
        for (int i = 0; i < BARRAGE_SLASHES; i++) {
            int index = i;
            // Integer division spreads the 15 slashes over 40 ticks: index 0 fires at tick 0,
            // index 1 at tick 2 and index 14 at tick 37.
            int delay = index * BARRAGE_SPAN_TICKS / BARRAGE_SLASHES;
            // Only the server and UUID are captured, so a slash fired later uses the player's
            // position and look at that moment.
            ServerWork.queue(delay, () -> barrageSlashFromOwner(server, owner, index));
        }
    }

    private static void barrageSlashFromOwner(MinecraftServer server, UUID owner, int index) {
        ServerPlayer found = server.getPlayerList().getPlayer(owner);
        // A queued slash is dropped if, by the time it runs, the owner has left, died or switched
        // away from the SUKUNA character.
        if (found != null && found.isAlive() && Limitless.state(found).character() == LimitlessState.SUKUNA) {
            // index % 3 == 0 is true for indexes 0, 3, 6, 9 and 12, so five of the fifteen slashes
            // play a sound.
            launchSlash(found, index, BARRAGE_POWER, index % 3 == 0, BARRAGE_SPREAD, BARRAGE_SPREAD);
        }
    }

    static void launchSlash(ServerPlayer player, int index, float power, boolean sound, double spreadX, double spreadY) {
        Vec3 look = SukunaCleaveTechnique.safeLook(player);
        SlashBasis basis = slashBasis(look);
        // Each offset is uniform in [-spread/2, spread/2), so with BARRAGE_SPREAD 0.18 the
        // direction tilts by at most 0.09 along each basis axis before normalising.
        double dx = (player.getRandom().nextDouble() - 0.5D) * spreadX;
        double dy = (player.getRandom().nextDouble() - 0.5D) * spreadY;
        Vec3 dir = look.add(basis.right().scale(dx)).add(basis.up().scale(dy)).normalize();
        Vec3 origin = player.getEyePosition().add(dir.scale(1.15D)).add(basis.right().scale(dx * 1.25D))
                .add(basis.up().scale(dy));
        // The index term adds 17 degrees per slash on top of the random angle, and the sum is not
        // wrapped to 360.
        float roll = player.getRandom().nextFloat() * 360F + index * 17F;
        ServerLevel level = player.level();
        DismantleEntity slash = new DismantleEntity(OukaEntities.DISMANTLE, level);
        slash.launch(player, origin, dir, roll, power, sound);
        level.addFreshEntity(slash);
    }

    record SlashBasis(Vec3 right, Vec3 up) {
    }

    static SlashBasis slashBasis(Vec3 look) {
        // A near-vertical look is almost parallel to the y axis, so its cross product with y would
        // be near zero and normalise to no usable direction; the x axis is used as the reference
        // instead.
        Vec3 reference = Math.abs(look.y) > 0.98D ? new Vec3(1D, 0D, 0D) : new Vec3(0D, 1D, 0D);
        Vec3 right = reference.cross(look).normalize();
        // Both vectors are unit length and perpendicular to look, and up is also perpendicular to
        // right.
        return new SlashBasis(right, right.cross(look).normalize());
    }
}
