/*
 * Gives the texts the player sees, as shared Component constants built from translation keys, plus
 * fitReason, which puts the two end clearances from StopMark into a sentence.
 * Component.translatable keeps only the key and its arguments, so the text is looked up in the
 * viewer's language when it is shown and one constant serves every player. The misuse texts use
 * their own key prefix apart from the hints.
 */
package com.ralvivio.v1.maglev.track;

import net.minecraft.network.chat.Component;

/**
 * 瑞星的用户可见提示文本。
 */
public final class RyuseiHints {

    // ── 导轨节点 ──────────────────────────────────────────
    public static final Component GUIDEWAY_NODE = Component.translatable("ouka.ryusei.hint.guideway_node");
    public static final Component GUIDEWAY_LIMITS = Component.translatable("ouka.ryusei.hint.guideway_limits");

    // ── 停车线圈 ──────────────────────────────────────────
    public static final Component STOP_COIL = Component.translatable("ouka.ryusei.hint.stop_coil");
    public static final Component STOP_COIL_PLATFORM = Component.translatable("ouka.ryusei.hint.stop_coil_platform");

    // ── 调度台 ────────────────────────────────────────────
    public static final Component DISPATCH_CONSOLE = Component.translatable("ouka.ryusei.hint.dispatch_console");
    public static final Component DISPATCH_RECALL = Component.translatable("ouka.ryusei.hint.dispatch_recall");

    // ── 勘测 ──────────────────────────────────────────────
    public static final Component SURVEY_TRANSIT = Component.translatable("ouka.ryusei.hint.survey_transit");
    public static final Component SURVEY_REPORT = Component.translatable("ouka.ryusei.hint.survey_report");

    // ── 车厢 → 车卡 ───────────────────────────────────────
    public static final Component CAR_TO_CARD = Component.translatable("ouka.ryusei.hint.car_to_card");
    public static final Component HEAD_CAR = Component.translatable("ouka.ryusei.hint.head_car");
    public static final Component PASSENGER_CAR = Component.translatable("ouka.ryusei.hint.passenger_car");
    public static final Component OBSERVATION_CAR = Component.translatable("ouka.ryusei.hint.observation_car");
    public static final Component POWER_CAR = Component.translatable("ouka.ryusei.hint.power_car");
    public static final Component CONSIST_CARD = Component.translatable("ouka.ryusei.hint.consist_card");
    public static final Component OPERATION = Component.translatable("ouka.ryusei.hint.operation");
    public static final Component GAUGES = Component.translatable("ouka.ryusei.hint.gauges");

    // ── 误用 ──────────────────────────────────────────────
    public static final Component MISUSE_CAR = Component.translatable("ouka.ryusei.misuse.car");
    public static final Component MISUSE_CARD = Component.translatable("ouka.ryusei.misuse.card");

    // ── 含填数的句子 ──────────────────────────────────────
    /** 装不下时给出线两端各需留出的长度 (向上取整)。 */
    public static Component fitReason(int cars) {
        // The start inset comes first and the end inset second. Both are rounded up before the int
        // cast, so a clearance of 12.1 shows as 13 and the figure shown is never below the real
        // one.
        return Component.translatable("ouka.ryusei.fit.reason",
                (int) Math.ceil(StopMark.startInset(cars)),
                (int) Math.ceil(StopMark.endInset(cars)));
    }

    private RyuseiHints() {}
}
