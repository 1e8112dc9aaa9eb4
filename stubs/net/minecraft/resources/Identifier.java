/** Stand-in for Minecraft's Identifier (not the real class): a namespace and a path, printed and parsed as "ns:path". */
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.function.UnaryOperator;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A namespaced id such as {@code minecraft:stone}. */
public final class Identifier implements Comparable<Identifier> {
    /** The namespace used when an id names none. */
    public static final String DEFAULT_NAMESPACE = "minecraft";
    /** Reads and writes an id as its "ns:path" string. */
    public static final Codec<Identifier> CODEC = Codec.STRING.comapFlatMap(Identifier::read, Identifier::toString);
    /** Writes an id as its "ns:path" string. */
    public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!validNamespace(namespace)) {
            // Minecraft throws its own RuntimeException subclass for a bad id, and tryParse and
            // read catch that. This stub uses IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of id: " + namespace + ":" + path);
        }
        if (!validPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of id: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** An id from its two parts; throws IllegalArgumentException on a bad character. */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** An id in the default namespace. */
    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    /** Parses "ns:path" (or "path" for the default namespace); throws IllegalArgumentException when invalid. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) {
            return new Identifier(DEFAULT_NAMESPACE, text);
        }
        String ns = text.substring(0, colon);
        return new Identifier(ns.isEmpty() ? DEFAULT_NAMESPACE : ns, text.substring(colon + 1));
    }

    /** Parses "ns:path", or null when the text is not a valid id. */
    public static Identifier tryParse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Parses as a DataResult, for codecs. */
    public static DataResult<Identifier> read(String text) {
        try {
            return DataResult.success(parse(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a valid resource location: " + text + " " + e.getMessage());
        }
    }

    /** Whether every character is allowed in a namespace. */
    public static boolean validNamespace(String ns) {
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    /** Whether every character is allowed in a path. */
    public static boolean validPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    /** The same namespace with another path. */
    public Identifier withPath(String newPath) {
        return new Identifier(namespace, newPath);
    }

    /** The same namespace with the path mapped. */
    public Identifier withPath(UnaryOperator<String> op) {
        return new Identifier(namespace, op.apply(path));
    }

    /** The path with a prefix added. */
    public Identifier withPrefix(String prefix) {
        return new Identifier(namespace, prefix + path);
    }

    /** The path with a suffix added. */
    public Identifier withSuffix(String suffix) {
        return new Identifier(namespace, path + suffix);
    }

    /** "kind.ns.path" with slashes turned to dots, as translation keys are built. */
    public String toLanguageKey(String kind) {
        return kind + "." + namespace + "." + path.replace('/', '.');
    }

    /** "ns.path" with slashes turned to dots. */
    public String toLanguageKey() {
        return namespace + "." + path.replace('/', '.');
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(Identifier other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }
}
