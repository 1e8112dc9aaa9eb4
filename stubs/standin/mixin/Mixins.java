/** Stand-in host's Mixin start (not Fabric Loader's): boots Mixin and MixinExtras and applies the mod's mixin configs. */
package standin.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

/**
 * The host's part of mixins, as Fabric Loader does it: boots Mixin with the host's service, initialises MixinExtras,
 * adds every mixin config that {@code fabric.mod.json} lists (client ones too: client and server share the process),
 * moves Mixin to its default phase and installs a class file transformer (through an Instrumentation obtained by
 * attaching ByteBuddy's agent to this JVM) that applies them as classes load. It must run before any class a mixin
 * targets is loaded, even by the verifier of a class that merely uses one: a target loaded earlier makes Mixin fail
 * the config (logged, and listed by {@link #errors()}).
 */
public final class Mixins {
    private static final Logger LOG = LoggerFactory.getLogger("standin.mixin");
    private static MixinClassTransformer installed;

    private Mixins() {
    }

    /** Starts Mixin and applies the mod's configs to every class loaded from now on; later calls do nothing. */
    public static synchronized void apply() {
        if (installed != null) {
            return;
        }
        System.setProperty("mixin.service", HostMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", HostMixinBootstrap.class.getName());
        Instrumentation instrumentation = ByteBuddyAgent.install();
        Set<String> loaded = new HashSet<>();
        for (Class<?> type : instrumentation.getAllLoadedClasses()) {
            loaded.add(type.getName());
        }
        HostMixinService.loadedEarly(loaded);

        MixinBootstrap.init();
        // MixinExtras registers its injectors with the transformer, so the transformer comes first.
        HostMixinService service = (HostMixinService) MixinService.getService();
        MixinClassTransformer transformer = new MixinClassTransformer(service.createTransformer());
        MixinExtrasBootstrap.init();
        JsonObject mod = modJson();
        // A fabric.mod.json without an id falls back to "mod" here, where Fabric Loader refuses to
        // load the mod.
        String modId = mod.has("id") ? mod.get("id").getAsString() : "mod";
        List<String> configs = configs(mod);
        HostMixinService.configNames(Set.copyOf(configs));
        for (String config : configs) {
            org.spongepowered.asm.mixin.Mixins.addConfiguration(config);
        }
        // As Fabric Loader does: each config names its mod and asks for the current Fabric Mixin behaviour.
        for (Config config : org.spongepowered.asm.mixin.Mixins.getConfigs()) {
            if (configs.contains(config.getName())) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
                config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
            }
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(transformer, false);
        installed = transformer;
        LOG.info("Mixin {} with MixinExtras: configs {} applied as classes load", MixinBootstrap.VERSION, configs);
    }

    /** The mixins applied so far, as "mixin -> target class" (a target's mixins apply when it loads). */
    public static List<String> applied() {
        return HostMixinService.applied();
    }

    /**
     * The mixins the configs list whose class is not compiled, left out so the others apply (empty when every listed
     * mixin is on the classpath, or with {@code -Dstandin.mixin.strict=true}, where they fail the config as in Fabric).
     */
    public static List<String> skipped() {
        return HostMixinService.skipped();
    }

    /** The mixin failures met so far (class and cause), empty when every class loaded took its mixins. */
    public static synchronized List<String> errors() {
        return installed == null ? List.of() : installed.errors();
    }

    /** The mod's fabric.mod.json, read from the classpath. */
    private static JsonObject modJson() {
        try (InputStream in = HostMixinService.loader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("fabric.mod.json could not be read", e);
        }
    }

    /** The mixin configs fabric.mod.json lists, whatever their environment (client and server share the process). */
    private static List<String> configs(JsonObject mod) {
        List<String> configs = new ArrayList<>();
        if (mod.has("mixins")) {
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        return configs;
    }

    /** Moves Mixin to a phase, as a loader does once its configs are in (the method is not public). */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method go = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            go.setAccessible(true);
            go.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin could not enter phase " + phase, e);
        }
    }
}
