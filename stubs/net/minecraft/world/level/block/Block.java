/** Stand-in for Minecraft's Block (not the real class): a block type with its state definition and default state. */
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/**
 * A block type: builds its states from the properties added in createBlockStateDefinition.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    /** Adds the properties of this block's states. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** A shape from sixteenths of a block. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** A centred column from sixteenths of a block. */
    public static VoxelShape column(double width, double y1, double y2) {
        double h = width / 2.0;
        return box(8.0 - h, y1, 8.0 - h, 8.0 + h, y2, 8.0 + h);
    }

    /** True when the shape covers the whole unit cube. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        return !Shapes.joinIsNotEmpty(Shapes.block(), shape, net.minecraft.world.phys.shapes.BooleanOp.ONLY_FIRST);
    }

    /** True when the shape covers the whole face of the unit cube on that side. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        double eps = 1.0E-4;
        double x1 = face == Direction.EAST ? 1 - eps : 0;
        double x2 = face == Direction.WEST ? eps : 1;
        double y1 = face == Direction.UP ? 1 - eps : 0;
        double y2 = face == Direction.DOWN ? eps : 1;
        double z1 = face == Direction.SOUTH ? 1 - eps : 0;
        double z2 = face == Direction.NORTH ? eps : 1;
        VoxelShape slab = Shapes.create(x1, y1, z1, x2, y2, z2);
        return !Shapes.joinIsNotEmpty(slab, shape, net.minecraft.world.phys.shapes.BooleanOp.ONLY_FIRST);
    }

    /** True when the support shape of the block at pos covers the centre of the given face. */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        BlockState state = level.getBlockState(pos);
        VoxelShape support = state.getBlockSupportShape(level, pos);
        double eps = 1.0E-7;
        double fx = face == Direction.EAST ? 1 - eps : face == Direction.WEST ? eps : 0.5;
        double fy = face == Direction.UP ? 1 - eps : face == Direction.DOWN ? eps : 0.5;
        double fz = face == Direction.SOUTH ? 1 - eps : face == Direction.NORTH ? eps : 0.5;
        // Tests only the single point at the face centre; the game asks the support face to cover
        // a small central square, so a shape that merely touches the centre passes here but not
        // there.
        for (AABB box : support.toAabbs()) {
            if (box.inflate(eps).contains(fx, fy, fz)) {
                return true;
            }
        }
        return false;
    }

    /** A number for a state, stable for this run. */
    public static synchronized int getId(@Nullable BlockState state) {
        if (state == null) {
            return 0;
        }
        Integer id = ID_BY_STATE.get(state);
        // Ids are handed out on first request, so a state's number depends on call order, and null
        // shares 0 with the first state asked for; the game numbers every state once at startup,
        // with air at 0.
        if (id == null) {
            id = STATE_BY_ID.size();
            STATE_BY_ID.add(state);
            ID_BY_STATE.put(state, id);
        }
        return id;
    }

    /** The state numbered by getId, or air. */
    public static synchronized BlockState stateById(int id) {
        return id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }

    /** Drops the stack as an item entity at the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) {
            return;
        }
        // Always at the exact block centre; the game adds a small random offset and skips the drop
        // when the block-drops game rule is off.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    /**
     * What the block drops when broken. Loot tables are not evaluated beyond their pools' block_state_property
     * conditions: a block whose loot table exists (the game's own blocks, or a data/NS/loot_table/blocks/PATH.json on
     * the classpath) drops its own item when one pool's conditions hold for the state; any other block drops nothing,
     * as in the game when a block has no loot table.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /**
     * The breaker, tool and block entity are ignored here, so silk touch or fortune change
     * nothing; in the game they feed the loot context.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        Block block = state.getBlock();
        if (block.properties.hasNoLootTable() || state.isAir() || !hasLootTable(state)) {
            return List.of();
        }
        Item item = block.asItem();
        if (item == null || item == Items.AIR) {
            return List.of();
        }
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(item));
        return out;
    }

    private static boolean hasLootTable(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) {
            return false;
        }
        // Every vanilla block drops itself here, for example glass or oak leaves, which in the
        // game drop nothing, or saplings and sticks, without silk touch or shears.
        if (id.getNamespace().equals("minecraft")) {
            return true;
        }
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        InputStream in = Block.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            return false;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement pool : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools")) {
                if (conditionsHold(state, pool.getAsJsonObject().getAsJsonArray("conditions"))) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether every block_state_property condition names the state's own value for each property it lists. */
    private static boolean conditionsHold(BlockState state, @Nullable JsonArray conditions) {
        for (JsonElement condition : conditions == null ? new JsonArray() : conditions) {
            JsonObject wanted = condition.getAsJsonObject().getAsJsonObject("properties");
            if (wanted == null || !condition.getAsJsonObject().get("condition").getAsString()
                    .equals("minecraft:block_state_property")) {
                continue;
            }
            for (Property<?> property : state.getProperties()) {
                JsonElement value = wanted.get(property.getName());
                if (value != null && !value.getAsString().equals(valueName(state, property))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    /** Pops every drop of the state at the position. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be,
            @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack stack : getDrops(state, server, pos, be, breaker, tool)) {
                popResource(level, pos, stack);
            }
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, null, null, ItemStack.EMPTY);
    }

    /** The state adjusted to every neighbour through updateShape. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState out = state;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            out = out.updateShape(level, level, pos, d, n, level.getBlockState(n), level.getRandom());
        }
        return out;
    }

    /** Replaces old with next at pos, breaking the block when next is air. */
    public static void updateOrDestroy(BlockState old, BlockState next, LevelAccessor level, BlockPos pos,
            int flags) {
        if (next != old) {
            if (next.isAir()) {
                if (!level.isClientSide()) {
                    level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null);
                }
            } else {
                level.setBlock(pos, next, flags & ~UPDATE_SUPPRESS_DROPS);
            }
        }
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
    }

    /** Called before a player breaks the block; returns the state being broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only returns the state here; the game's version also spawns break particles and sends a
        // block-destroy game event.
        return state;
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
            @Nullable BlockEntity blockEntity, ItemStack tool) {
        // The game also counts the mined-block statistic and tires the player; here only the drops
        // happen.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /**
     * Empty here, so landing on any block deals no fall damage; the game's default passes the fall
     * on to the entity's fall damage.
     */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
    }

    public SoundType getSoundType(BlockState state) {
        return soundType;
    }

    @Override
    public Item asItem() {
        Item item = Item.byBlock(this);
        return item == null ? Items.AIR : item;
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null) {
            ResourceKey<Block> key = properties.id();
            id = key == null ? null : key.identifier();
        }
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id.toString()) + "}";
    }
}
