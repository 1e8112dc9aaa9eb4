/** Stand-in host's Mixin service (not Fabric Loader's): serves class bytes and classes from the classpath to Mixin. */
package standin.mixin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * The host's side of Mixin, as a mod loader would give it: class bytes are read from the classpath (the untransformed
 * .class files), classes are found through the host's class loader, and the side is CLIENT because the client and the
 * server share this process. Classes already loaded when the transformer was installed are reported to Mixin as
 * loaded, so a mixin whose target came too early fails loudly instead of silently not applying. Each mixin applied
 * is logged and kept, as "mixin -> target class", once its target's transformation has succeeded.
 */
public final class HostMixinService
        implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker, IMixinAuditTrail {
    private static final Logger LOG = LoggerFactory.getLogger("standin.mixin");
    /** Whether configs are served exactly as written, as Fabric does ({@code -Dstandin.mixin.strict=true}). */
    static final boolean STRICT = Boolean.getBoolean("standin.mixin.strict");
    private static final List<String> APPLIED = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<Deque<List<String>>> PENDING = ThreadLocal.withInitial(ArrayDeque::new);
    private static volatile Set<String> loadedEarly = Set.of();
    private static volatile Set<String> configNames = Set.of();
    private static final List<String> SKIPPED = new CopyOnWriteArrayList<>();

    private final ReEntranceLock lock = new ReEntranceLock(1);
    private final IContainerHandle container = new ContainerHandleVirtual("standin");
    private IMixinTransformerFactory transformerFactory;

    /** Names (dotted) of the classes loaded before the transformer could see them. */
    static void loadedEarly(Set<String> names) {
        loadedEarly = Set.copyOf(names);
    }

    /** The mixin configs the host adds; with {@link #STRICT} off they are served without uncompiled mixins. */
    static void configNames(Set<String> names) {
        configNames = Set.copyOf(names);
    }

    /** The mixins a config lists whose class is not on the classpath, left out of the served config. */
    static List<String> skipped() {
        return List.copyOf(SKIPPED);
    }

    /** The mixins applied so far, as "mixin -> target class". */
    static List<String> applied() {
        return List.copyOf(APPLIED);
    }

    /** Starts a class's transformation on this thread (one may start inside another): nothing applied to it yet. */
    static void begin() {
        PENDING.get().push(new ArrayList<>());
    }

    /** Ends this thread's innermost transformation: keeps and logs what was applied to it, if it succeeded. */
    static void end(boolean succeeded) {
        List<String> pending = PENDING.get().pop();
        if (succeeded) {
            for (String entry : pending) {
                APPLIED.add(entry);
                LOG.info("Mixin applied: {}", entry);
            }
        }
    }

    /** The class loader the game's and the mod's classes come from. */
    static ClassLoader loader() {
        return HostMixinService.class.getClassLoader();
    }

    /** Creates the transformer from the factory Mixin offered during its start. */
    IMixinTransformer createTransformer() {
        if (transformerFactory == null) {
            throw new IllegalStateException("Mixin offered no transformer factory");
        }
        return transformerFactory.createTransformer();
    }

    @Override
    public String getName() {
        return "Stand-in host";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Phase getInitialPhase() {
        return Phase.PREINIT;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void beginPhase() {
    }

    @Override
    public void checkEnv(Object bootSource) {
    }

    @Override
    public ReEntranceLock getReEntranceLock() {
        return lock;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return this;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return container;
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        InputStream in = loader().getResourceAsStream(name);
        if (in == null || STRICT || !configNames.contains(name)) {
            return in;
        }
        return withoutMissingMixins(name, in);
    }

    /**
     * A config as the classpath has it, minus the mixins whose class is missing (source files the build still
     * excludes). Fabric would fail the whole config; the host leaves them out, each with a warning, so the others
     * still apply. {@code -Dstandin.mixin.strict=true} serves configs unchanged.
     */
    private static InputStream withoutMissingMixins(String name, InputStream in) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();
            String prefix = config.has("package") ? config.get("package").getAsString() + "." : "";
            for (String side : List.of("mixins", "client", "server")) {
                if (!config.has(side)) {
                    continue;
                }
                JsonArray kept = new JsonArray();
                for (JsonElement mixin : config.getAsJsonArray(side)) {
                    String path = (prefix + mixin.getAsString()).replace('.', '/') + ".class";
                    if (loader().getResource(path) != null) {
                        kept.add(mixin);
                    } else {
                        SKIPPED.add(name + ":" + mixin.getAsString());
                        LOG.warn("Mixin {} listed in {} is not compiled: left out", mixin.getAsString(), name);
                    }
                }
                config.add(side, kept);
            }
            return new ByteArrayInputStream(config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("mixin config " + name + " could not be read", e);
        }
    }

    /**
     * Always CLIENT, unlike Fabric, which reports the side the game was launched as.
     */
    @Override
    public String getSideName() {
        return "CLIENT";
    }

    @Override
    public CompatibilityLevel getMinCompatibilityLevel() {
        return CompatibilityLevel.JAVA_8;
    }

    @Override
    public CompatibilityLevel getMaxCompatibilityLevel() {
        return CompatibilityLevel.JAVA_25;
    }

    @Override
    public ILogger getLogger(String name) {
        return new Slf4jMixinLogger(name);
    }

    // IClassProvider

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader());
    }

    // IClassBytecodeProvider

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        // runTransformers is ignored, so the bytes are always the untransformed .class file.
        // Fabric's service returns transformed bytes when it is true.
        String path = name.replace('.', '/') + ".class";
        InputStream in = loader().getResourceAsStream(path);
        if (in == null) {
            throw new ClassNotFoundException(name);
        }
        try (InputStream bytes = in) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // IClassTracker

    @Override
    public void registerInvalidClass(String name) {
    }

    /**
     * Answers only from the snapshot taken when the transformer was installed, so a class loaded
     * later is never reported as loaded. Fabric's service asks its class loader each time.
     */
    @Override
    public boolean isClassLoaded(String name) {
        return loadedEarly.contains(name.replace('/', '.'));
    }

    @Override
    public String getClassRestrictions(String name) {
        return "";
    }

    // IMixinAuditTrail

    @Override
    public void onApply(String className, String mixinName) {
        List<String> pending = PENDING.get().peek();
        if (pending != null) {
            pending.add(mixinName + " -> " + className);
        }
    }

    @Override
    public void onPostProcess(String className) {
    }

    @Override
    public void onGenerate(String className, String generatorName) {
    }
}
