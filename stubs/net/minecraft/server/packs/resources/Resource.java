/** Stand-in for Minecraft's Resource (not the real class): one file of a pack, opened on demand. */
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** A file in a pack; each open gives a fresh stream. */
public class Resource {
    private final String packId;
    private final Opener opener;

    public Resource(String packId, Opener opener) {
        this.packId = packId;
        this.opener = opener;
    }

    /** The name of the pack (classpath entry) the file came from. */
    public String sourcePackId() {
        return packId;
    }

    public InputStream open() throws IOException {
        return opener.open();
    }

    /** The file as UTF-8 text. */
    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }

    /** Opens the file's bytes. */
    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }
}
