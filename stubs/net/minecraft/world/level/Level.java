/** Stand-in for Minecraft's Level (not the real class): holds block states, block entities and entities in maps. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/**
 * A level: block states, block entities (with their tickers) and entities kept in maps; setBlock calls the block
 * hooks and updates the neighbours.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("the_end"));

    public static final com.mojang.serialization.Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC =
            ResourceKey.codec(Registries.DIMENSION);

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Set<BlockPos> changedBlockEntities = new HashSet<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final net.minecraft.world.TickRateManager tickRateManager = new net.minecraft.world.TickRateManager();
    private net.minecraft.world.damagesource.DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public @Nullable MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess()
                : RegistryAccess.fromRegistryOfRegistries(net.minecraft.core.registries.BuiltInRegistries.REGISTRY);
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** The overworld's time of day (this level's when it is the overworld, else the server's overworld's). */
    public long getOverworldClockTime() {
        MinecraftServer server = getServer();
        if (dimension != OVERWORLD && server != null && server.overworld() != null) {
            return server.overworld().getDayTime();
        }
        return dayTime;
    }

    public float getRainLevel(float partialTick) {
        // Ignores partialTick and returns the stored level; the game interpolates between the
        // previous and the current tick's rain level.
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        // Returns the stored thunder level alone; the game interpolates it by partialTick and
        // multiplies it by the rain level, so here thunder can read high while rain is zero.
        return thunderLevel;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public boolean isThundering() {
        return thunderLevel > 0.9F;
    }

    public boolean canHaveWeather() {
        return dimension == OVERWORLD;
    }

    public boolean isDarkOutside() {
        long t = Math.floorMod(getOverworldClockTime(), 24000L);
        return t >= 13000L && t < 23000L;
    }

    public net.minecraft.world.TickRateManager tickRateManager() {
        return tickRateManager;
    }

    /** Damage sources over this level's damage type registry. */
    public net.minecraft.world.damagesource.DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new net.minecraft.world.damagesource.DamageSources(registryAccess());
        }
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** Reads the environment attributes (dimension-dependent) at a position. */
    public net.minecraft.world.attribute.EnvironmentAttributeReader environmentAttributes() {
        return new net.minecraft.world.attribute.EnvironmentAttributeReader(this);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // One biome per dimension, whatever the position; the game reads the biome stored in the
        // chunk at that spot.
        return Biomes.forDimension(dimension);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = states.get(pos);
        // Out of build height this still gives plain air, where the game gives void air.
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Every non-air state by position (a copy). */
    protected Map<BlockPos, BlockState> allStates() {
        return new HashMap<>(states);
    }

    /** Client levels schedule nothing; ServerLevel keeps the ticks. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Places the state, moves the block entity along, runs the block hooks and updates the neighbours. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.immutable();
        onChunkTouched(at.getX() >> 4, at.getZ() >> 4);
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        boolean blockChanged = old.getBlock() != state.getBlock();
        BlockEntity oldBe = blockEntities.get(at);
        if (blockChanged && oldBe != null && !clientSide) {
            oldBe.preRemoveSideEffects(at, old);
        }
        if (state.isAir()) {
            // Any air state, cave air and void air included, is stored as nothing, so reading the
            // position back gives plain air; the game keeps the exact air state.
            states.remove(at);
        } else {
            states.put(at, state);
        }
        if (blockChanged && oldBe != null) {
            removeBlockEntity(at);
        }
        if (!clientSide && blockChanged && this instanceof ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, at, moved);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(at);
            if (be == null) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                be.setBlockState(state);
                updateTicker(be);
            }
        }
        if (!clientSide) {
            state.onPlace(this, at, old, moved);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(at, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(at, state.getBlock());
        }
        // Only the six direct neighbours get updateShape here; the game also calls
        // updateIndirectNeighbourShapes on the old and new state, which redstone wire uses for its
        // diagonal connections.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int next = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos n = at.relative(d);
                BlockState ns = getBlockState(n);
                BlockState updated = ns.updateShape(this, this, n, d.getOpposite(), at, state, random);
                if (updated != ns) {
                    if (updated.isAir() && !clientSide) {
                        destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                    } else {
                        setBlock(n, updated, next, recursionLeft - 1);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always writes air; the game writes the block form of the fluid at pos, so a waterlogged
        // block leaves water behind.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL
                | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        levelEvent(2001, pos, Block.getId(state));
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, net.minecraft.world.item.ItemStack.EMPTY);
        }
        // Always leaves air, like removeBlock; the game leaves the fluid's block and skips the
        // break level event for fire blocks.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block, null);
    }

    public void updateNeighborsAt(BlockPos pos, Block block, @Nullable Orientation orientation) {
        for (Direction d : new Direction[] {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
                Direction.NORTH, Direction.SOUTH}) {
            // Each neighbour reacts at once, nested inside this call; on a server the game queues
            // neighbour updates and runs them breadth first with a depth limit.
            neighborChanged(pos.relative(d), block, orientation);
        }
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip,
            @Nullable Orientation orientation) {
        // Goes in Direction.values() order (down, up, north, south, west, east), not the west,
        // east, down, up, north, south order that the game and updateNeighborsAt use.
        for (Direction d : Direction.values()) {
            if (d != skip) {
                neighborChanged(pos.relative(d), block, orientation);
            }
        }
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, @Nullable Orientation orientation) {
        if (!clientSide) {
            getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, orientation, false);
        }
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    /** Comparators next to pos re-read their input; the stand-in has no comparator blocks, so none listen. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /** Sends the change to watching clients; the stand-in has no network, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    /** Strongest redstone signal the block at pos gets from its neighbours. */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(d), d));
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    /** Signal coming out of the block at pos towards the given side. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        if (state.isRedstoneConductor(this, pos)) {
            signal = Math.max(signal, getDirectSignalTo(pos));
        }
        return signal;
    }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(d), d));
        }
        return best;
    }

    public boolean shouldTickBlocksAt(BlockPos pos) {
        return isLoaded(pos);
    }

    public boolean shouldTickBlocksAt(long chunkPos) {
        // Every chunk counts as loaded and ticking here; the game answers from its chunk loading
        // state.
        return true;
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return true;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // A new LevelChunk on each call, so two calls never return the same object; the game hands
        // out the chunk it has loaded.
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** States and block entities whose position lies in the chunk (used by LevelChunk). */
    public Map<BlockPos, BlockEntity> blockEntitiesInChunk(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) {
            if (e.getKey().getX() >> 4 == chunk.x && e.getKey().getZ() >> 4 == chunk.z) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /** True when no entity collision box overlaps the state's collision shape at pos. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getCollisionShape(this, pos, context);
        if (shape.isEmpty()) {
            return true;
        }
        Entity self = context instanceof net.minecraft.world.phys.shapes.EntityCollisionContext ec
                ? ec.getEntity() : null;
        for (AABB box : shape.move(pos).toAabbs()) {
            for (Entity e : getEntities(self, box, Level::blocksBuilding)) {
                return false;
            }
        }
        return true;
    }

    /** Living entities stand in the way of placed blocks; items, projectiles and the like do not. */
    private static boolean blocksBuilding(Entity e) {
        // Only living entities block placement here; the game uses a per-entity flag that
        // minecarts and boats also set.
        return !e.isRemoved() && e instanceof net.minecraft.world.entity.LivingEntity;
    }

    public boolean isUnobstructed(Entity entity) {
        for (Entity e : getEntities(entity, entity.getBoundingBox(), Level::blocksBuilding)) {
            return false;
        }
        return true;
    }

    /** True when no block collision shape overlaps the box. */
    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    public boolean noCollision(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX);
        // Only blocks whose cell the box reaches are tested, so a fence or wall just below, whose
        // shape rises past its cell, goes unseen; the game scans one block further for such shapes
        // and also tests entities and the world border.
        int y0 = (int) Math.floor(box.minY);
        int z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.floor(box.maxX);
        int y1 = (int) Math.floor(box.maxY);
        int z1 = (int) Math.floor(box.maxZ);
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(p).getCollisionShape(this, p, ctx).move(p).toAabbs()) {
                        if (b.intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // ---- block entities ----

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    /** Adds (or replaces) the block entity at its position and picks up its ticker. */
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockEntity old = blockEntities.get(pos);
        if (old != null && old != be) {
            old.setRemoved();
        }
        be.setLevel(this);
        be.clearRemoved();
        blockEntities.put(pos, be);
        updateTicker(be);
        onBlockEntityAdded(be);
    }

    /** Hook for subclasses: a block is about to be set in this chunk. */
    protected void onChunkTouched(int chunkX, int chunkZ) {
    }

    /** Hook for subclasses: a block entity joined the level. */
    protected void onBlockEntityAdded(BlockEntity be) {
    }

    /** Hook for subclasses: a block entity left the level. */
    protected void onBlockEntityRemoved(BlockEntity be) {
    }

    /** Hook for subclasses: an entity joined the level. */
    protected void onEntityAdded(Entity entity) {
    }

    /** Hook for subclasses: an entity left the level. */
    protected void onEntityRemoved(Entity entity) {
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) {
            onBlockEntityRemoved(be);
            be.setRemoved();
        }
    }

    /** Called by BlockEntity.setChanged: marks the data for saving and lets comparators re-read. */
    public void blockEntityChanged(BlockPos pos) {
        changedBlockEntities.add(pos);
        BlockState state = getBlockState(pos);
        if (!state.isAir()) {
            updateNeighbourForOutputSignal(pos, state.getBlock());
        }
    }

    /** Positions of block entities changed since the last call; clears the set. */
    public Set<BlockPos> takeChangedBlockEntities() {
        Set<BlockPos> out = new HashSet<>(changedBlockEntities);
        changedBlockEntities.clear();
        return out;
    }

    public Collection<BlockEntity> allBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockState state = be.getBlockState();
        BlockEntityTicker ticker = state.getBlock() instanceof EntityBlock eb
                ? eb.getTicker(this, state, be.getType()) : null;
        if (ticker == null) {
            tickers.remove(pos);
        } else {
            tickers.put(pos, () -> {
                if (!be.isRemoved() && be.getType().isValid(be.getBlockState())) {
                    ticker.tick(this, pos, be.getBlockState(), be);
                }
            });
        }
    }

    /** Runs every block entity ticker once. */
    protected void tickBlockEntities() {
        for (Runnable r : new ArrayList<>(tickers.values())) {
            r.run();
        }
    }

    // ---- entities ----

    /** Adds an entity to the level; it is ticked until removed. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        entitiesById.put(entity.getId(), entity);
        // A second entity with an already known UUID replaces the first in this map and is still
        // accepted; a ServerLevel in the game refuses it and returns false.
        entitiesByUuid.put(entity.getUUID(), entity);
        onEntityAdded(entity);
        return true;
    }

    public @Nullable Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    public @Nullable Entity getEntity(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    /** Drops the entity from the maps. */
    public void removeEntity(Entity entity) {
        if (entitiesById.remove(entity.getId()) != null) {
            entitiesByUuid.remove(entity.getUUID());
            onEntityRemoved(entity);
        }
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Entities in the box that the test casts, and that pass the filter. */
    public <T extends Entity> List<T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test,
            AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (!e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = test.tryCast(e);
                if (t != null && filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Entities of this type in the box that pass the filter. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(net.minecraft.world.entity.EntityType<T> type, AABB box,
            Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (!e.isRemoved() && e.getType() == type && e.getBoundingBox().intersects(box) && filter.test((T) e)) {
                out.add((T) e);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Players in this level. */
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e instanceof Player p && !p.isRemoved()) {
                out.add(p);
            }
        }
        return out;
    }

    /** The nearest player within range matching the filter, or null. */
    public @Nullable Player getNearestPlayer(double x, double y, double z, double range,
            @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestDist = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (d < bestDist && (filter == null || filter.test(p))) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }

    public @Nullable Player getPlayerByUUID(UUID uuid) {
        return entitiesByUuid.get(uuid) instanceof Player p ? p : null;
    }

    /** Ticks every entity once and drops removed ones. */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e.isRemoved()) {
                removeEntity(e);
            } else if (!e.isPassenger()) {
                tickWithPassengers(e, false);
            }
        }
    }

    /**
     * Ticks an entity, then the entities riding it: passengers are ticked by their vehicle, each as a rider
     * ({@code rideTick}: ticked, then put in its seat).
     */
    private void tickWithPassengers(Entity e, boolean riding) {
        if (riding) {
            e.rideTick();
        } else {
            e.tick();
            ticked(e);
        }
        if (e.isRemoved()) {
            removeEntity(e);
            return;
        }
        for (Entity passenger : new ArrayList<>(e.getPassengers())) {
            // A passenger that no longer sits on this vehicle is only skipped; the game calls
            // stopRiding on it.
            if (!passenger.isRemoved() && passenger.getVehicle() == e) {
                tickWithPassengers(passenger, true);
            }
        }
    }

    /** After the own tick of an entity that rides nothing, before its passengers ride; nothing by default. */
    protected void ticked(Entity e) {
    }

    /** Sends an entity event to watching clients; the stand-in has no network, so nothing is sent. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- effects: accepted, nothing drawn or played ----

    @Override
    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy,
            double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, boolean important, double x, double y,
            double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx,
            double dy, double dz) {
    }

    @Override
    public void levelEvent(@Nullable Entity except, int type, BlockPos pos, int data) {
    }

    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        // Runs the event at once; a ServerLevel in the game queues block events, runs them after
        // the tick and sends the ones that succeed to clients.
        if (state.is(block)) {
            state.triggerEvent(this, pos, id, param);
        }
    }
}
