/** Stand-in for Minecraft's NbtOps (not the real class): DynamicOps over NBT tags, so codecs read and write NBT. */
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Reads and builds NBT values; numbers keep their width, booleans are bytes, maps are compounds. */
public final class NbtOps implements DynamicOps<Tag> {
    /** The single instance. */
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof ByteTag b) {
            return outOps.createByte(b.value());
        }
        if (input instanceof ShortTag s) {
            return outOps.createShort(s.value());
        }
        if (input instanceof IntTag i) {
            return outOps.createInt(i.value());
        }
        if (input instanceof LongTag l) {
            return outOps.createLong(l.value());
        }
        if (input instanceof FloatTag f) {
            return outOps.createFloat(f.value());
        }
        if (input instanceof DoubleTag d) {
            return outOps.createDouble(d.value());
        }
        if (input instanceof StringTag s) {
            return outOps.createString(s.value());
        }
        if (input instanceof CompoundTag c) {
            return convertMap(outOps, c);
        }
        if (input instanceof ListTag l) {
            return convertList(outOps, l);
        }
        if (input instanceof IntArrayTag a) {
            return outOps.createIntList(IntStream.of(a.getAsArray()));
        }
        if (input instanceof LongArrayTag a) {
            return outOps.createLongList(LongStream.of(a.getAsArray()));
        }
        if (input instanceof ByteArrayTag a) {
            return outOps.createByteList(java.nio.ByteBuffer.wrap(a.getAsArray()));
        }
        return outOps.empty();
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public Tag createNumeric(Number number) {
        return DoubleTag.valueOf(number.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (list instanceof EndTag) {
            ListTag out = new ListTag();
            out.add(value);
            return DataResult.success(out);
        }
        if (list instanceof ListTag l) {
            ListTag out = l.copy();
            out.add(value);
            return DataResult.success(out);
        }
        // A byte, int or long array tag ends here with an error in this stub, while Minecraft's
        // NbtOps also appends to those array tags.
        return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        if (key.asString().isEmpty()) {
            return DataResult.error(() -> "key is not a string: " + key, map);
        }
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        out.put(key.asString().get(), value);
        return DataResult.success(out);
    }

    /** Appends every value; an empty prefix becomes a list even when there are no values. */
    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        if (!(list instanceof ListTag) && !(list instanceof EndTag)) {
            // As in the single-value form, array tags are refused here, unlike in Minecraft's
            // NbtOps, which appends to them.
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        ListTag out = list instanceof ListTag l ? l.copy() : new ListTag();
        out.addAll(values);
        return DataResult.success(out);
    }

    /** Puts every entry; an empty prefix becomes a compound even when there are no entries. */
    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        for (Map.Entry<Tag, Tag> e : values.entrySet()) {
            if (e.getKey().asString().isEmpty()) {
                return DataResult.error(() -> "key is not a string: " + e.getKey(), map);
            }
            out.put(e.getKey().asString().get(), e.getValue());
        }
        return DataResult.success(out);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            List<Pair<Tag, Tag>> out = new ArrayList<>();
            for (Map.Entry<String, Tag> e : c.entrySet()) {
                out.add(Pair.of(StringTag.valueOf(e.getKey()), e.getValue()));
            }
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag out = new CompoundTag();
        map.forEach(p -> out.put(p.getFirst().asString().orElseThrow(), p.getSecond()));
        return out;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) {
            return DataResult.success(new ArrayList<>(l).stream());
        }
        if (input instanceof IntArrayTag a) {
            return DataResult.success(IntStream.of(a.getAsArray()).mapToObj(i -> (Tag) IntTag.valueOf(i)));
        }
        if (input instanceof LongArrayTag a) {
            return DataResult.success(LongStream.of(a.getAsArray()).mapToObj(i -> (Tag) LongTag.valueOf(i)));
        }
        if (input instanceof ByteArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (byte b : a.getAsArray()) {
                out.add(ByteTag.valueOf(b));
            }
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        return new ListTag(new ArrayList<>(input.toList()));
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public Tag createLongList(LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag c) {
            CompoundTag out = c.copy();
            out.remove(key);
            return out;
        }
        return input;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
