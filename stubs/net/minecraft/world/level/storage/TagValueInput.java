/** Stand-in for Minecraft's TagValueInput (not the real class): a ValueInput reading from a CompoundTag. */
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/**
 * Reads values from a CompoundTag; codec values are decoded with NbtOps.
 */
public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag input;

    TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, tag);
    }

    /**
     * Decodes with plain NbtOps and, on a parse error, returns an empty Optional without telling
     * the reporter. The real TagValueInput decodes through registry-aware ops built from its
     * lookup and reports the failure to its ProblemReporter, so a codec that needs registry
     * entries can fail here but succeed in the game.
     */
    static <T> Optional<T> decode(Codec<T> codec, Tag tag) {
        return codec.parse(NbtOps.INSTANCE, tag).result();
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        return tag == null ? Optional.empty() : decode(codec, tag);
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        return decode(codec.codec(), input);
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.get(key) instanceof CompoundTag c ? Optional.of(new TagValueInput(reporter, lookup, c))
                : Optional.empty();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(reporter, lookup, new CompoundTag()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        if (!(input.get(key) instanceof ListTag list)) {
            return Optional.empty();
        }
        List<ValueInput> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof CompoundTag c) {
                out.add(new TagValueInput(reporter, lookup, c));
            }
        }
        return Optional.of(new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return out.isEmpty();
            }

            @Override
            public Stream<ValueInput> stream() {
                return out.stream();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return out.iterator();
            }
        });
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return true;
            }

            @Override
            public Stream<ValueInput> stream() {
                return Stream.empty();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return List.<ValueInput>of().iterator();
            }
        });
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        if (!(input.get(key) instanceof ListTag list)) {
            return Optional.empty();
        }
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            decode(codec, list.get(i)).ifPresent(out::add);
        }
        return Optional.of(typed(out));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> typed(List.of()));
    }

    private static <T> TypedInputList<T> typed(List<T> values) {
        return new TypedInputList<>() {
            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }

            @Override
            public Stream<T> stream() {
                return values.stream();
            }

            @Override
            public Iterator<T> iterator() {
                return values.iterator();
            }
        };
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public byte getByteOr(String key, byte fallback) {
        return input.getByteOr(key, fallback);
    }

    @Override
    public short getShortOr(String key, short fallback) {
        return input.getShortOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return input.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return input.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return input.getIntArray(key);
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
