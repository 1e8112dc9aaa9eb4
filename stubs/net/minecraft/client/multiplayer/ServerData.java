/** Stand-in for Minecraft's ServerData (not the real class): a remote server entry: name and address. */
package net.minecraft.client.multiplayer;

/** A multiplayer server entry. */
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
