/** Stand-in for Minecraft's TagValueOutput (not the real class): a ValueOutput writing into a CompoundTag. */
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import org.jspecify.annotations.Nullable;

/**
 * Writes values into a CompoundTag; codec values are encoded with NbtOps.
 */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final HolderLookup.@Nullable Provider lookup;
    private final CompoundTag output;

    TagValueOutput(ProblemReporter reporter, HolderLookup.@Nullable Provider lookup, CompoundTag output) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, lookup, new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(reporter, null, new CompoundTag());
    }

    /** The tag written so far. */
    public CompoundTag buildResult() {
        return output;
    }

    /**
     * Always encodes with plain NbtOps, even when a lookup was given. The real TagValueOutput uses
     * registry-aware ops when it is created with context.
     */
    static <T> Optional<Tag> encode(Codec<T> codec, T value) {
        return codec.encodeStart(NbtOps.INSTANCE, value).result();
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        Optional<Tag> tag = encode(codec, value);
        if (tag.isPresent()) {
            output.put(key, tag.get());
        } else {
            // On an encode error this stub throws. The real TagValueOutput reports the error to
            // its ProblemReporter instead of throwing.
            throw new IllegalStateException("Failed to encode '" + key + "': " + value);
        }
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            store(key, codec, value);
        }
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        Optional<Tag> tag = encode(codec.codec(), value);
        if (tag.isPresent() && tag.get() instanceof CompoundTag fields) {
            for (String key : fields.keySet()) {
                output.put(key, fields.get(key));
            }
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.putBoolean(key, value);
    }

    @Override
    public void putByte(String key, byte value) {
        output.putByte(key, value);
    }

    @Override
    public void putShort(String key, short value) {
        output.putShort(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        output.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        output.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        output.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    @Override
    public void putIntArray(String key, int[] value) {
        output.putIntArray(key, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(reporter, lookup, child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(reporter, lookup, child);
            }

            @Override
            public void discardLast() {
                if (!list.isEmpty()) {
                    list.remove(list.size() - 1);
                }
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                encode(codec, value).ifPresent(list::add);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        output.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return output.isEmpty();
    }
}
