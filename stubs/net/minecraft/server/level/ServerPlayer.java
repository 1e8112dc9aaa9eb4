/** Stand-in for Minecraft's ServerPlayer (not the real class): the server's player, with game mode, permissions and menus. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import org.jspecify.annotations.Nullable;

/** A player on the server: opens menus, holds its game mode, operator level and network connection. */
public class ServerPlayer extends Player {
    /**
     * Set by the client stand-in: handed each menu this player opens, so the client can build its own copy of the
     * menu and the screen registered for its type. May be null (no client).
     */
    public static @Nullable Consumer<MenuOpening> clientMenuOpener;

    /** Set by the client stand-in: told when this player's menu is closed on the server. May be null (no client). */
    public static @Nullable Consumer<ServerPlayer> clientMenuCloser;

    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    /** Whether the motion should be sent to the client on the next tick. */
    public boolean syncVelocity;
    private int permissionLevel;
    private int containerCounter;
    private int killScore;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    /** What the client needs to open its side of a menu. */
    public record MenuOpening(ServerPlayer player, MenuProvider provider, AbstractContainerMenu menu, int containerId,
            Component title) {
    }

    /** Moves the player through its connection, keeping its rotation; the client is told. */
    @Override
    public void teleportTo(double x, double y, double z) {
        connection.teleport(x, y, z, getYRot(), getXRot());
    }

    /** A tick of the player, then its open menu sends its changes (the client's copy is synced after). */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** The player's name and id. */
    public GameProfile nameAndId() {
        return getGameProfile();
    }

    /** Whether this player may hurt the other (PvP is on, and neither is a spectator). */
    public boolean canHarmPlayer(Player other) {
        // Unlike the game, which also refuses when the server has PvP off, this stub reads no PvP
        // setting, so only a spectator on either side blocks harm.
        return !isSpectator() && !other.isSpectator();
    }

    /** Counts kills of other entities. */
    @Override
    public void awardKillScore(Entity victim, DamageSource source) {
        // This stub only keeps a count; the game also updates the kill scoreboard objectives.
        killScore++;
    }

    /** Called after the player moved to this level from the origin level. */
    public void triggerDimensionChangeTriggers(ServerLevel origin) {
    }

    // Game mode

    /** Sets the game mode and the abilities that follow from it. */
    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) {
            return false;
        }
        Abilities abilities = getAbilities();
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        if (!abilities.mayfly) {
            abilities.flying = false;
        }
        // Unlike the game, this stub sends the client no game mode change and only sets the server
        // side's abilities.
        onUpdateAbilities();
        return true;
    }

    public GameType getGameMode() {
        return gameMode.getGameModeForPlayer();
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    /** The client moves its player: the server runs no movement of its own for it. */
    @Override
    public void aiStep() {
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    // Permissions

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Sets the operator level (0-4). */
    public void setPermissionLevel(int level) {
        this.permissionLevel = Math.max(0, Math.min(4, level));
    }

    @Override
    public PermissionSet permissions() {
        return PermissionSet.ofLevel(permissionLevel);
    }

    // Messages

    /** Prints a chat message for this player. */
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    // Menus

    /**
     * Closes any open menu, creates the provider's menu under a new id and makes it the open menu; the client hook
     * (if set) is then told. Empty when the provider makes no menu.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        Consumer<MenuOpening> opener = clientMenuOpener;
        if (opener != null) {
            opener.accept(new MenuOpening(this, provider, menu, containerCounter, provider.getDisplayName()));
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu; the client is told, as the game sends it the close, and drops its copy and screen. */
    @Override
    public void closeContainer() {
        boolean open = containerMenu != inventoryMenu;
        super.closeContainer();
        Consumer<ServerPlayer> closer = clientMenuCloser;
        if (open && closer != null) {
            closer.accept(this);
        }
    }
}
