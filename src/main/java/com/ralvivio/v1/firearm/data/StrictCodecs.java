package com.ralvivio.v1.firearm.data;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Strict codec primitives for the weapon JSON files.
 *
 * <p>Unknown fields are rejected, values are range-checked, enums are matched against their own constant names, and
 * every problem names the field by its full dotted path. Problems are returned as error results, not thrown.
 *
 * <h3>Documentation</h3>
 * The root object can carry a {@code "notes"} object mapping field paths to short notes. Notes are validated too:
 * each key must be a declared field path, and each note must be non-blank text.
 */
public final class StrictCodecs {
    private StrictCodecs() {}

    /** The root key notes are stored under. No root field may use this name. */
    public static final String NOTES = "notes";

    /** Separates several problems in one report, so they read as a list instead of running together. */
    public static final String SEPARATOR = "; ";

    /** Values quoted in a problem are cut off at this length. */
    public static final int SHOWN_MAX = 80;

    // ----- small pure helpers ---------------------------------------------------------------------------------

    /** A vocabulary entry's value: its constant name, lowercased, which is exactly what its JSON text looks like. */
    public static String name(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }

    /** A number without an invented ".0" on whole values, so a range is quoted as "1 to 5" not "1.0 to 5.0". */
    public static String format(double value) {
        // The 1e15 bound keeps the long cast exact; larger whole doubles fall back to
        // Double.toString, so 3.0 prints "3" but 1e20 prints "1.0E20".
        return value == Math.rint(value) && Math.abs(value) < 1e15
                ? Long.toString((long) value) : Double.toString(value);
    }

    /**
     * Same rule for floats, bounded at 1e7 where float spacing is still small enough for the long
     * cast to be exact; 2.5f prints "2.5".
     */
    public static String format(float value) {
        return value == Math.rint(value) && Math.abs(value) < 1e7f
                ? Long.toString((long) value) : Float.toString(value);
    }

    /** How a value from the file is quoted inside a message: short, so one enormous mistake cannot bury the rest. */
    static String shown(@Nullable Object input) {
        // The separator is replaced first so a quoted value can never look like the boundary
        // between two problems in a joined report.
        final String text = String.valueOf(input).replace(SEPARATOR, ", ");
        // Cuts to 77 characters plus "...", so the result is at most SHOWN_MAX long; a
        // 200-character value shows as its first 77 characters and the ellipsis.
        return text.length() <= SHOWN_MAX ? text : text.substring(0, SHOWN_MAX - 3) + "...";
    }

    /** Extends a dotted field path by one step; the empty path is the file root. */
    static String join(final String path, final String name) {
        return path.isEmpty() ? name : path + "." + name;
    }

    /** A complete problem message: the field's path, then what is wrong with it. */
    static String problem(final String path, final String text) {
        return path.isEmpty() ? text : path + ": " + text;
    }

    static @Nullable String rangeProblem(final String path, final double value, final double min, final double max) {
        // NaN fails both comparisons below, so without this check it would pass the range test.
        if (!Double.isFinite(value)) {
            return problem(path, "must be a finite number");
        }
        if (value < min) {
            return problem(path, format(value)
                    + (min == 0 ? " must not be negative" : " is below the minimum " + format(min)));
        }
        if (value > max) {
            return problem(path, format(value) + " is above the maximum " + format(max));
        }
        return null;
    }

    /**
     * A number for the range checks and integer checks to run on. Only a genuine number is read: {@code Codec.DOUBLE}
     * also reads a boolean as {@code 1} or {@code 0}, so without this guard {@code true} would parse as a number.
     */
    private static <T> Optional<Double> readNumber(final DynamicOps<T> ops, final T input) {
        // Only JSON primitives are screened; other DynamicOps values go straight to Codec.DOUBLE.
        if (input instanceof JsonPrimitive primitive && !primitive.isNumber()) {
            return Optional.empty();
        }
        return Codec.DOUBLE.parse(ops, input).result();
    }

    /** The file's own text, or empty if the value is missing or is a JSON primitive that is not a string. */
    static <T> Optional<String> readString(final DynamicOps<T> ops, final @Nullable T input) {
        // Stops a number or boolean from being read as text, so 5 is not accepted as the string
        // "5".
        if (input == null || input instanceof JsonPrimitive primitive && !primitive.isString()) {
            return Optional.empty();
        }
        return Codec.STRING.parse(ops, input).result();
    }

    // ----- primitive value codecs -----------------------------------------------------------------------------

