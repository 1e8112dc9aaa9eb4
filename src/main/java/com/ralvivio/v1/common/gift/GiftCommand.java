/*
 * Registers a /ouka code command that takes one word, passes it with the calling player to
 * GiftRedeemer, and turns each redemption outcome into a translated chat message. The bare form
 * without a code only prints usage. Every path except a successful arrival returns 0, so callers
 * see 1 only when the chest was placed.
 */
package com.ralvivio.v1.common.gift;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /ouka code <code>}: redeems the apology gift. */
public final class GiftCommand {

	private GiftCommand() {
	}

	public static void init() {
		// The callback runs each time commands are registered. word() accepts a single unquoted
		// token, so a code containing spaces is not parsed as one argument.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(
						Commands.literal("ouka")
								.then(Commands.literal("code")
										.executes(ctx -> usage(ctx.getSource()))
										.then(Commands.argument("code", StringArgumentType.word())
												.executes(ctx -> redeem(ctx.getSource(),
														StringArgumentType.getString(ctx, "code")))))));
	}

	/** Bare {@code /ouka code} only shows the usage. */
	static int usage(CommandSourceStack source) {
		source.sendFailure(Component.translatable("ouka.gift.usage"));
		return 0;
	}

	static int redeem(CommandSourceStack source, String typed) throws CommandSyntaxException {
		// Throws when the source is not a player, such as the server console, and Brigadier
		// reports that as a command error.
		ServerPlayer player = source.getPlayerOrException();
		GiftRedeemer.Outcome outcome = GiftRedeemer.redeem(player, typed);
		switch (outcome) {
			case ARRIVED -> {
				source.sendSuccess(() -> Component.translatable("ouka.gift.arrived"), false);
				return 1;
			}
			case INVALID -> source.sendFailure(Component.translatable("ouka.gift.invalid"));
			case ALREADY_OPENED -> source.sendFailure(Component.translatable("ouka.gift.already"));
			case NO_SPACE -> source.sendFailure(Component.translatable("ouka.gift.no_space"));
			case UNAVAILABLE -> source.sendFailure(Component.translatable("ouka.gift.unavailable"));
		}
		return 0;
	}
}
