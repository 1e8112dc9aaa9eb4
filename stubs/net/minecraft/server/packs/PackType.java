/** Stand-in for Minecraft's PackType (not the real class): client assets or server data, with their folder names. */
package net.minecraft.server.packs;

/** Which top-level folder of a pack is read. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /** "assets" or "data". */
    public String getDirectory() {
        return directory;
    }
}
