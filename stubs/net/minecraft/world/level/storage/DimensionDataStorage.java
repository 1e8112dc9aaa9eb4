/** Stand-in for Minecraft's DimensionDataStorage (not the real class): a level's saved data, kept in memory by type. */
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jspecify.annotations.Nullable;

/**
 * Saved data instances by id; each is created once through its type's constructor, or decoded from the last save.
 */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, Tag> saved = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();

    /** The data of this type, created (or decoded from the last save) on first use. */
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) {
            return existing;
        }
        T created = type.constructor().get();
        cache.put(type.id(), created);
        return created;
    }

    /** The data of this type if it exists (in memory or in the last save), else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        types.put(type.id(), type);
        SavedData data = cache.get(type.id());
        if (data != null) {
            return (T) data;
        }
        Tag tag = saved.get(type.id());
        if (tag != null) {
            T loaded = type.codec().parse(NbtOps.INSTANCE, tag).result().orElse(null);
            if (loaded != null) {
                cache.put(type.id(), loaded);
                return loaded;
            }
        }
        return null;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        types.put(type.id(), type);
        cache.put(type.id(), data);
        data.setDirty();
    }

    /** Encodes every dirty data through its type's codec and keeps the result. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        // Keeps the encoded tags in memory; Minecraft writes dirty data to files.
        for (Map.Entry<Identifier, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (data.isDirty()) {
                SavedDataType type = types.get(e.getKey());
                if (type != null) {
                    type.codec().encodeStart(NbtOps.INSTANCE, data).result()
                            .ifPresent(t -> saved.put(e.getKey(), (Tag) t));
                }
                data.setDirty(false);
            }
        }
    }
}
