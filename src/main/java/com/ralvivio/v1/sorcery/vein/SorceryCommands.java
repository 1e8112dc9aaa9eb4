/*
 * Registers an operator-only command tree under /ouka sorcery and runs each subcommand on the
 * player who issued it, reading and changing that player's sorcery state through SorceryService.
 * The open and spirit handlers change state and then hand off to status, so the reply after a
 * change is the same three-line report. reset and data answer with their own lines, and data reads
 * the load report of the sorcery data files. A handler returns 1 on success and 0 when it sends a
 * failure, which becomes the Brigadier command result.
 */
package com.ralvivio.v1.sorcery.vein;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralvivio.v1.sorcery.blades.BladeRain;
import com.ralvivio.v1.sorcery.blades.PendingBlasts;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.data.SorceryReport;
import com.ralvivio.v1.sorcery.sight.KeenStrikes;
import com.ralvivio.v1.sorcery.sight.Sights;
import com.ralvivio.v1.sorcery.ward.WardFields;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The operator's sorcery commands, under {@code /ouka sorcery}, each on the player who runs it:
 * {@code status} (spirit, vein, sight, blade rain, wards, fuses and packet counters), {@code open <tier>
 * <capacity> <sights>} (opens the vein as a rite would), {@code spirit <value>}, {@code reset} (closes
 * the vein) and {@code data} (the sorcery files in force).
 */
public final class SorceryCommands {
    private SorceryCommands() {
    }

    /**
     * Call once during startup; the callback attaches the tree under the "ouka" literal each time
     * the server builds its commands.
     */
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                dispatcher.register(Commands.literal("ouka").then(tree())));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // The permission check sits on the "sorcery" node, so every subcommand below it needs
        // gamemaster level. The parser bounds tier to 0..5 and requires capacity, sights and value
        // to be non-negative, so an out-of-range number fails before any handler runs.
        return Commands.literal("sorcery")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.literal("open")
                        .then(Commands.argument("tier", IntegerArgumentType.integer(0, 5))
                                .then(Commands.argument("capacity", IntegerArgumentType.integer(0))
                                        .then(Commands.argument("sights", IntegerArgumentType.integer(0))
                                                .executes(ctx -> open(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "tier"),
                                                        IntegerArgumentType.getInteger(ctx, "capacity"),
                                                        IntegerArgumentType.getInteger(ctx, "sights")))))))
                .then(Commands.literal("spirit")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> spirit(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "value")))))
                .then(Commands.literal("reset").executes(ctx -> reset(ctx.getSource())))
                .then(Commands.literal("data").executes(ctx -> data(ctx.getSource())));
    }

    /**
     * getPlayerOrException throws when the source is not a player, such as the console, and
     * Brigadier reports that as a failure; open, spirit and reset behave the same.
     */
    static int status(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SpiritVeinComponent vein = SorceryService.vein(player);
        // Spirit is printed to two decimals against the whole-number capacity, as in "spirit 12.50
        // / 40".
        say(source, String.format("OUKA sorcery: spirit %.2f / %d, rite tier %d, sights %d, mode %s",
                SorceryService.spirit(player), vein.capacity(), vein.riteTier(), vein.openedSights(),
                Sights.mode(player)));
        say(source, "OUKA sorcery: blade rain " + (BladeRain.raining(player) ? "on" : "off")
                + ", fuses here " + PendingBlasts.planted(player.level())
                + ", wards owned " + WardFields.owned(source.getServer(), player.getUUID())
                + ", keen strikes " + KeenStrikes.strikes(player) + ", bound " + Sights.bound(player));
        say(source, "OUKA sorcery: packets accepted " + SorceryService.accepted(player)
                + ", dropped " + SorceryService.dropped(player) + ", writes " + SorceryService.writes(player)
                + ", malformed frames " + BladeRain.malformed(player));
        return 1;
    }

    static int open(CommandSourceStack source, int tier, int capacity, int sights) throws CommandSyntaxException {
        SorceryService.open(source.getPlayerOrException(), tier, capacity, sights);
        return status(source);
    }

    static int spirit(CommandSourceStack source, int value) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Spirit is set only on an opened vein; otherwise a failure is sent and 0 is returned
        // without calling the service.
        if (!SorceryService.vein(player).opened()) {
            source.sendFailure(Component.literal("OUKA sorcery: the vein is not open"));
            return 0;
        }
        SorceryService.setSpirit(player, value);
        return status(source);
    }

    static int reset(CommandSourceStack source) throws CommandSyntaxException {
        SorceryService.reset(source.getPlayerOrException());
        say(source, "OUKA sorcery: the vein is closed");
        return 1;
    }

    /**
     * data asks for no player, so it also runs from the console.
     */
    static int data(CommandSourceStack source) {
        SorceryReport report = SorceryData.lastReport();
        say(source, "OUKA sorcery: generation " + SorceryData.generation() + ", " + report.filesRead()
                + " file(s) read, " + report.errors().size() + " error(s)");
        for (String error : report.errors()) {
            source.sendFailure(Component.literal("OUKA sorcery: " + error));
        }
        // Any recorded error makes the result 0 even though the summary line went out; for
        // example, 3 files read with 1 error gives one success line, one failure line and result
        // 0.
        return report.errors().isEmpty() ? 1 : 0;
    }

    /**
     * Passing false keeps these lines from being broadcast to other operators.
     */
    private static void say(CommandSourceStack source, String line) {
        source.sendSuccess(() -> Component.literal(line), false);
    }
}
