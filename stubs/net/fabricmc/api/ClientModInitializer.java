/**
 * Stand-in for Fabric Loader's client entrypoint (not the real class): the launcher calls onInitializeClient once.
 */
package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint (not the real class): the launcher calls onInitializeClient once. */
@FunctionalInterface
public interface ClientModInitializer {
    /** Runs the mod's client setup. */
    void onInitializeClient();
}
