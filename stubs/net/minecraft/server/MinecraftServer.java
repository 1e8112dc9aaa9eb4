/**
 * Stand-in for Minecraft's MinecraftServer (not the real class): holds the levels, players, command dispatcher,
 * registries and data-pack resources, and ticks the levels with Fabric's tick events around them.
 */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.WorldData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server: one instance per run, created by the launcher. */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final GameRules gameRules = new GameRules();
    private String levelName = "world";
    private ResourceManager resourceManager = ResourceManager.fromClasspath(PackType.SERVER_DATA);
    private Commands commands;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
    }

    // ----- levels -----

    /** Host hook: adds a level (one per dimension). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    /** The level of a dimension, or null. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** The overworld (the first level added when there is no overworld). */
    public ServerLevel overworld() {
        // Minecraft returns only the overworld entry here, with no fallback to another level.
        ServerLevel level = levels.get(Level.OVERWORLD);
        return level != null || levels.isEmpty() ? level : levels.values().iterator().next();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public java.util.Set<ResourceKey<Level>> levelKeys() {
        return java.util.Collections.unmodifiableSet(levels.keySet());
    }

    // ----- players, registries, recipes, resources -----

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Every registry: built-in ones and the data-driven ones filled by {@link #reloadResources()}. */
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** The data-pack files of the last load. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The game rules of the world. */
    public GameRules getGameRules() {
        return gameRules;
    }

    /** The world's saved settings (its name). */
    public WorldData getWorldData() {
        return () -> levelName;
    }

    /** Host hook: names the world. */
    public void setLevelName(String name) {
        this.levelName = name;
    }

    /** Server-wide saved data: kept with the overworld's. */
    public DimensionDataStorage getDataStorage() {
        return overworld().getDataStorage();
    }

    // ----- commands -----

    /** The command dispatcher; built on first use (after the mods registered their commands). */
    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands(Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(registryAccess),
                    dispatcher -> dispatcher.register(Commands.literal("reload")
                            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                            .executes(ctx -> {
                                ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                                        "commands.reload.success", "Reloading!"), true);
                                return reloadResources() ? 1 : 0;
                            })));
        }
        return commands;
    }

    /** A console source: operator level 4, in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        // The level is fixed at 4 here; Minecraft takes it from the server's operator permission
        // setting.
        return new CommandSourceStack(this, overworld(), null, Commands.LEVEL_OWNERS, "Server");
    }

    // ----- ticking -----

    /** One server tick: START_SERVER_TICK, each level's tick, END_SERVER_TICK. */
    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Ticks run so far. */
    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    /** Fires SERVER_STOPPING then SERVER_STOPPED. */
    public void stop() {
        if (!running) {
            return;
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    // ----- data packs -----

    /**
     * Loads the data packs: damage types, tags, recipes, then every Fabric reload listener; END_DATA_PACK_RELOAD fires
     * after. Returns whether everything loaded.
     */
    public boolean reloadResources() {
        // This runs at once and returns a boolean. Minecraft's reload is asynchronous, keeps the
        // previous resources when it fails, and never reloads damage types or enchantments.
        ResourceManager manager = ResourceManager.fromClasspath(PackType.SERVER_DATA);
        this.resourceManager = manager;
        boolean success = true;
        try {
            loadDamageTypes(manager);
            TagLoader.loadAll(manager, BuiltInRegistries.REGISTRY);
            recipeManager.reload(manager);
            success = DataResourceLoader.get().reload(manager, registryAccess);
        } catch (RuntimeException e) {
            LOGGER.error("Data pack reload failed", e);
            success = false;
        }
        commands = null;
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, manager, success);
        return success;
    }

    private void loadDamageTypes(ResourceManager manager) {
        MappedRegistry<DamageType> registry = (MappedRegistry<DamageType>) registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE);
        DamageTypes.defaults().forEach(registry::registerOrRebind);
        MappedRegistry<Enchantment> enchantments =
                (MappedRegistry<Enchantment>) registryAccess.lookupOrThrow(Registries.ENCHANTMENT);
        Enchantments.defaults().forEach(enchantments::registerOrRebind);
        FileToIdConverter files = FileToIdConverter.json(Registries.DAMAGE_TYPE.identifier().getPath());
        for (Map.Entry<Identifier, Resource> entry : files.listMatchingResources(manager).entrySet()) {
            Identifier id = files.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                DamageType type = DamageType.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
                registry.registerOrRebind(ResourceKey.create(Registries.DAMAGE_TYPE, id), type);
            } catch (Exception e) {
                LOGGER.error("Could not load damage type {}: {}", id, e.getMessage());
            }
        }
    }

    @Override
    public String toString() {
        return "MinecraftServer[" + levels.size() + " levels, " + playerList.getPlayerCount() + " players]";
    }
}
