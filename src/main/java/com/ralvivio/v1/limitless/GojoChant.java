/*
 * Prints chant lines to a player's chat one at a time as a tick counter grows, coloured by which
 * technique's line set is being spoken. Callers keep the count of lines already said and pass it
 * back on each call. update and updateMaximum say only the lines between that count and a target
 * derived from the tick count, then return the new count, so repeated calls never repeat a line.
 * updateMaximum runs the blue, red and purple lines back to back and then adds a closing line.
 */
package com.ralvivio.v1.limitless;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GojoChant {

    public static final String[] BLUE_CHANTS = {"Phase", "Twilight", "Eyes of Wisdom"};
    public static final String[] RED_CHANTS = {"Phase", "Paramita", "Pillars of Light"};
    public static final String[] PURPLE_CHANTS = {
            "Nine Ropes",
            "Polarized Light",
            "Crow and Declaration",
            "Between front and back"
    };
    public static final String[] DISMANTLE_CHANTS = {"Dragon Scales", "Repulsion", "Twin Meteors"};

    /**
     * Ten sequence lines plus two: 3 + 3 + 4 + 2 gives 12, the value updateMaximum returns once it
     * has said the closing line.
     */
    public static final int MAXIMUM_HOLLOW_PURPLE_CHANT_COUNT =
            BLUE_CHANTS.length + RED_CHANTS.length + PURPLE_CHANTS.length + 2;

    public static final int INTERVAL_TICKS = 20;
    public static final int TRUE_FORM_INTERVAL_TICKS = 10;
    /**
     * Spacing for the combined sequence in updateMaximum, which does not use the true-form check
     * that update applies.
     */
    public static final int MAXIMUM_INTERVAL_TICKS = 10;

    private static final int MAXIMUM_SEQUENCE_LENGTH =
            BLUE_CHANTS.length + RED_CHANTS.length + PURPLE_CHANTS.length;
    /**
     * 10 lines at 10 ticks each gives 100, the earliest tick count at which the closing line can
     * be said.
     */
    private static final int MAXIMUM_FINAL_TICKS =
            MAXIMUM_SEQUENCE_LENGTH * MAXIMUM_INTERVAL_TICKS;

    public enum ChantStyle {
        BLUE(ChatFormatting.AQUA),
        RED(ChatFormatting.RED),
        PURPLE(ChatFormatting.LIGHT_PURPLE),
        DISMANTLE(ChatFormatting.DARK_RED),
        COMMAND(ChatFormatting.WHITE);

        private final ChatFormatting chatColour;

        ChantStyle(ChatFormatting chatColour) {
            this.chatColour = chatColour;
        }

        public ChatFormatting chatColour() {
            return chatColour;
        }
    }

    private GojoChant() {
    }

    /**
     * The target is the number of whole intervals elapsed, capped at the array length so a long
     * tick count never indexes past the end. Example: tickCount 45 at 20-tick spacing gives target
     * 2; with completed 0 it says chants[0] and chants[1] and returns 2.
     */
    public static int update(
            ServerPlayer player,
            int tickCount,
            int completed,
            String[] chants,
            double side,
            boolean alternate) {
        // The style is chosen by reference identity, so only the public arrays themselves get
        // their colour; any other array, even with equal contents, is shown in white.
        ChantStyle style = styleFor(chants);
        int interval = SukunaTrueForm.isActive(player)
                ? TRUE_FORM_INTERVAL_TICKS
                : INTERVAL_TICKS;

        int target = Math.min(tickCount / interval, chants.length);
        for (int i = completed; i < target; i++) {
            say(player, chants[i], style);
        }
        // Taking the max keeps the returned count from going backwards when tickCount yields fewer
        // lines than have already been said.
        return Math.max(completed, target);
    }

    public static int updateMaximum(ServerPlayer player, int tickCount, int completed) {
        String[] all = maximumSequence();
        ChantStyle[] styles = maximumStyles();

        int target = Math.min(tickCount / MAXIMUM_INTERVAL_TICKS, all.length);
        for (int i = completed; i < target; i++) {
            say(player, all[i], styles[i]);
        }

        int after = Math.max(completed, target);
        // Adding 2 moves the count past all.length, so this test fails on later calls and the
        // closing line is said only once.
        if (after == all.length && tickCount >= MAXIMUM_FINAL_TICKS) {
            sayFinal(player);
            after += 2;
        }
        return after;
    }

    public static float multiplier(int completed) {
        return LimitlessOutput.chantMultiplier(completed);
    }

    /**
     * The array is rebuilt on every call in blue, red, purple order, which must match
     * maximumStyles index by index.
     */
    private static String[] maximumSequence() {
        String[] all = new String[MAXIMUM_SEQUENCE_LENGTH];
        System.arraycopy(BLUE_CHANTS, 0, all, 0, BLUE_CHANTS.length);
        System.arraycopy(RED_CHANTS, 0, all, BLUE_CHANTS.length, RED_CHANTS.length);
        System.arraycopy(
                PURPLE_CHANTS,
                0,
                all,
                BLUE_CHANTS.length + RED_CHANTS.length,
                PURPLE_CHANTS.length);
        return all;
    }

    /**
     * With the current arrays, indices 0-2 are blue, 3-5 red and 6-9 purple.
     */
    private static ChantStyle[] maximumStyles() {
        ChantStyle[] styles = new ChantStyle[MAXIMUM_SEQUENCE_LENGTH];
        int blueEnd = BLUE_CHANTS.length;
        int redEnd = blueEnd + RED_CHANTS.length;
        for (int i = 0; i < styles.length; i++) {
            styles[i] = i < blueEnd
                    ? ChantStyle.BLUE
                    : i < redEnd ? ChantStyle.RED : ChantStyle.PURPLE;
        }
        return styles;
    }

    private static ChantStyle styleFor(String[] chants) {
        if (chants == BLUE_CHANTS) {
            return ChantStyle.BLUE;
        }
        if (chants == RED_CHANTS) {
            return ChantStyle.RED;
        }
        if (chants == PURPLE_CHANTS) {
            return ChantStyle.PURPLE;
        }
        if (chants == DISMANTLE_CHANTS) {
            return ChantStyle.DISMANTLE;
        }
        return ChantStyle.COMMAND;
    }

    private static void say(ServerPlayer player, String text, ChantStyle style) {
        player.sendSystemMessage(Component.literal(text).withStyle(style.chatColour()));
    }

    private static void sayFinal(ServerPlayer player) {
        player.sendSystemMessage(
                Component.literal("Hollow Purple").withStyle(ChantStyle.PURPLE.chatColour()));
    }
}
