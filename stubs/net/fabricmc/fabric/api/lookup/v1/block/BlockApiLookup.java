/**
 * Stand-in for Fabric's block API lookup (not the real class): finds an API object of type A at a block position,
 * for a context C (e.g.
 */
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Fabric's block API lookup (not the real class): finds an API object of type {@code A} at a block
 * position, for a context {@code C} (e.g. the side), from the providers registered per block and per block entity
 * type. Block providers are asked first, then the provider of the block entity's type, then the fallbacks.
 */
public final class BlockApiLookup<A, C> {
    private static final Map<Identifier, BlockApiLookup<?, ?>> LOOKUPS = new HashMap<>();

    private final Identifier id;
    private final Map<Block, BlockApiProvider<A, C>> blockProviders = new HashMap<>();
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, A>> blockEntityProviders = new HashMap<>();
    private final List<BlockApiProvider<A, C>> fallbacks = new ArrayList<>();

    private BlockApiLookup(Identifier id) {
        this.id = id;
    }

    /** The lookup under this id, made on first use. */
    @SuppressWarnings("unchecked")
    public static <A, C> BlockApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        synchronized (LOOKUPS) {
            // The class arguments are ignored here; Fabric rejects a second get for the same id
            // with other API or context classes.
            return (BlockApiLookup<A, C>) LOOKUPS.computeIfAbsent(id, BlockApiLookup::new);
        }
    }

    /** The API at the position, or null. */
    public A find(Level level, BlockPos pos, C context) {
        return find(level, pos, null, null, context);
    }

    /** The API at the position, with the state and block entity when the caller has them; or null. */
    public A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        BlockApiProvider<A, C> byBlock;
        BiFunction<BlockEntity, C, A> byType;
        synchronized (this) {
            byBlock = blockProviders.get(state.getBlock());
            byType = blockEntity == null ? null : blockEntityProviders.get(blockEntity.getType());
        }
        if (byBlock != null) {
            A api = byBlock.find(level, pos, state, blockEntity, context);
            if (api != null) {
                return api;
            }
        }
        if (byType != null) {
            A api = byType.apply(blockEntity, context);
            if (api != null) {
                return api;
            }
        }
        List<BlockApiProvider<A, C>> rest;
        synchronized (this) {
            rest = new ArrayList<>(fallbacks);
        }
        for (BlockApiProvider<A, C> fallback : rest) {
            A api = fallback.find(level, pos, state, blockEntity, context);
            if (api != null) {
                return api;
            }
        }
        return null;
    }

    /** Registers a provider for each of the blocks. */
    public synchronized void registerForBlocks(BlockApiProvider<A, C> provider, Block... blocks) {
        for (Block block : blocks) {
            if (blockProviders.putIfAbsent(block, provider) != null) {
                throw new IllegalArgumentException("a provider is already registered for " + block + " in " + id);
            }
        }
    }

    /** Registers a provider for the block entities of this type. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends BlockEntity> void registerForBlockEntity(
            BiFunction<? super T, C, ? extends A> provider, BlockEntityType<T> type) {
        BiFunction<BlockEntity, C, A> erased = (be, context) -> provider.apply((T) be, context);
        if (blockEntityProviders.putIfAbsent(type, erased) != null) {
            throw new IllegalArgumentException("a provider is already registered for " + type + " in " + id);
        }
    }

    /** Registers a provider asked for any block when no block or block entity provider gave an API. */
    public synchronized void registerFallback(BlockApiProvider<A, C> provider) {
        fallbacks.add(provider);
    }

    /** Gives the API of a block at a position. */
    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
    }
}
