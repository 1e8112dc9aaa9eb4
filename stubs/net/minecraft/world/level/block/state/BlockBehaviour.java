/** Stand-in for Minecraft's BlockBehaviour (not the real class): the overridable block hooks, Properties, simpleCodec and state base. */
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/**
 * Base of Block: keeps the Properties and declares the hooks the level calls through BlockState.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final float friction;
    protected final float speedFactor;
    protected final float jumpFactor;
    protected final SoundType soundType;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.friction = properties.friction;
        this.speedFactor = properties.speedFactor;
        this.jumpFactor = properties.jumpFactor;
        this.soundType = properties.soundType;
    }

    public Properties properties() {
        return properties;
    }

    /** A codec with no fields: decoding makes a new block from the factory with default properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected Block asBlock() {
        return (Block) this;
    }

    public float getFriction() {
        return friction;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public float getJumpFactor() {
        return jumpFactor;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    /** Full cube, except air and liquids, which have no outline. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Air and liquid give an empty shape in this stub, unlike Minecraft, where the base method
        // always returns a full cube and air and liquid blocks override it themselves.
        return properties.isAir || properties.liquid ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos, CollisionContext.empty());
    }

    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
            Entity entity) {
        return Shapes.block();
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
            boolean movedByPiston) {
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected boolean canBeReplaced(BlockState state, net.minecraft.world.item.context.BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty()
                || !context.getItemInHand().is(asBlock().asItem()));
    }

    /** Land paths pass through blocks without collision; water paths through water; air through non-solid. */
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Land and air paths here depend only on whether the block has collision, unlike
        // Minecraft, which checks whether the collision shape is a full block, so a slab counts as
        // blocked in this stub but not in Minecraft; water here matches only the water source
        // fluid, while Minecraft tests the water fluid tag, which flowing water also passes.
        return switch (type) {
            case LAND, AIR -> !hasCollision;
            case WATER -> state.getFluidState().is(Fluids.WATER);
        };
    }

    /** Fraction of the block broken per tick by this player. */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness == -1.0F) {
            return 0.0F;
        }
        int divisor = player.hasCorrectToolForDrops(state) ? 30 : 100;
        return player.getDestroySpeed(state) / hardness / divisor;
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
            InsideBlockEffectApplier effectApplier, boolean precise) {
    }

    protected boolean propagatesSkylightDown(BlockState state) {
        return !properties.canOcclude;
    }

    /** How much light a block's faces let through when shading neighbours. */
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isCollisionShapeFullBlock(level, pos) ? 0.2F : 1.0F;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos,
            net.minecraft.world.level.Explosion explosion,
            java.util.function.BiConsumer<ItemStack, BlockPos> dropConsumer) {
    }

    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool,
            boolean dropExperience) {
    }

    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        return false;
    }

    /** Tests a state at a position. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** Tests a state at a position with one more argument. */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    /** Tests a state at a position seen from another position. */
    @FunctionalInterface
    public interface ViewPredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, BlockPos seeFrom);
    }

    /**
     * What a block is made of: keeps every setting it is given.
     */
    public static class Properties {
        ResourceKey<Block> id;
        Function<BlockState, MapColor> mapColor = s -> MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean dynamicShape;
        boolean forceSolidOn;
        boolean ignitedByLava;
        boolean noLootTable;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate isRedstoneConductor = (s, l, p) -> s.isCollisionShapeFullBlock(l, p);
        StatePredicate isSuffocating = (s, l, p) -> s.isCollisionShapeFullBlock(l, p);
        ViewPredicate isViewBlocking = (s, l, p, f) -> s.isCollisionShapeFullBlock(l, p);
        /**
         * Every spawn is allowed by default in this stub, unlike Minecraft, whose default needs a
         * sturdy top face and a light emission below 14.
         */
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> true;

        protected Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's settings (without its id). */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties src = block.properties;
            Properties p = new Properties();
            p.mapColor = src.mapColor;
            p.hasCollision = src.hasCollision;
            p.soundType = src.soundType;
            p.lightEmission = src.lightEmission;
            p.explosionResistance = src.explosionResistance;
            p.destroyTime = src.destroyTime;
            p.requiresCorrectToolForDrops = src.requiresCorrectToolForDrops;
            p.isRandomlyTicking = src.isRandomlyTicking;
            p.friction = src.friction;
            p.speedFactor = src.speedFactor;
            p.jumpFactor = src.jumpFactor;
            p.canOcclude = src.canOcclude;
            p.isAir = src.isAir;
            p.liquid = src.liquid;
            p.replaceable = src.replaceable;
            p.dynamicShape = src.dynamicShape;
            p.forceSolidOn = src.forceSolidOn;
            p.ignitedByLava = src.ignitedByLava;
            p.noLootTable = src.noLootTable;
            p.pushReaction = src.pushReaction;
            p.isRedstoneConductor = src.isRedstoneConductor;
            p.isSuffocating = src.isSuffocating;
            p.isViewBlocking = src.isViewBlocking;
            p.isValidSpawn = src.isValidSpawn;
            return p;
        }

        public static Properties ofLegacyCopy(BlockBehaviour block) {
            return ofFullCopy(block);
        }

        public Properties setId(ResourceKey<Block> key) {
            this.id = key;
            return this;
        }

        public boolean hasNoLootTable() {
            return noLootTable;
        }

        public @Nullable ResourceKey<Block> id() {
            return id;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = s -> color;
            return this;
        }

        public Properties mapColor(Function<BlockState, MapColor> color) {
            this.mapColor = color;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties friction(float f) {
            this.friction = f;
            return this;
        }

        public Properties speedFactor(float f) {
            this.speedFactor = f;
            return this;
        }

        public Properties jumpFactor(float f) {
            this.jumpFactor = f;
            return this;
        }

        public Properties sound(SoundType type) {
            this.soundType = type;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties strength(float destroy, float resist) {
            this.destroyTime = destroy;
            this.explosionResistance = Math.max(0.0F, resist);
            return this;
        }

        public Properties strength(float both) {
            return strength(both, both);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties destroyTime(float t) {
            this.destroyTime = t;
            return this;
        }

        public Properties explosionResistance(float r) {
            this.explosionResistance = Math.max(0.0F, r);
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties dynamicShape() {
            this.dynamicShape = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate p) {
            this.isRedstoneConductor = p;
            return this;
        }

        public Properties isSuffocating(StatePredicate p) {
            this.isSuffocating = p;
            return this;
        }

        public Properties isViewBlocking(StatePredicate p) {
            this.isViewBlocking = (s, l, pos, from) -> p.test(s, l, pos);
            return this;
        }

        public Properties isViewBlocking(ViewPredicate p) {
            this.isViewBlocking = p;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> p) {
            this.isValidSpawn = p;
            return this;
        }
    }

    /**
     * State behaviour: each public method asks the owning block.
     */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<net.minecraft.world.level.block.state.properties.Property<?>,
                Comparable<?>> values, StateDefinition<Block, ?> definition) {
            super(owner, values, definition);
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return owner.builtInRegistryHolder().is(tag);
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public boolean liquid() {
            return owner.properties.liquid;
        }

        public boolean canOcclude() {
            return owner.properties.canOcclude;
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        public boolean requiresCorrectToolForDrops() {
            return owner.properties.requiresCorrectToolForDrops;
        }

        public boolean ignitedByLava() {
            return owner.properties.ignitedByLava;
        }

        public PushReaction getPushReaction() {
            return owner.properties.pushReaction;
        }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            return owner.properties.mapColor.apply(asState());
        }

        public int getLightEmission() {
            return owner.properties.lightEmission.applyAsInt(asState());
        }

        public SoundType getSoundType() {
            return owner.getSoundType(asState());
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties.destroyTime;
        }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            return owner.getDestroyProgress(asState(), player, level, pos);
        }

        public RenderShape getRenderShape() {
            return owner.getRenderShape(asState());
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public boolean isRandomlyTicking() {
            return owner.isRandomlyTicking(asState());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        public VoxelShape getBlockSupportShape(BlockGetter level, BlockPos pos) {
            return owner.getBlockSupportShape(asState(), level, pos);
        }

        public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) {
            return owner.getInteractionShape(asState(), level, pos);
        }

        public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getVisualShape(asState(), level, pos, context);
        }

        public VoxelShape getEntityInsideCollisionShape(BlockGetter level, BlockPos pos, Entity entity) {
            return owner.getEntityInsideCollisionShape(asState(), level, pos, entity);
        }

        /** True when the collision shape fills the whole block. */
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            return Block.isShapeFullBlock(getCollisionShape(level, pos));
        }

        public boolean isSolidRender() {
            return canOcclude() && Block.isShapeFullBlock(owner.getShape(asState(), net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
                    CollisionContext.empty()));
        }

        public boolean isSolid() {
            // Solidity here needs a full collision cube unless forceSolidOn is set, unlike
            // Minecraft, which also counts some blocks with a large but not full collision shape
            // as solid.
            return owner.properties.forceSolidOn || isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        }

        public boolean blocksMotion() {
            // Any colliding non-liquid block blocks motion in this stub, unlike Minecraft, which
            // derives this from isSolid and exempts cobweb and bamboo sapling.
            return owner.hasCollision && !liquid();
        }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            return owner.properties.isRedstoneConductor.test(asState(), level, pos);
        }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) {
            return owner.properties.isSuffocating.test(asState(), level, pos);
        }

        public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
            return owner.properties.isViewBlocking.test(asState(), level, pos, pos);
        }

        public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
            return owner.properties.isValidSpawn.test(asState(), level, pos, type);
        }

        /** True when the support shape covers the whole face on that side. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
            return Block.isFaceFull(getBlockSupportShape(level, pos), direction);
        }

        public boolean canBeReplaced() {
            return owner.properties.replaceable;
        }

        public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) {
            return owner.canBeReplaced(asState(), context);
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public boolean isPathfindable(PathComputationType type) {
            return owner.isPathfindable(asState(), type);
        }

        public float getShadeBrightness(BlockGetter level, BlockPos pos) {
            return owner.getShadeBrightness(asState(), level, pos);
        }

        public boolean propagatesSkylightDown() {
            return owner.propagatesSkylightDown(asState());
        }

        public boolean hasAnalogOutputSignal() {
            return owner.hasAnalogOutputSignal(asState());
        }

        public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
            return owner.getAnalogOutputSignal(asState(), level, pos, direction);
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getSignal(asState(), level, pos, direction);
        }

        public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getDirectSignal(asState(), level, pos, direction);
        }

        public boolean isSignalSource() {
            return owner.isSignalSource(asState());
        }

        public BlockState rotate(Rotation rotation) {
            return owner.rotate(asState(), rotation);
        }

        public BlockState mirror(Mirror mirror) {
            return owner.mirror(asState(), mirror);
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighborPos, neighborState, random);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock,
                @Nullable Orientation orientation, boolean movedByPiston) {
            owner.neighborChanged(asState(), level, pos, neighborBlock, orientation, movedByPiston);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
            owner.affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.tick(asState(), level, pos, random);
        }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.randomTick(asState(), level, pos, random);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier,
                boolean precise) {
            owner.entityInside(asState(), level, pos, entity, applier, precise);
        }

        public void attack(Level level, BlockPos pos, Player player) {
            owner.attack(asState(), level, pos, player);
        }

        /** Lets each neighbour adjust itself to this state through updateShape. */
        public void updateNeighbourShapes(net.minecraft.world.level.LevelAccessor level, BlockPos pos, int flags) {
            updateNeighbourShapes(level, pos, flags, 512);
        }

        public void updateNeighbourShapes(net.minecraft.world.level.LevelAccessor level, BlockPos pos, int flags,
                int recursionLeft) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = level.getBlockState(n);
                BlockState updated = ns.updateShape(level, level, n, d.getOpposite(), pos, asState(),
                        level.getRandom());
                Block.updateOrDestroy(ns, updated, level, n, flags & ~Block.UPDATE_NEIGHBORS);
            }
        }

        public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
            owner.spawnAfterBreak(asState(), level, pos, tool, dropExperience);
        }

        public boolean triggerEvent(Level level, BlockPos pos, int id, int param) {
            return owner.triggerEvent(asState(), level, pos, id, param);
        }
    }
}
