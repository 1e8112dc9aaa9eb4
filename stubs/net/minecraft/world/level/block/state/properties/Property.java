/** Stand-in for Minecraft's Property (not the real class): a named block state property with its values. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A named property with a fixed, ordered list of possible values.
 *
 * @param <T> value type
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private int hash;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract List<T> getPossibleValues();

    /** The serialized name of a value. */
    public abstract String getName(T value);

    /** The value with the given serialized name, if any. */
    public Optional<T> getValue(String valueName) {
        for (T v : getPossibleValues()) {
            if (getName(v).equals(valueName)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    public int getInternalIndex(T value) {
        return getPossibleValues().indexOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Property<?> p && hashCode() == p.hashCode() && name.equals(p.name)
                && clazz.equals(p.clazz) && getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            hash = Objects.hash(name, clazz, getPossibleValues());
        }
        return hash;
    }

    @Override
    public String toString() {
        return "Property{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
