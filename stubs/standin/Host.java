/** Stand-in for the game's start-up (not the real one): runs the mod's entrypoints, the server, one player and the client. */
package standin;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.impl.host.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * One running game in this process: the mod's {@code main} and {@code client} entrypoints initialised, the server
 * with one level per dimension the mod names and the data packs loaded, one player joined from the client (standing on
 * a block of ground at its spawn, the stand-in's levels having no terrain), and the client's level, player and
 * resources. The launcher and the tests share it through {@link #get()}.
 */
public final class Host {
    private static Host running;

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft minecraft;

    private Host() throws Exception {
        net.minecraft.server.Bootstrap.bootStrap();
        List<Object> main = Launcher.create("main");
        List<Object> client = Launcher.create("client");
        minecraft = Minecraft.getInstance();
        for (Object entry : main) {
            ((ModInitializer) entry).onInitialize();
        }
        for (Object entry : client) {
            ((ClientModInitializer) entry).onInitializeClient();
        }

        server = new MinecraftServer();
        // Only the overworld and the nether exist here, while a Minecraft server also creates the
        // End.
        server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        server.addLevel(new ServerLevel(server, Level.NETHER));
        server.reloadResources();

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
        player = new ServerPlayer(server, server.overworld(), profile);
        server.overworld().setBlock(player.blockPosition().below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        server.getPlayerList().placeNewPlayer(player);
        minecraft.setSingleplayerServer(server);
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level, profile);
        minecraft.player.setId(player.getId());
        minecraft.reloadResourcePacks();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(minecraft);
        FabricHost.playerJoined(server, player);
    }

    /** The running game, started on first use (the mod's mixins are applied before anything else loads). */
    public static synchronized Host get() throws Exception {
        standin.mixin.Mixins.apply();
        if (running == null) {
            running = new Host();
        }
        return running;
    }

    /** One tick of the server, then one of the client and the client's frame. */
    public void tick() {
        server.tickServer();
        minecraft.tick();
        minecraft.renderFrame();
    }

    /** Runs a line as the console would, then ticks once. */
    public void console(String line) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        tick();
    }

    /** The player leaves and the server stops. */
    public void stop() {
        FabricHost.playerLeft(server, player);
        server.getPlayerList().remove(player);
        server.stop();
    }
}
