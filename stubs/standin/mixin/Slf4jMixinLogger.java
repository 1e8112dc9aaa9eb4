/** Stand-in host's Mixin logger (not Fabric Loader's): hands Mixin's messages to slf4j. */
package standin.mixin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** Mixin's log lines, written through slf4j under the logger's own name; FATAL is logged as ERROR. */
public final class Slf4jMixinLogger extends LoggerAdapterAbstract {
    private final Logger logger;

    public Slf4jMixinLogger(String name) {
        super(name);
        logger = LoggerFactory.getLogger(name);
    }

    private static org.slf4j.event.Level level(Level level) {
        return switch (level) {
            case FATAL, ERROR -> org.slf4j.event.Level.ERROR;
            case WARN -> org.slf4j.event.Level.WARN;
            case INFO -> org.slf4j.event.Level.INFO;
            case DEBUG -> org.slf4j.event.Level.DEBUG;
            case TRACE -> org.slf4j.event.Level.TRACE;
        };
    }

    @Override
    public String getType() {
        return "slf4j";
    }

    @Override
    public void catching(Level level, Throwable t) {
        logger.atLevel(level(level)).setCause(t).log("Catching {}", t.toString());
    }

    @Override
    public void log(Level level, String message, Object... params) {
        logger.atLevel(level(level)).log(message, params);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        logger.atLevel(level(level)).setCause(t).log(message);
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        logger.atLevel(org.slf4j.event.Level.WARN).setCause(t).log("Throwing {}", t.toString());
        return t;
    }
}
