/** Stand-in for Minecraft's DataComponentPatch (not the real class): component changes, set or removed, by type. */
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** A patch: each entry sets a value (present) or removes the type (empty). */
public final class DataComponentPatch {
    /** No changes. */
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    /** Reads and writes {"ns:type": value, "!ns:removed_type": {}}; types without a save codec are left out. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder builder = builder();
                List<String> errors = new ArrayList<>();
                entries.forEach(pair -> {
                    String key = ops.getStringValue(pair.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) {
                        errors.add("Unknown component type: " + key);
                    } else if (removed) {
                        builder.changes.put(type, Optional.empty());
                    } else if (type.codec() == null) {
                        errors.add("Component type is not saved: " + key);
                    } else {
                        type.codec().parse(ops, pair.getSecond()).result()
                                .ifPresentOrElse(v -> builder.changes.put(type, Optional.of(v)),
                                        () -> errors.add("Bad value for component " + key));
                    }
                });
                if (!errors.isEmpty()) {
                    return DataResult.error(() -> String.join("; ", errors));
                }
                return DataResult.success(Pair.of(builder.build(), ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> out = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.changes.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null) {
                    continue;
                }
                if (e.getValue().isEmpty()) {
                    out.add(Pair.of(ops.createString("!" + id), ops.emptyMap()));
                } else if (e.getKey().codec() != null) {
                    encodeValue(e.getKey(), e.getValue().get(), ops).result()
                            .ifPresent(v -> out.add(Pair.of(ops.createString(id.toString()), v)));
                }
            }
            return ops.mergeToPrimitive(prefix, ops.createMap(out.stream()));
        }
    };
    /**
     * Writes the set count, the removed count, then each type id and value (network codec, else save codec as text);
     * types with neither codec are left out.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int set = ByteBufCodecs.readVarInt(buf);
            int removed = ByteBufCodecs.readVarInt(buf);
            Builder builder = builder();
            for (int i = 0; i < set; i++) {
                DataComponentType<?> type = typeById(buf);
                builder.changes.put(type, Optional.of(valueCodec(type).decode(buf)));
            }
            for (int i = 0; i < removed; i++) {
                builder.changes.put(typeById(buf), Optional.empty());
            }
            return builder.build();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            List<Map.Entry<DataComponentType<?>, Optional<?>>> set = new ArrayList<>();
            List<DataComponentType<?>> removed = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.changes.entrySet()) {
                if (e.getValue().isEmpty()) {
                    removed.add(e.getKey());
                } else if (e.getKey().streamCodec() != null || e.getKey().codec() != null) {
                    set.add(e);
                }
            }
            ByteBufCodecs.writeVarInt(buf, set.size());
            ByteBufCodecs.writeVarInt(buf, removed.size());
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : set) {
                ByteBufCodecs.writeVarInt(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
                encodeWith(valueCodec(e.getKey()), buf, e.getValue().get());
            }
            for (DataComponentType<?> type : removed) {
                ByteBufCodecs.writeVarInt(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type));
            }
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    private static DataComponentType<?> typeById(RegistryFriendlyByteBuf buf) {
        int id = ByteBufCodecs.readVarInt(buf);
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(id);
        if (type == null) {
            throw new IllegalStateException("Unknown component type id " + id);
        }
        return type;
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<? super RegistryFriendlyByteBuf, Object> valueCodec(DataComponentType<?> type) {
        if (type.streamCodec() != null) {
            return (StreamCodec<? super RegistryFriendlyByteBuf, Object>) type.streamCodec();
        }
        return (StreamCodec<? super RegistryFriendlyByteBuf, Object>) (StreamCodec<?, ?>) ByteBufCodecs.fromCodec(
                type.codecOrThrow());
    }

    private static void encodeWith(StreamCodec<? super RegistryFriendlyByteBuf, Object> codec,
            RegistryFriendlyByteBuf buf, Object value) {
        codec.encode(buf, value);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The change for a type: null when untouched, empty when removed, else the new value. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(changes.entrySet());
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public int size() {
        return changes.size();
    }

    /** This patch without the changes to the matching types. */
    public DataComponentPatch forget(Predicate<DataComponentType<?>> drop) {
        Map<DataComponentType<?>, Optional<?>> kept = new LinkedHashMap<>();
        changes.forEach((type, change) -> {
            if (!drop.test(type)) {
                kept.put(type, change);
            }
        });
        return kept.isEmpty() ? EMPTY : new DataComponentPatch(kept);
    }

    /** The patch split into the values it sets and the types it removes. */
    public SplitResult split() {
        DataComponentMap.Builder added = DataComponentMap.builder();
        Set<DataComponentType<?>> removed = new java.util.LinkedHashSet<>();
        changes.forEach((type, change) -> {
            if (change.isPresent()) {
                setRaw(added, type, change.get());
            } else {
                removed.add(type);
            }
        });
        return new SplitResult(added.build(), removed);
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    /** What a patch sets and what it removes. */
    public record SplitResult(DataComponentMap added, Set<DataComponentType<?>> removed) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && changes.equals(p.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return "Patch" + changes;
    }

    /** Builds a patch. */
    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return changes.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(changes));
        }
    }
}
