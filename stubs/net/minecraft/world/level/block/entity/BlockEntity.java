/** Stand-in for Minecraft's BlockEntity (not the real class): data kept at a block position, saved through ValueOutput. */
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/**
 * Data held at a position: type, level, state, saved values and data components.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        // No check that the type accepts the state's block, unlike Minecraft, which throws when it
        // does not.
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Tells the level the data changed, so it is saved and comparators update. */
    public void setChanged() {
        // Only blockEntityChanged is called in this stub; Minecraft's version also updates
        // neighbouring comparators when the state is not air, so the comparator update named above
        // never happens here.
        if (level != null) {
            level.blockEntityChanged(worldPosition);
        }
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Loads saved values (and the saved components) from the input. */
    public final void loadWithComponents(ValueInput input) {
        // Only loadAdditional runs here; Minecraft's version also reads the saved data components,
        // which this stub never loads from the input.
        loadAdditional(input);
    }

    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    /** Writes saved values to the output. */
    public final void saveWithoutMetadata(ValueOutput output) {
        // Same as saveCustomOnly in this stub; Minecraft's version also writes the data
        // components.
        saveAdditional(output);
    }

    public final void saveCustomOnly(ValueOutput output) {
        saveAdditional(output);
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(out);
        return out.buildResult();
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    /** Saved values plus the id and position. */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveCustomOnly(registries);
        Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (id != null) {
            tag.putString("id", id.toString());
        }
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** Loads saved values from a tag. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** Called before the block entity is removed with its block. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    public boolean triggerEvent(int id, int param) {
        return false;
    }

    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    public void removeComponentsFromTag(ValueOutput output) {
    }

    /** Applies the item's components when the block is placed from a stack. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack);
        setChanged();
    }

    /** Applies a component map with a patch over it. */
    public final void applyComponents(DataComponentMap map, DataComponentPatch patch) {
        Map<DataComponentType<?>, Object> all = new HashMap<>();
        for (DataComponentType<?> t : map.keySet()) {
            all.put(t, map.get(t));
        }
        for (Map.Entry<DataComponentType<?>, java.util.Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) {
                all.put(e.getKey(), e.getValue().get());
            } else {
                all.remove(e.getKey());
            }
        }
        components.clear();
        components.putAll(all);
        applyImplicitComponents(new DataComponentGetter() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> @Nullable T get(DataComponentType<? extends T> componentType) {
                return (T) all.get(componentType);
            }
        });
        setChanged();
    }

    /** The components a dropped item of this block should carry. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            put(builder, e.getKey(), e.getValue());
        }
        collectImplicitComponents(builder);
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }
}