    /**
     * A number held to {@code [min, max]}. Wrong kinds are named, and an out-of-range value is quoted back so the
     * author recognises it.
     */
    public static Codec<Float> number(final String path, final double min, final double max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Float, T>> decode(final DynamicOps<T> ops, final T input) {
                final Optional<Double> read = readNumber(ops, input);
                if (read.isEmpty()) {
                    return DataResult.error(
                            () -> problem(path, "expected a number, got " + shown(input)));
                }
                final @Nullable String bad = rangeProblem(path, read.get(), min, max);
                // The range is checked on the double before narrowing, so a value within a double
                // range may still round when stored as a float.
                return bad == null ? DataResult.success(Pair.of(read.get().floatValue(), input))
                        : DataResult.error(() -> bad);
            }

            @Override
            public <T> DataResult<T> encode(final Float input, final DynamicOps<T> ops, final T prefix) {
                return Codec.FLOAT.encode(input, ops, prefix);
            }
        };
    }

    /** A whole number held to {@code [min, max]}. Fractions are rejected rather than truncated. */
    public static Codec<Integer> integer(final String path, final int min, final int max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Integer, T>> decode(final DynamicOps<T> ops, final T input) {
                final Optional<Double> read = readNumber(ops, input);
                if (read.isEmpty()) {
                    return DataResult.error(() -> problem(path, "expected a whole number, got " + shown(input)));
                }
                final double value = read.get();
                // Infinity and NaN skip this test and are reported by rangeProblem as not finite
                // instead; 2.5 is reported here as "2.5 is not a whole number".
                if (Double.isFinite(value) && value != Math.rint(value)) {
                    return DataResult.error(
                            () -> problem(path, format(value) + " is not a whole number"));
                }
                final @Nullable String bad = rangeProblem(path, value, min, max);
                // The cast is exact here: the value is whole and inside the int bounds min and
                // max.
                return bad == null ? DataResult.success(Pair.of((int) value, input))
                        : DataResult.error(() -> bad);
            }

            @Override
            public <T> DataResult<T> encode(final Integer input, final DynamicOps<T> ops, final T prefix) {
                return Codec.INT.encode(input, ops, prefix);
            }
        };
    }

    /** A truth value. A JSON primitive that is not a boolean is rejected. */
    public static Codec<Boolean> bool(final String path) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Boolean, T>> decode(final DynamicOps<T> ops, final T input) {
                // Codec.BOOL may accept a number as a truth value, so a JSON number is rejected
                // before it is parsed.
                final Optional<Boolean> read = input instanceof JsonPrimitive primitive && !primitive.isBoolean()
                        ? Optional.empty() : Codec.BOOL.parse(ops, input).result();
                if (read.isEmpty()) {
                    return DataResult.error(() -> problem(path, "expected true or false, got " + shown(input)));
                }
                return DataResult.success(Pair.of(read.get(), input));
            }

            @Override
            public <T> DataResult<T> encode(final Boolean input, final DynamicOps<T> ops, final T prefix) {
                return Codec.BOOL.encode(input, ops, prefix);
            }
        };
    }

    /**
     * A string matched exactly against the lowercased constant names of an enum, so adding a value to the enum makes
     * it authorable here with no change to this method.
     */
    public static <E extends Enum<E>> Codec<E> choice(final String path, final E[] values) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<E, T>> decode(final DynamicOps<T> ops, final T input) {
                final Optional<String> read = readString(ops, input);
                if (read.isEmpty()) {
                    return DataResult.error(() -> problem(path,
                            "expected one of " + names(values) + ", got " + shown(input)));
                }
                for (final E value : values) {
                    // Matching is exact and case-sensitive, so "Light" does not match a constant
                    // whose JSON name is "light".
                    if (name(value).equals(read.get())) {
                        return DataResult.success(Pair.of(value, input));
                    }
                }
                final String got = shown(read.get());
                return DataResult.error(() -> problem(path,
                        "'" + got + "' is not one of " + names(values)));
            }

            @Override
            public <T> DataResult<T> encode(final E input, final DynamicOps<T> ops, final T prefix) {
                // Encoding writes the same lowercased name that decoding accepts, so an encoded
                // value decodes back to the same constant.
                return Codec.STRING.encode(name(input), ops, prefix);
            }
        };
    }

    static String names(final Enum<?>[] values) {
        final StringBuilder out = new StringBuilder();
        for (final Enum<?> value : values) {
            if (!out.isEmpty()) {
                out.append(", ");
            }
            out.append(name(value));
        }
        return out.toString();
    }

    /** A namespaced identifier. The namespace must be spelled out; a bare name is rejected. */
    public static Codec<Identifier> id(final String path) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Identifier, T>> decode(final DynamicOps<T> ops, final T input) {
                final Optional<String> read = readString(ops, input);
                if (read.isEmpty()) {
                    return DataResult.error(() -> problem(path,
                            "expected an id such as ouka:wonder_ammo_light, got " + shown(input)));
                }
                final String raw = read.get();
                final String safe = shown(raw);
                // The colon is required before parsing so a bare name is reported with its
                // suggested namespaced form rather than silently defaulting to a namespace.
                if (raw.indexOf(':') < 0) {
                    return DataResult.error(
                            () -> problem(path, "'" + safe + "' needs a namespace (such as ouka:" + safe + ")"));
                }
                // Returns null for a malformed id, which is turned into an error result rather
                // than an exception.
                final Identifier id = Identifier.tryParse(raw);
                return id == null ? DataResult.error(() -> problem(path, "'" + safe + "' is not a valid id"))
                        : DataResult.success(Pair.of(id, input));
            }

            @Override
            public <T> DataResult<T> encode(final Identifier input, final DynamicOps<T> ops, final T prefix) {
                return Codec.STRING.encode(input.toString(), ops, prefix);
            }
        };
    }

    /** A colour written as {@code "#5CE1FF"}, decoded to its packed RGB value. */
    public static Codec<Integer> color(final String path) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Integer, T>> decode(final DynamicOps<T> ops, final T input) {
                final Optional<String> read = readString(ops, input);
                // Exactly six hex digits after '#' are accepted; "#FFF" and "5CE1FF" are both
                // rejected.
                if (read.isEmpty() || !read.get().matches("#[0-9A-Fa-f]{6}")) {
                    return DataResult.error(() -> problem(path,
                            "expected a colour such as \"#5CE1FF\", got " + shown(input)));
                }
                // Six hex digits fit in 24 bits, so the parse cannot overflow; "#5CE1FF" decodes
                // to 0x5CE1FF.
                return DataResult.success(Pair.of(Integer.parseInt(read.get().substring(1), 16), input));
            }

            @Override
            public <T> DataResult<T> encode(final Integer input, final DynamicOps<T> ops, final T prefix) {
                // Only the low 24 bits are written, so any alpha or higher bits in the packed
                // value are dropped on encode.
                return Codec.STRING.encode(String.format(Locale.ROOT, "#%06X", input & 0xFFFFFF), ops, prefix);
            }
        };
    }

    /**
     * A list whose length and contents are checked as they are read. Every bad entry is reported by index, and
     * when {@code distinct} is set, repeated entries are rejected.
     */
    public static <A> Codec<List<A>> list(final String path, final Codec<A> element,
                                          final int min, final int max, final boolean distinct) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(final DynamicOps<T> ops, final T input) {
                final Optional<Stream<T>> stream = ops.getStream(input).result();
                if (stream.isEmpty()) {
                    return DataResult.error(() -> problem(path, "expected a list, got " + shown(input)));
                }

                final List<T> raw = stream.get().toList();
                final List<String> problems = new ArrayList<>();
                // The length problem is recorded but the entries are still parsed, so one report
                // covers both a wrong length and bad entries.
                if (raw.size() < min || raw.size() > max) {
                    problems.add(problem(path,
                            "has " + raw.size() + (raw.size() == 1 ? " entry" : " entries")
                                    + ", expected " + (min == max ? String.valueOf(min) : min + " to " + max)));
                }

                final List<A> out = new ArrayList<>(raw.size());
                for (int i = 0; i < raw.size(); i++) {
                    final String where = path + "[" + i + "]";
                    final DataResult<A> parsed = element.parse(ops, raw.get(i));
                    final Optional<A> value = parsed.result();
                    if (value.isPresent()) {
                        // Duplicates are found with equals and a linear scan, so the check costs
                        // time quadratic in the list length.
                        if (distinct && out.contains(value.get())) {
                            problems.add(where + ": repeats " + describe(value.get()));
                        }
                        // A repeated entry is still added, so a third copy is reported against the
                        // same earlier value.
                        out.add(value.get());
                    } else {
                        // Entry errors carry the index prefix while the element codec's own
                        // message already names its path, so "[i]" locates the entry.
                        parsed.error().ifPresent(error -> problems.add(where + ": " + error.message()));
                    }
                }

                return problems.isEmpty()
                        ? DataResult.success(Pair.of(List.copyOf(out), input))
                        : DataResult.error(() -> String.join(SEPARATOR, problems));
            }

            @Override
            public <T> DataResult<T> encode(final List<A> input, final DynamicOps<T> ops, final T prefix) {
                return element.listOf().encode(input, ops, prefix);
            }
        };
    }

    static String describe(final Object value) {
        return value instanceof Enum<?> constant ? name(constant) : String.valueOf(value);
    }

    // ----- fields ---------------------------------------------------------------------------------------------

    /**
     * One object's field declarations. Each declared field is registered under its dotted path, and
     * {@link #close} wraps the object's codec so only declared keys are accepted.
     *
     * <p>A JSON null is treated as absent when the closed codec checks for required fields.
     *
     * <p>A {@code Fields} is mutable and unsynchronised: fields are declared while the codec is built.
     */
    public static final class Fields {
        private final String path;
        private final Set<String> sink;
        private final boolean root;
        private final Set<String> required = new LinkedHashSet<>();
        private final Set<String> optional = new LinkedHashSet<>();
        private final Map<String, Codec<?>> codecs = new LinkedHashMap<>();

        private Fields(final String path, final Set<String> sink, final boolean root) {
            this.path = path;
            this.sink = sink;
            this.root = root;
        }

        /** The declarations for the file's top-level object. */
        public static Fields root() {
            return new Fields("", new LinkedHashSet<>(), true);
        }

        /** Declarations for a nested object at this path, sharing the set of known paths. */
        public Fields child(final String name) {
            // Children share the root's sink, so the set of known paths spans the whole file,
            // which the notes check depends on.
            return new Fields(join(path, name), sink, false);
        }

        /** This object's dotted path; empty for the file root. */
        public String path() {
            return path;
        }

        /** A full dotted path inside this object. */
        public String path(final String name) {
            return join(path, name);
        }

        /** Every dotted field path declared so far through this root and its children. */
        public Set<String> knownPaths() {
            return Collections.unmodifiableSet(sink);
        }

        private void declare(final Set<String> kind, final String name, final Codec<?> codec) {
            // The reserved name is checked only at the root; a nested object may still declare a
            // field named "notes".
            if (root && NOTES.equals(name)) {
                throw new IllegalArgumentException("the field name " + NOTES
                        + " is reserved for the notes");
            }
            // A name may be declared once across required and optional together; a second
            // declaration throws while the codec is built, not while a file is read.
            if (required.contains(name) || optional.contains(name)) {
                throw new IllegalStateException("field declared twice: " + path(name));
            }
            kind.add(name);
            codecs.put(name, codec);
            // Registers the full dotted path so notes may name fields of any nested object.
            sink.add(path(name));
        }

        /** A field that must be present; a JSON null counts as absent. */
        public <A> MapCodec<A> required(final String name, final Codec<A> codec) {
            declare(required, name, codec);
            return codec.fieldOf(name);
        }

        /** A field that may be left out; its absence is read as an empty optional. */
        public <A> MapCodec<Optional<A>> optional(final String name, final Codec<A> codec) {
            declare(optional, name, codec);
            return codec.optionalFieldOf(name);
        }

        /** As {@link #optional(String, Codec)}, but when absent falls back to the given value. */
        public <A> MapCodec<A> optional(final String name, final Codec<A> codec, final A fallback) {
            declare(optional, name, codec);
            return codec.optionalFieldOf(name, fallback);
        }

        public MapCodec<Float> number(final String name, final double min, final double max) {
            return required(name, StrictCodecs.number(path(name), min, max));
        }

        public MapCodec<Float> number(final String name, final double min, final double max, final float fallback) {
            return optional(name, StrictCodecs.number(path(name), min, max), fallback);
        }

        public MapCodec<Integer> integer(final String name, final int min, final int max) {
            return required(name, StrictCodecs.integer(path(name), min, max));
        }

        public MapCodec<Integer> integer(final String name, final int min, final int max, final int fallback) {
            return optional(name, StrictCodecs.integer(path(name), min, max), fallback);
        }

        public MapCodec<Boolean> flag(final String name, final boolean fallback) {
            return optional(name, StrictCodecs.bool(path(name)), fallback);
        }

        public <E extends Enum<E>> MapCodec<E> choice(final String name, final E[] values) {
            return required(name, StrictCodecs.choice(path(name), values));
        }

        public MapCodec<Identifier> id(final String name) {
            return required(name, StrictCodecs.id(path(name)));
        }

        public <A> MapCodec<List<A>> list(final String name, final Codec<A> element, final int min, final int max,
                                          final boolean distinct) {
            return required(name, StrictCodecs.list(path(name), element, min, max, distinct));
        }

        /** The field names as an author would write them, for the unknown-field report. */
        String known() {
            final List<String> names = new ArrayList<>(required);
            names.addAll(optional);
            // "notes" is listed as known at the root because the closed codec accepts it there
            // even though it is never declared.
            if (root) {
                names.add(NOTES);
            }
            return String.join(", ", names);
        }

        /**
         * Wraps the object's codec so it is closed: every key must be a declared field, and the required ones must
         * be present. All problems found are collected and reported together.
         */
        public <A> Codec<A> close(final Codec<A> inner) {
            final Fields fields = this;
            return new Codec<>() {
                @Override
                public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
                    final Optional<MapLike<T>> map = ops.getMap(input).result();
                    if (map.isEmpty()) {
                        return DataResult.error(
                                () -> problem(fields.path, "expected an object, got " + shown(input)));
                    }

                    final List<String> problems = new ArrayList<>();
                    final Map<String, T> values = new LinkedHashMap<>();
                    final List<T> notes = new ArrayList<>(1);
                    map.get().entries().forEach(entry -> {
                        final Optional<String> key = readString(ops, entry.getFirst());
                        if (key.isEmpty()) {
                            problems.add(problem(fields.path, "a key is not text"));
                            return;
                        }
                        String keyName = key.get();
                        final T entryValue = entry.getSecond();
                        // A JSON null is left out of values, so for a required field it counts as
                        // missing, and for an optional one as absent.
                        final boolean given = entryValue != null && !(entryValue instanceof JsonNull);
                        if (given) {
                            values.put(keyName, entryValue);
                        }
                        // Only the root handles "notes" specially; anywhere else the key must be
                        // declared like any other.
                        if (fields.root && NOTES.equals(keyName)) {
                            if (given) {
                                // Only the first notes value is checked later; a JSON null notes
                                // value is skipped and raises no problem.
                                notes.add(entryValue);
                            }
                        } else if (!fields.required.contains(keyName) && !fields.optional.contains(keyName)) {
                            problems.add(shown(fields.path(keyName)) + ": unknown field (known here: "
                                    + fields.known() + ")");
                        }
                    });

                    // Report every required field that is absent or null.
                    boolean missing = false;
                    // Presence is taken from values, which holds only non-null entries.
                    for (final String name : fields.required) {
                        if (!values.containsKey(name)) {
                            problems.add(fields.path(name) + ": missing required field");
                            missing = true;
                        }
                    }

                    // The notes object may only name declared field paths and must hold text.
                    if (!notes.isEmpty()) {
                        fields.checkNotes(ops, notes.get(0), problems);
                    }

                    // A missing field makes the inner codec fail at that field, so each present
                    // field is parsed on its own to collect all type problems in one pass.
                    if (missing) {
                        // Type mistakes in the fields that are present are reported in the same pass.
                        for (final Map.Entry<String, Codec<?>> field : fields.codecs.entrySet()) {
                            final T value = values.get(field.getKey());
                            if (value != null) {
                                // Undeclared keys have no codec here; they were already reported
                                // as unknown.
                                field.getValue().parse(ops, value).error()
                                        .ifPresent(error -> problems.add(error.message()));
                            }
                        }
                        return DataResult.error(() -> String.join(SEPARATOR, problems));
                    }

                    // Decoding runs even when problems were found, so its own error is added to
                    // the unknown-field or notes problems.
                    final DataResult<Pair<A, T>> decoded = inner.decode(ops, input);
                    if (!problems.isEmpty() || decoded.result().isEmpty()) {
                        // When the decode succeeded but earlier problems exist, the result is
                        // discarded and only the collected problems are reported.
                        decoded.error().ifPresent(error -> problems.add(error.message()));
                        return DataResult.error(() -> String.join(SEPARATOR, problems));
                    }
                    return decoded;
                }

                @Override
                public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) {
                    return inner.encode(input, ops, prefix);
                }
            };
        }

        private <T> void checkNotes(final DynamicOps<T> ops, final @Nullable T value, final List<String> problems) {
            final Optional<MapLike<T>> map = value == null ? Optional.empty() : ops.getMap(value).result();
            if (map.isEmpty()) {
                problems.add(NOTES + ": expected an object from field paths to text");
                return;
            }
            map.get().entries().forEach(entry -> {
                final Optional<String> key = readString(ops, entry.getFirst());
                final String where = NOTES + "." + shown(key.orElse("?"));
                // A missing key is reported under "notes.?" and still has its text checked.
                if (key.isEmpty() || !sink.contains(key.get())) {
                    problems.add(where + ": no field of that name in this file");
                }
                final Optional<String> text = readString(ops, entry.getSecond());
                // A blank or non-string note is rejected, so "  " fails just as 5 does.
                if (text.isEmpty() || text.get().isBlank()) {
                    problems.add(where + ": expected text");
                }
            });
        }
    }

}
