/** Stand-in host's class transformer (not Fabric Loader's): runs Mixin on each game or mod class as it loads. */
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Hands the bytes of every class that the host's class loader (the one the game and the mod come from) defines to
 * Mixin's transformer, as a mod loader's class loader would; the host's Mixin service logs each mixin applied.
 * Mixin's own classes, the JDK and the libraries it runs on are passed by untouched. A failure is logged with its
 * cause and kept in {@link #errors()}: the JVM would otherwise drop it silently and load the class without its mixins.
 */
final class MixinClassTransformer implements ClassFileTransformer {
    private static final Logger LOG = LoggerFactory.getLogger("standin.mixin");
    private static final List<String> PASSED_BY = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "com/llamalad7/mixinextras/", "net/bytebuddy/", "org/slf4j/",
            "standin/mixin/", "com/google/", "org/junit/", "org/opentest4j/", "org/apache/maven/");

    private final IMixinTransformer transformer;
    private final List<String> errors = new CopyOnWriteArrayList<>();

    MixinClassTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** The failures met so far, one line each: the class and the cause. */
    List<String> errors() {
        return List.copyOf(errors);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
            ProtectionDomain domain, byte[] bytes) {
        if (loader != HostMixinService.loader() || className == null || classBeingRedefined != null
                || passedBy(className)) {
            return null;
        }
        String name = className.replace('/', '.');
        HostMixinService.begin();
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            HostMixinService.end(true);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            HostMixinService.end(false);
            errors.add(name + ": " + t + (t.getCause() != null ? " / " + t.getCause() : ""));
            LOG.error("Mixin failed on {}: the class loads without its mixins", name, t);
            return null;
        }
    }

    private static boolean passedBy(String className) {
        for (String prefix : PASSED_BY) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
