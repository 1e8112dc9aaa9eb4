/** Stand-in for Minecraft's FileToIdConverter (not the real class): maps ids to files in one folder with one extension. */
package net.minecraft.resources;

import java.util.Map;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** "ns:name" <-> "ns:folder/name.ext". */
public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    /** The converter for JSON files in a folder. */
    public static FileToIdConverter json(String folder) {
        return new FileToIdConverter(folder, ".json");
    }

    /** The id of a file. */
    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }

    /** Every file in the folder with the extension. */
    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, id -> id.getPath().endsWith(extension));
    }
}
