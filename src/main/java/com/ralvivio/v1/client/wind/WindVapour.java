/*
 * Spawns tip-vortex particles from the nearest spinning turbines when the weather is humid, and
 * supplies the opacity, size and lifetime curves those particles use. tick checks up to
 * NEAR_TURBINES of WindClient's ranked near turbines, stops at the first one beyond RADIUS, and
 * calls emit for each that passes the wanted gate. emit places six particles per turbine at the
 * blade tips, all sharing one drift that points opposite the nacelle heading. POINT and DRIFT are
 * shared scratch buffers.
 */
package com.ralvivio.v1.client.wind;

import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.industry.wind.WindField;
import com.ralvivio.v1.industry.wind.WindGeometry;
import com.ralvivio.v1.industry.wind.WindRotor;
import com.ralvivio.v1.industry.wind.WindTurbineBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/// 叶尖气涡芯,沿叶尖流出
public final class WindVapour {

    /// 只给转速达到此值的涡机排涡
    static final double MIN_RPM = 8.0D;
    /// 只给最近几架排涡
    public static final int NEAR_TURBINES = 6;
    /**
     * Compared in squared form against WindClient's squared distances.
     */
    public static final double RADIUS = 128.0D;
    /// 每架每拍:3 叶 × 2 点
    public static final int PER_TURBINE = 6;

    /// 尾迹漂移为风速的这一比例
    public static final double DRIFT_FRACTION = 0.5D;

    /// 寿命:30 + 随机 0..10 tick
    public static final int LIFETIME_MIN = 30;
    public static final int LIFETIME_SPREAD = 10;
    public static final float START_SIZE = 0.25F;
    public static final float END_SIZE = 0.6F;
    /// 峰值不透明度
    public static final float OPACITY = 0.7F;

    private static int emitted;

    /// 累计发出的气涡数
    public static int emitted() {
        return emitted;
    }

    /// 两层门:湿度够、机在转
    static boolean wanted(double rain, double thunder, long clockTicks, double rpm) {
        return rpm >= MIN_RPM && WindField.humid(rain, thunder, clockTicks);
    }

    /// 尾迹每 tick 漂移速度写进 out,方向与机头朝向相反
    static void drift(double yaw, double windSpeed, double[] out) {
        WindGeometry.forward(yaw, out);
        // Converts to a per-tick speed and scales it. For example, a wind speed of 10 gives 10 /
        // 20 * 0.5 = 0.25 per tick.
        double speed = windSpeed / 20.0D * DRIFT_FRACTION;
        out[0] = -out[0] * speed;
        out[1] = -out[1] * speed;
        out[2] = -out[2] * speed;
    }

    /// 寿命曲线:0 → 0.1 淡入,0.4 起淡出,1 处归零
    public static float opacity(float t) {
        // For example, t = 0.05 gives in = 0.5 and out = 1, so opacity is 0.35; t = 0.7 gives in =
        // 1 and out = 0.3 / 0.6 = 0.5, so opacity is also 0.35.
        float in = Math.clamp(t / 0.1F, 0.0F, 1.0F);
        float out = Math.clamp((1.0F - t) / 0.6F, 0.0F, 1.0F);
        return OPACITY * in * out;
    }

    /// 起初长得快,后来放缓
    public static float size(float t) {
        float u = Math.clamp(t, 0.0F, 1.0F);
        // A quadratic ease-out. For example, t = 0.5 gives 1 - 0.25 = 0.75, so size is 0.25 + 0.35
        // * 0.75 = 0.5125.
        return START_SIZE + (END_SIZE - START_SIZE) * (1.0F - (1.0F - u) * (1.0F - u));
    }

    /// roll 夹到 0..LIFETIME_SPREAD 后加在最短寿命上
    public static int lifetime(int roll) {
        // For example, a roll of 15 gives 40 and a roll of -3 gives 30.
        return LIFETIME_MIN + Math.clamp(roll, 0, LIFETIME_SPREAD);
    }

    static void tick(Minecraft client) {
        ClientLevel level = client.level;
        if (level == null) {
            return;
        }
        int near = Math.min(WindClient.nearCount(), NEAR_TURBINES);
        if (near == 0) {
            return;
        }
        // A partial tick of 1.0 reads the current tick's weather rather than an interpolated
        // value.
        double rain = level.getRainLevel(1.0F);
        double thunder = level.getThunderLevel(1.0F);
        long clock = level.getOverworldClockTime();

        for (int rank = 0; rank < near; rank++) {
            // break ends the loop at the first rank beyond RADIUS, so later ranks are not checked.
            if (WindClient.nearDistanceSquared(rank) > RADIUS * RADIUS) {
                break;
            }
            WindTurbineBlockEntity turbine = WindClient.nearSlot(rank).turbine;
            if (wanted(rain, thunder, clock, turbine.rotor().rpm)) {
                emit(level, turbine);
            }
        }
    }

    private static final double[] POINT = new double[3];
    /// 复用的缓冲,避免每次排涡都分配
    private static final double[] DRIFT = new double[3];

    /// 每叶在叶尖散两涡:半步前的相位与当前相位各一
    private static void emit(ClientLevel level, WindTurbineBlockEntity turbine) {
        WindRotor rotor = turbine.rotor();
        BlockPos base = turbine.getBlockPos();
        double bx = base.getX() + 0.5D;
        double bz = base.getZ() + 0.5D;
        drift(rotor.yaw, turbine.windSpeed(), DRIFT);

        for (int blade = 0; blade < 3; blade++) {
            for (int half = 0; half < 2; half++) {
                // half 0 uses the phase half a step earlier, which spreads the two vortices along
                // the arc the tip swept this tick.
                double phase = half == 0 ? rotor.phase - rotor.phaseStep * 0.5D : rotor.phase;
                WindGeometry.tip(bx, base.getY(), bz, rotor.yaw, phase, blade,
                    10.2D, POINT
                );
                level.addParticle(OukaParticles.TIP_VORTEX, POINT[0], POINT[1], POINT[2],
                    DRIFT[0], DRIFT[1], DRIFT[2]
                );
                // The counter only ever increases; nothing here resets it.
                emitted++;
            }
        }
    }
}
