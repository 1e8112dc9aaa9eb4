/** Stand-in for Minecraft's EnumProperty (not the real class): a state property over enum constants. */
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

/**
 * Property over (some of) an enum's constants; names come from StringRepresentable when implemented.
 *
 * @param <T> enum type
 */
public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        // The game's EnumProperty only accepts enums that are also StringRepresentable. It also
        // rejects an empty value list and duplicate serialized names. This stub does none of these
        // checks.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, Predicate<T> filter) {
        List<T> out = new ArrayList<>();
        for (T t : clazz.getEnumConstants()) {
            if (filter.test(t)) {
                out.add(t);
            }
        }
        return new EnumProperty<>(name, clazz, out);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, Arrays.asList(values));
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, List<T> values) {
        return new EnumProperty<>(name, clazz, values);
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // The lower-cased-name fallback below only exists because this stub's type bound allows
        // enums without StringRepresentable.
        if (value instanceof StringRepresentable s) {
            return s.getSerializedName();
        }
        return value.name().toLowerCase(Locale.ROOT);
    }
}
