/** Stand-in for the game's launcher (not the real one): reads fabric.mod.json, starts the mod's entrypoints and the host. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start: reads {@code fabric.mod.json} from the classpath, creates the {@code main} and
 * {@code client} entrypoints named there by class name, and hands them to the host.
 */
public final class Launcher {
    private Launcher() {
    }

    /** Reads the class names listed under {@code entrypoints.<kind>} in fabric.mod.json. */
    public static List<String> entrypoints(String kind) throws Exception {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> names = new ArrayList<>();
            JsonArray list = mod.getAsJsonObject("entrypoints").getAsJsonArray(kind);
            if (list != null) {
                for (JsonElement e : list) {
                    names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                }
            }
            return names;
        }
    }

    /** Creates each entrypoint of a kind; a missing class is reported and ends the start. */
    public static List<Object> create(String kind) throws Exception {
        List<Object> out = new ArrayList<>();
        for (String name : entrypoints(kind)) {
            Class<?> type;
            try {
                // Only a plain class name with a no-argument constructor works here. Fabric's
                // default adapter also accepts Class::field and Class::method forms. Any "adapter"
                // key is ignored.
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("entrypoint class " + name + " (" + kind + ") is not on the classpath");
            }
            out.add(type.getDeclaredConstructor().newInstance());
        }
        return out;
    }

    /** Starts the game, runs each line of standard input as a console command, and stops at end of input. */
    public static void main(String[] args) throws Exception {
        // Mixins first: no class a mixin targets may load before the transformer is in place.
        standin.mixin.Mixins.apply();
        Host host;
        try {
            host = Host.get();
        } catch (IllegalStateException e) {
            System.err.println("Launcher: " + e.getMessage());
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                host.console(line.strip());
            }
        }
        host.stop();
    }
}
