/*
 * Holds an immutable, per-face rule set for a sorter: each Direction maps to at most
 * MAX_RULES_PER_SIDE rules, and a face accepts an item when any one of its rules matches. The
 * compact constructor normalizes every incoming map, dropping null faces, null rules, empty lists
 * and rules beyond the cap, so the other methods can rely on a bounded, unmodifiable map. Saved
 * data goes through CODEC, whose decoder skips unreadable faces and rules instead of failing.
 * STREAM_CODEC writes all six faces in a fixed order and rejects out-of-range counts. withRule
 * edits by building a new component through the same constructor.
 */
package com.ralvivio.v1.common.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

/**
 * 分拣机的出货规则：<b>每个出口面各挂一组规则</b>。
 *
 * <p>一个面可以挂多条规则，规则间 OR：物品命中该面任意一条就走这个面。不填任何规则的面
 * 什么都不收。条件种类见 {@link Kind}。不可变；增删改写都返回新组件。
 */
public record SorterFilterComponent(Map<Direction, List<Rule>> sides) {
    /**
     * The cap is enforced in three places: the constructor drops extra rules, withRule stops
     * appending once a face is full, and the stream decoder throws on a larger count.
     */
    public static final int MAX_RULES_PER_SIDE = 9;
    /**
     * Wraps an empty map, so this component accepts nothing on any face.
     */
    public static final SorterFilterComponent EMPTY = new SorterFilterComponent(Map.of());

    /**
     * 宽松解码：跳过无法解析的面与规则；编码走严格的 map codec。
     */
    private static final Codec<Map<Direction, List<Rule>>> SIDES_CODEC = new Codec<>() {
        // Used only for encoding. Decoding goes through the lenient path below instead.
        private final Codec<Map<Direction, List<Rule>>> strict =
                Codec.unboundedMap(Direction.CODEC, Rule.CODEC.listOf());

        @Override
        public <T> DataResult<Pair<Map<Direction, List<Rule>>, T>> decode(DynamicOps<T> ops, T input) {
            // If the input is not a map at all, getMap's error carries through and the whole
            // decode fails. Only entries inside a map are skipped one by one.
            return ops.getMap(input).map(map -> {
                var out = new EnumMap<Direction, List<Rule>>(Direction.class);
                map.entries().forEach(entry -> {
                    // A key that is not a valid direction name, such as "up2", causes that whole
                    // entry to be skipped.
                    Direction side = Direction.CODEC.parse(ops, entry.getFirst()).result().orElse(null);
                    if (side == null) return;
                    List<Rule> rules = new ArrayList<>();
                    // A value that is not a list gives the face an empty rule list, and the
                    // constructor later removes that face. A list such as [valid, invalid, valid]
                    // keeps the two valid rules in their order.
                    ops.getStream(entry.getSecond()).result()
                            .ifPresent(stream -> stream.forEach(value ->
                                    Rule.CODEC.parse(ops, value).result().ifPresent(rules::add)));
                    out.put(side, rules);
                });
                return Pair.of(out, input);
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<Direction, List<Rule>> input, DynamicOps<T> ops, T prefix) {
            return strict.encode(input, ops, prefix);
        }
    };

    /**
     * lenientOptionalFieldOf falls back to an empty map both when "sides" is missing and when
     * SIDES_CODEC returns an error, for example when the field is a string.
     */
    public static final Codec<SorterFilterComponent> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(SIDES_CODEC.lenientOptionalFieldOf("sides", Map.<Direction, List<Rule>>of()).forGetter(SorterFilterComponent::sides))
            .apply(instance, SorterFilterComponent::new));

    /**
     * 六个面按 Direction 顺序各写规则数与规则；单面规则数越界时抛 DecoderException。
     */
    public static final StreamCodec<ByteBuf, SorterFilterComponent> STREAM_CODEC = StreamCodec.of(
            (buf, component) -> {
                // A face with no rules still writes a count of 0, so every encoding holds six
                // counts plus their rules, read back in the same Direction order.
                for (Direction side : Direction.values()) {
                    List<Rule> rules = component.rules(side);
                    ByteBufCodecs.VAR_INT.encode(buf, rules.size());
                    for (Rule rule : rules) Rule.STREAM_CODEC.encode(buf, rule);
                }
            },
            buf -> {
                var sides = new EnumMap<Direction, List<Rule>>(Direction.class);
                for (Direction side : Direction.values()) {
                    int count = ByteBufCodecs.VAR_INT.decode(buf);
                    // The count is checked before the list is allocated, so a corrupt count such
                    // as 100000 fails at once instead of sizing an ArrayList from it.
                    if (count < 0 || count > MAX_RULES_PER_SIDE) {
                        throw new DecoderException("sorter filter: " + count + " rules on one side (at most " + MAX_RULES_PER_SIDE + ")");
                    }
                    List<Rule> rules = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) rules.add(Rule.STREAM_CODEC.decode(buf));
                    // Faces with a count of 0 are put as empty lists, and the constructor then
                    // removes them.
                    sides.put(side, rules);
                }
                return new SorterFilterComponent(sides);
            });

