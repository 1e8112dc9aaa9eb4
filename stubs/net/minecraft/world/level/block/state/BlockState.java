/** Stand-in for Minecraft's BlockState (not the real class): one state of a block, with the block's behaviour. */
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block plus a value for each of its properties; canonical per combination.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    /** Block id under "Name" and property values by name under "Properties". */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("Name").forGetter(s -> BuiltInRegistries.BLOCK.getKey(s.getBlock())),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of())
                    .forGetter(BlockState::propertyNames)
    ).apply(i, BlockState::fromNames));

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, ?> definition) {
        super(owner, values, definition);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    private Map<String, String> propertyNames() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : getValues().entrySet()) {
            out.put(e.getKey().getName(), name(e.getKey(), e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /** The state of the named block with the named property values (unknown names are skipped). */
    private static BlockState fromNames(Identifier id, Map<String, String> props) {
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> e : props.entrySet()) {
            Property<?> p = block.getStateDefinition().getProperty(e.getKey());
            if (p != null) {
                state = with(state, p, e.getValue());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
