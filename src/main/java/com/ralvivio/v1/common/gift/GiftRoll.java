package com.ralvivio.v1.common.gift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Turns a pool plus a (player, code) seed into the fifty-four lines of one chest.
 *
 * <p>Everything here is deterministic and world-free: availability is tested through a
 * {@code Predicate<String>}, so nothing below needs a registry to exist.
 */
public final class GiftRoll {

    /**
     * One line of the chest — an item id, its count, and its enchantments.
     *
     * <p>The enchantment map is copied and unmodifiable.
     */
    public record Line(String id, int count, Map<String, Integer> enchantments) {

        /**
         * Map.copyOf rejects null keys and values, so an enchantment map holding a null fails here
         * rather than when the line is later read.
         */
        public Line {
            enchantments = Collections.unmodifiableMap(Map.copyOf(enchantments));
        }
    }

    private GiftRoll() {
    }

    /**
     * Rolls the contents of one chest: {@link GiftTuning#CHEST_SLOTS} lines.
     *
     * <p>Groups and rarities are rolled only over the entries that pass {@code present}.
     *
     * @param present which ids exist in this game; entries whose id does not are skipped
     * @throws IllegalStateException if none of the pooled items exists
     */
    public static List<Line> roll(UUID player, String code, GiftPool pool, Predicate<String> present) {
        // An EnumMap iterates in enum declaration order, which keeps the weighted walk in pick
        // repeatable for the same seed.
        Map<GiftPool.Group, List<GiftPool.Entry>> byGroup = new EnumMap<>(GiftPool.Group.class);
        for (GiftPool.Entry entry : pool.entries()) {
            if (present.test(entry.id())) {
                byGroup.computeIfAbsent(entry.group(), g -> new ArrayList<>()).add(entry);
            }
        }

        // Checked before any rolling, since pick and pickEntry would otherwise call nextInt(0) and
        // fail with a less telling exception.
        if (byGroup.isEmpty()) {
            throw new IllegalStateException("no item of the gift pool exists in this game");
        }

        // Only groups with at least one present entry get a share, so pick never returns a group
        // whose list is missing from byGroup.
        Map<GiftPool.Group, Integer> shares = shares(byGroup.keySet());
        Random random = new Random(seed(player, code));

        List<Line> lines = new ArrayList<>(GiftTuning.CHEST_SLOTS);
        for (int slot = 0; slot < GiftTuning.CHEST_SLOTS; slot++) {
            GiftPool.Group group = pick(shares, random);
            GiftPool.Entry entry = pickEntry(byGroup.get(group), random);

            // Inclusive range: min 1, max 3 draws nextInt(3), giving 1, 2 or 3. Requires max >=
            // min, or nextInt throws.
            int count = entry.min() + random.nextInt(entry.max() - entry.min() + 1);
            lines.add(new Line(entry.id(), count, entry.enchantments()));
        }
        // The returned list is immutable; callers cannot reorder or trim the chest.
        return List.copyOf(lines);
    }

    /**
     * The share of each group that actually has items behind it. The shares of groups without
     * available items are handed to the OUKA and VANILLA groups, whichever of them are present.
     */
    static Map<GiftPool.Group, Integer> shares(Set<GiftPool.Group> present) {
        Map<GiftPool.Group, Integer> shares = new EnumMap<>(GiftPool.Group.class);
        int orphaned = 0;
        for (GiftPool.Group group : GiftPool.Group.values()) {
            if (present.contains(group)) {
                shares.put(group, group.weight());
            } else {
                orphaned += group.weight();
            }
        }
        boolean ouka = present.contains(GiftPool.Group.OUKA);
        boolean vanilla = present.contains(GiftPool.Group.VANILLA);
        // With neither OUKA nor VANILLA present, orphaned weight is dropped and the remaining
        // groups keep only their own shares.
        if (orphaned > 0) {
            if (ouka && vanilla) {
                // split evenly; an odd remainder goes to the ouka group
                shares.merge(GiftPool.Group.OUKA, (orphaned + 1) / 2, Integer::sum);
                // Example: orphaned 17 gives OUKA 9 and VANILLA 8, so no weight is lost to integer
                // division.
                shares.merge(GiftPool.Group.VANILLA, orphaned / 2, Integer::sum);
            } else if (ouka) {
                shares.merge(GiftPool.Group.OUKA, orphaned, Integer::sum);
            } else if (vanilla) {
                shares.merge(GiftPool.Group.VANILLA, orphaned, Integer::sum);
            }
        }
        return shares;
    }

    private static GiftPool.Group pick(Map<GiftPool.Group, Integer> shares, Random random) {
        int total = 0;
        for (int share : shares.values()) {
            total += share;
        }
        // Walking the cumulative sum: shares 33 and 34 send draws 0..32 to the first group and
        // 33..66 to the second.
        int at = random.nextInt(total);
        for (var share : shares.entrySet()) {
            at -= share.getValue();
            if (at < 0) {
                return share.getKey();
            }
        }
        // Reached only if the shares changed between summing and walking, since at starts below
        // total.
        throw new IllegalStateException("unreachable: a weighted pick fell past its total");
    }

    private static GiftPool.Entry pickEntry(List<GiftPool.Entry> entries, Random random) {
        int total = 0;
        for (GiftPool.Entry entry : entries) {
            total += entry.rarity().weight();
        }
        // A total of zero, when every rarity weight in the group is zero, makes nextInt throw.
        int at = random.nextInt(total);
        for (GiftPool.Entry entry : entries) {
            at -= entry.rarity().weight();
            if (at < 0) {
                return entry;
            }
        }
        throw new IllegalStateException("unreachable: an entry pick fell past its total");
    }

    /**
     * Seed = hash(player UUID, upper-cased code) — player-specific, two players with the same
     * code get different chests. The hash is spelled out (not {@code String.hashCode}) so it does
     * not depend on an implementation detail.
     */
    static long seed(UUID player, String code) {
        // Starting from a nonzero constant means an all-zero UUID with an empty code still mixes
        // to a nonzero state.
        long hash = 0x9e3779b97f4a7c15L;
        hash = hash * 31 + player.getMostSignificantBits();
        hash = hash * 31 + player.getLeastSignificantBits();
        // Upper-casing with Locale.ROOT keeps the seed identical to the case-insensitive code
        // check and unaffected by the server's locale.
        for (char c : code.toUpperCase(Locale.ROOT).toCharArray()) {
            hash = hash * 31 + c;
        }
        // The final xor-shift and multiply spread the bits, because the 31-multiplier chain alone
        // leaves nearby inputs with close seeds.
        hash ^= hash >>> 29;
        hash *= 0xbf58476d1ce4e5b9L;
        hash ^= hash >>> 32;
        return hash;
    }
}
