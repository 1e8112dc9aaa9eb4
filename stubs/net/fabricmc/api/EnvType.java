/** Stand-in for Fabric Loader's environment type (not the real class): which side the process runs. */
package net.fabricmc.api;

/** Stand-in for Fabric Loader's environment type (not the real class): which side the process runs. */
public enum EnvType {
    CLIENT,
    SERVER
}
