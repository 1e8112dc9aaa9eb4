/**
 * Stand-in for Fabric Loader (not the real class): knows the loaded mod ids (the launcher adds them), the game
 * folder (the working directory) and its config folder, and the environment (client: both sides run in one
 * process).
 */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import net.fabricmc.api.EnvType;

/**
 * Stand-in for Fabric Loader (not the real class): knows the loaded mod ids (the launcher adds them), the game
 * folder (the working directory) and its config folder, and the environment (client: both sides run in one process).
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new LinkedHashSet<>();

    private FabricLoader() {
        mods.add("minecraft");
        mods.add("java");
        mods.add("fabricloader");
        mods.add("fabric-api");
    }

    /** The one loader. */
    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Whether a mod with this id was loaded. */
    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Host hook: marks a mod id as loaded (the launcher adds the ids read from fabric.mod.json). */
    public void addMod(String id) {
        mods.add(id);
    }

    /** The game folder: the working directory. */
    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    /** The config folder under the game folder, created on first use. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** The side this process runs. */
    public EnvType getEnvironmentType() {
        // Always CLIENT in this stub, unlike Fabric Loader, which reports SERVER on a dedicated
        // server.
        return EnvType.CLIENT;
    }
}
