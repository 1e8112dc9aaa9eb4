/** Stand-in for Minecraft's SynchedEntityData (not the real class): an entity's synced values by accessor id. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** The synced values of one entity; setting a different value marks it dirty and tells the holder. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object holder;
    private final Object[] values;
    private final boolean[] dirty;
    private final EntityDataAccessor<?>[] accessors;

    private SynchedEntityData(Object holder, Object[] values, EntityDataAccessor<?>[] accessors) {
        this.holder = holder;
        this.values = values;
        this.dirty = new boolean[values.length];
        this.accessors = accessors;
    }

    /**
     * A new accessor for a class: ids continue after those its superclasses defined, so a subclass never reuses a
     * parent's slot.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    parent = ID_COUNTS.get(c);
                    break;
                }
            }
            id = parent + 1;
        }
        if (id > 254) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        ID_COUNTS.put(owner, id);
        return serializer.createAccessor(id);
    }

    /** The current value. */
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || !defined(accessor)) {
            throw new IllegalArgumentException("Accessor " + accessor.id() + " was not defined for " + holder);
        }
        return (T) values[accessor.id()];
    }

    private boolean defined(EntityDataAccessor<?> accessor) {
        return values[accessor.id()] != UNDEFINED;
    }

    /** Sets a value; a change marks it dirty and tells the holder. */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    /** Sets a value; a change (or {@code force}) marks it dirty and tells the holder. */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values[accessor.id()] = value;
            dirty[accessor.id()] = true;
            if (holder instanceof SyncedDataHolder h) {
                h.onSyncedDataUpdated(accessor);
            }
        }
    }

    /** Whether any value changed since {@link #clearDirty()}. */
    public boolean isDirty() {
        for (boolean d : dirty) {
            if (d) {
                return true;
            }
        }
        return false;
    }

    /** Forgets which values changed. */
    public void clearDirty() {
        java.util.Arrays.fill(dirty, false);
    }

    /**
     * Sets on {@code to} (the client's copy) a copy of each value changed since the last call, or of every value
     * when {@code all}, then forgets the changes: the stand-in's in-process entity data sync.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendChanges(SynchedEntityData to, boolean all) {
        for (int i = 0; i < values.length && i < to.values.length; i++) {
            if ((all || dirty[i]) && values[i] != UNDEFINED && to.values[i] != UNDEFINED) {
                EntityDataAccessor accessor = accessors[i];
                to.set(accessor, accessor.serializer().copy(values[i]));
            }
        }
        clearDirty();
    }

    private static final Object UNDEFINED = new Object();

    /** Collects the values an entity defines, in {@code defineSynchedData}. */
    public static class Builder {
        private final Object holder;
        private final Map<Integer, Object> defined = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(Object holder) {
            this.holder = holder;
        }

        /** Defines a value with its starting value. */
        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defined.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            defined.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() {
            // Ids with no define call are left undefined here, so only a get or set on them fails.
            // Minecraft's builder instead throws when build finds any id of the class left unset.
            int size = defined.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] values = new Object[size];
            java.util.Arrays.fill(values, UNDEFINED);
            defined.forEach((id, v) -> values[id] = v);
            EntityDataAccessor<?>[] slots = new EntityDataAccessor<?>[size];
            accessors.forEach((id, a) -> slots[id] = a);
            return new SynchedEntityData(holder, values, slots);
        }
    }
}
