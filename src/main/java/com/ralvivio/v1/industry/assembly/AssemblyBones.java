package com.ralvivio.v1.industry.assembly;

/**
 * Turns the assembly cycle into bone rotations and positions on the rig.
 *
 * Pure: it writes targets to a [Sink] and never touches the model itself.
 */
public final class AssemblyBones {

    private AssemblyBones() {
    }

    /** Each arm's bones in chain order: base, lower, upper, tool. */
    public static final String[] WELD_CHAIN = {
            "robotic_arm_01", "lower_arm", "upper_arm", "welding_head"};
    public static final String[] PICK_CHAIN = {
            "robotic_arm_02", "arm_02_lower", "arm_02_upper", "hydraulic_clamp"};
    public static final String[] FASTEN_CHAIN = {
            "robotic_arm_03", "arm_03_lower", "arm_03_upper", "fastening_head"};
    /** The clamp's jaws only slide. */
    public static final String JAW_LEFT = "clamp_jaw_left";
    public static final String JAW_RIGHT = "clamp_jaw_right";
    /** The driver only turns. */
    public static final String DRIVER = "nutrunner";
    public static final String PRESS = "hydraulic_stamping_press";

    /**
     * Pixels per block.
     */
    public static final double PX = 16.0;
    public static final double YAW_Y = 7.0;
    /** How far each jaw slides when fully open, in pixels. */
    public static final double JAW_TRAVEL_PX = 0.4;
    public static final double PRESS_STROKE_PX = 7.0;

    /** Receives a bone's rotation in degrees or its position offset. */
    public interface Sink {
        void rotation(String bone, double x, double y, double z);

        void position(String bone, double x, double y, double z);
    }

    /**
     * Poses the whole line for one tick.
     */
    public static void pose(double tick,
                            boolean pick,
                            boolean weld,
                            boolean fasten,
                            boolean presses,
                            boolean pressed,
                            Sink sink) {
        arm(1, tick, weld, sink);
        arm(2, tick, pick, sink);
        arm(3, tick, fasten, sink);
        // The jaws slide apart symmetrically by the clamp's opening.
        double open = AssemblyMotions.clamp(tick, pick);
        // The jaws move in opposite directions, so at full opening the gap widens by twice
        // JAW_TRAVEL_PX.
        sink.position(JAW_LEFT, 0, 0, JAW_TRAVEL_PX * open);
        sink.position(JAW_RIGHT, 0, 0, -JAW_TRAVEL_PX * open);
        // driverTurns is in whole turns, converted here to degrees about Y.
        sink.rotation(DRIVER, 0, 360 * AssemblyMotions.driverTurns(tick, fasten), 0);
        sink.position(PRESS, 0, PRESS_STROKE_PX * AssemblyCycle.press(tick, presses, pressed), 0);
    }

    /**
     * One arm for one tick: converts the planned pose to the rig's bone rotations.
     */
    static void arm(int arm, double tick, boolean active, Sink sink) {
        ArmKinematics.Pose p = AssemblyMotions.pose(arm, tick, active);
        String[] c = chain(arm);
        // The tool cancels the base's yaw and the arm's pitch so it keeps its own heading.
        double yaw = Math.toDegrees(p.yaw()) - 90;
        double shoulder = Math.toDegrees(p.shoulder());
        double elbow = Math.toDegrees(p.elbow());
        sink.rotation(c[0], 0, yaw, 0);
        sink.rotation(c[1], 0, 0, shoulder);
        sink.rotation(c[2], 0, 0, -elbow);
        // Negating the base yaw and the arm's net pitch keeps the tool at a fixed heading in world
        // space.
        sink.rotation(c[3], 0, -yaw, elbow - shoulder);
    }

    public static String[] chain(int arm) {
        return switch (arm) {
            case AssemblyMotions.WELD -> WELD_CHAIN;
            case AssemblyMotions.PICK -> PICK_CHAIN;
            case AssemblyMotions.FASTEN -> FASTEN_CHAIN;
            default -> throw new IllegalArgumentException("no arm " + arm);
        };
    }

}
