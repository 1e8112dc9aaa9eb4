/** Stand-in for Minecraft's CommandSourceStack (not the real class): who runs a command, where, and with what level. */
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.io.PrintStream;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

/** A command source: the console or a player; what is sent to it is printed on standard output. */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;
    private final PrintStream out;

    /** A source; {@code player} may be null (the console). */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permissionLevel,
            String textName) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.out = System.out;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The player running the command, or null. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** The player running the command; throws for the console. */
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw ERROR_NOT_PLAYER.create();
        }
        return player;
    }

    /** The entity running the command, or null. */
    public Entity getEntity() {
        // Only the player is returned here; in the game a non-player entity can also run commands.
        return player;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return Component.literal(textName);
    }

    /** The operator level of this source. */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** The permissions of this source's level. */
    public PermissionSet permissions() {
        return PermissionSet.ofLevel(permissionLevel);
    }

    /** Whether this source's level grants the permission. */
    public boolean hasPermission(Permission permission) {
        return permissions().hasPermission(permission);
    }

    /** Prints a success message. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here; the game also relays such feedback to operators.
        out.println(message.get().getString());
    }

    /** Prints a failure message, marked as an error. */
    public void sendFailure(Component message) {
        out.println("[error] " + message.getString());
    }

    /** Prints a message. */
    public void sendSystemMessage(Component message) {
        out.println(message.getString());
    }

    @Override
    public String toString() {
        return "CommandSourceStack[" + textName + ", level " + permissionLevel + "]";
    }
}