    public SorterFilterComponent {
        var clean = new EnumMap<Direction, List<Rule>>(Direction.class);
        // A null map produces an empty component instead of an exception.
        if (sides != null) {
            sides.forEach((side, rules) -> {
                if (side == null || rules == null || rules.isEmpty()) return;
                List<Rule> kept = new ArrayList<>();
                for (Rule rule : rules) {
                    // Keeps the first nine non-null rules in order. With 12 rules of which 2 are
                    // null, 10 are non-null and the first 9 of those survive.
                    if (rule != null && kept.size() < MAX_RULES_PER_SIDE) kept.add(rule);
                }
                // A face whose list held only null rules passes the isEmpty check above, so it is
                // still stored, here with an empty list.
                clean.put(side, List.copyOf(kept));
            });
        }
        // Copying into a fresh EnumMap, with List.copyOf applied to each face, means later changes
        // to the caller's map or lists do not reach this component.
        sides = Collections.unmodifiableMap(clean);
    }

    /** 把 side 面的第 index 条规则换成 rule（null 删除该条）；index 越界时在未满上限的情况下追加 */
    public SorterFilterComponent withRule(Direction side, int index, Rule rule) {
        // Example with 3 rules on a face: index 1 with a rule replaces the second rule; index 1
        // with null removes it; index 5 or -1 with a rule appends it as the fourth; index 5 with
        // null changes nothing.
        List<Rule> next = new ArrayList<>(rules(side));
        if (rule == null) {
            if (index >= 0 && index < next.size()) next.remove(index);
        } else if (index >= 0 && index < next.size()) {
            next.set(index, rule);
        } else if (next.size() < MAX_RULES_PER_SIDE) {
            next.add(rule);
        }
        // The other faces are copied unchanged. If next ends up empty, the constructor drops this
        // face.
        var moved = new EnumMap<Direction, List<Rule>>(Direction.class);
        moved.putAll(sides);
        moved.put(side, next);
        return new SorterFilterComponent(moved);
    }

    public List<Rule> rules(Direction side) {
        // A face with no entry reads as an empty list, and an empty list accepts nothing.
        return sides.getOrDefault(side, List.of());
    }

    /** 该面能不能接住这颗物品：规则间 OR；无规则的面恒 false */
    public boolean accepts(Direction side, ItemStack stack) {
        // Returns at the first matching rule, so rule order affects only how much work is done,
        // never the result.
        for (Rule rule : rules(side)) {
            if (rule.matches(stack)) return true;
        }
        return false;
    }

    /** 过滤条件种类：物品 ID / 物品标签 / 模组命名空间 / 组件存在 / 受损 */
    public enum Kind implements StringRepresentable {
        ITEM("item"), TAG("tag"), MOD("mod"), COMPONENT("component"), DAMAGED("damaged");

        public static final StringRepresentable.EnumCodec<Kind> CODEC =
                StringRepresentable.fromEnum(Kind::values);

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * 一条过滤规则：kind + 文本值。ITEM/TAG/COMPONENT 的值是 identifier，MOD 是命名空间串，
     * DAMAGED 忽略值。
     */
    public record Rule(Kind kind, String value) {
        /**
         * value is optional and defaults to an empty string, which DAMAGED rules use. An unknown
         * kind name makes this rule fail, and SIDES_CODEC then skips it.
         */
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(instance -> instance
                .group(
                        Kind.CODEC.fieldOf("kind").forGetter(Rule::kind),
                        Codec.STRING.lenientOptionalFieldOf("value", "").forGetter(Rule::value))
                .apply(instance, Rule::new));

        /** 种类按序号取模；值字段最长 256 字符 */
        public static final StreamCodec<ByteBuf, Rule> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.idMapper(i -> Kind.values()[Math.floorMod(i, Kind.values().length)], Enum::ordinal),
                Rule::kind,
                ByteBufCodecs.stringUtf8(256),
                Rule::value,
                Rule::new);

        /**
         * Null becomes an empty string and surrounding whitespace is stripped, so "
         * minecraft:stone " is stored as "minecraft:stone".
         */
        public Rule {
            value = value == null ? "" : value.strip();
        }

        public boolean matches(ItemStack stack) {
            // An empty stack never matches, whatever the kind, including DAMAGED.
            if (stack.isEmpty()) return false;
            return switch (kind) {
                // An unparsable value yields null here, and equals(null) is false, so such a rule
                // matches nothing.
                case ITEM -> BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(idOrNull());
                case TAG -> {
                    Identifier id = idOrNull();
                    yield id != null && stack.is(TagKey.create(Registries.ITEM, id));
                }
                // Compares the key's namespace with the raw value, with no identifier parsing. For
                // example, "minecraft" matches any item registered under that namespace.
                case MOD -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals(value);
                case COMPONENT -> {
                    Identifier id = idOrNull();
                    // An id that names no registered component type yields no type, so the rule
                    // matches nothing.
                    var type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    yield type != null && stack.has(type);
                }
                case DAMAGED -> stack.isDamaged();
            };
        }

        private Identifier idOrNull() {
            return Identifier.tryParse(value); // 解析失败返回 null，不抛错
        }
    }
}
