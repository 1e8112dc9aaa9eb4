/** Stand-in for Minecraft's StateDefinition (not the real class): the properties of an owner and its canonical states. */
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Holds the properties an owner declares; states are created on demand, one instance per value combination.
 *
 * @param <O> owner type
 * @param <S> state type
 */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private List<S> all;

    StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(properties);
        this.factory = factory;
    }

    public O getOwner() {
        return owner;
    }

    public Collection<Property<?>> getProperties() {
        return properties.values();
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    /** The state with the first value of every property. */
    public S any() {
        Map<Property<?>, Comparable<?>> v = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) {
            v.put(p, p.getPossibleValues().get(0));
        }
        return stateOf(v);
    }

    /** The canonical state for these values. */
    synchronized S stateOf(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        if (s == null) {
            Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
            s = factory.create(owner, key, this);
            states.put(key, s);
        }
        return s;
    }

    /** Every combination of property values. */
    public synchronized List<S> getPossibleStates() {
        if (all == null) {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (Property<?> p : properties.values()) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> c : combos) {
                    for (Comparable<?> v : p.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                        m.put(p, v);
                        next.add(m);
                    }
                }
                combos = next;
            }
            List<S> out = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                out.add(stateOf(c));
            }
            all = List.copyOf(out);
        }
        return all;
    }

    /** Creates a state object for an owner and its values. */
    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, ?> definition);
    }

    /**
     * Collects the properties an owner adds.
     *
     * @param <O> owner type
     * @param <S> state type
     */
    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // This stub rejects only duplicate names; Minecraft's builder also rejects
                // malformed names and properties with fewer than two values.
                if (properties.containsKey(p.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property: " + p.getName());
                }
                properties.put(p.getName(), p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
