/** Stand-in for Minecraft's ListTag (not the real class): an ordered list of NBT tags. */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A list of tags; the typed getters return a default when the element is missing or of another type. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    public ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** The compound at the index, if it is one. */
    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() ? list.get(index).asCompound() : Optional.empty();
    }

    /** The compound at the index, or an empty one. */
    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    /** The text at the index, if it is a string. */
    public Optional<String> getString(int index) {
        return index >= 0 && index < list.size() ? list.get(index).asString() : Optional.empty();
    }

    /** The int at the index, if numeric. */
    public Optional<Integer> getInt(int index) {
        // Floats are truncated toward zero here, unlike Minecraft, which floors them.
        return index >= 0 && index < list.size() ? list.get(index).asNumber().map(Number::intValue) : Optional.empty();
    }

    @Override
    public ListTag copy() {
        List<Tag> out = new ArrayList<>(list.size());
        for (Tag t : list) {
            out.add(t.copy());
        }
        return new ListTag(out);
    }

    @Override
    public Optional<ListTag> asList() {
        return Optional.of(this);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
