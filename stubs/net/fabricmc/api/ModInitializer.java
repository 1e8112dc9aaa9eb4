/** Stand-in for Fabric Loader's main entrypoint (not the real class): the launcher calls onInitialize once. */
package net.fabricmc.api;

/** Stand-in for Fabric Loader's main entrypoint (not the real class): the launcher calls onInitialize once. */
@FunctionalInterface
public interface ModInitializer {
    /** Runs the mod's common setup. */
    void onInitialize();
}
