/** Stand-in for Minecraft's GameRules (not the real class): the values of the game rules. */
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/**
 * Game rule values; unset rules read their default.
 */
public class GameRules {
    public static final GameRule<Boolean> PVP = new GameRule<>("pvp", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return values.containsKey(rule) ? (T) values.get(rule) : rule.defaultValue();
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
