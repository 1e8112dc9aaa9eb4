/** Stand-in for Minecraft's ServerLevel (not the real class): a server dimension that ticks its blocks, block entities and entities, and sends its block changes and sounds to its players. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jspecify.annotations.Nullable;

/**
 * Server side of one dimension.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private long tickOrder;
    /**
     * The seed here is a fresh random number for each level, not the world seed from the server's
     * world options that the game returns.
     */
    private final long seed = new java.util.Random().nextLong();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    /** The server's recipes. */
    public net.minecraft.world.item.crafting.RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One game tick: tick events, time, scheduled block ticks, random ticks, entities, block entities. */
    public void tick() {
        ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(this);
        gameTime++;
        dayTime++;
        runScheduledTicks();
        runRandomTicks();
        tickEntities();
        tickBlockEntities();
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.immutable();
        for (ScheduledTick t : scheduledTicks) {
            if (t.block == block && t.pos.equals(at)) {
                return;
            }
        }
        scheduledTicks.add(new ScheduledTick(at, block, gameTime + Math.max(0, delay), tickOrder++));
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, Block block) {
        for (ScheduledTick t : scheduledTicks) {
            if (t.block == block && t.pos.equals(pos)) {
                return true;
            }
        }
        return false;
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext();) {
            ScheduledTick t = it.next();
            if (t.triggerTick <= gameTime) {
                due.add(t);
                it.remove();
            }
        }
        due.sort((a, b) -> a.triggerTick != b.triggerTick ? Long.compare(a.triggerTick, b.triggerTick)
                : Long.compare(a.order, b.order));
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos);
            if (state.is(t.block)) {
                state.tick(this, t.pos, random);
            }
        }
    }

    /** Each randomly ticking block gets a tick with the game's default chance (3 per 4096 blocks per tick). */
    private void runRandomTicks() {
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockEntityOrState e : statesSnapshot()) {
            // The chance is fixed here and drawn for every stored block, whereas the game reads
            // the randomTickSpeed game rule and picks that many random positions in each chunk
            // section.
            if (e.state().isRandomlyTicking() && random.nextInt(4096) < 3) {
                candidates.add(e.pos());
            }
        }
        for (BlockPos p : candidates) {
            BlockState s = getBlockState(p);
            if (s.isRandomlyTicking()) {
                s.randomTick(this, p, random);
            }
        }
    }

    private List<BlockEntityOrState> statesSnapshot() {
        List<BlockEntityOrState> out = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> e : allStates().entrySet()) {
            out.add(new BlockEntityOrState(e.getKey(), e.getValue()));
        }
        return out;
    }

    /** Chunks load on first use: the first read loads an existing chunk, the first block set generates one. */
    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = super.getChunk(chunkX, chunkZ);
        if (loadedChunks.add(chunk.getPos())) {
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, false);
        }
        return chunk;
    }

    @Override
    protected void onChunkTouched(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        if (loadedChunks.add(pos)) {
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, super.getChunk(chunkX, chunkZ), true);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players().stream().filter(p -> p instanceof ServerPlayer)
                .toList();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return super.addFreshEntity(entity);
    }

    /** Sends the new state (and the block entity's update packet, if any) to every player in this level. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The packets go out at once to every player in the level, whereas the game queues the
        // change on the chunk and sends it later to the players tracking that chunk.
        List<ServerPlayer> players = players();
        if (players.isEmpty()) {
            return;
        }
        ClientboundBlockUpdatePacket blockPacket = new ClientboundBlockUpdatePacket(pos.immutable(), newState);
        BlockEntity be = newState.hasBlockEntity() ? getBlockEntity(pos) : null;
        Packet<ClientGamePacketListener> bePacket = be != null ? be.getUpdatePacket() : null;
        for (ServerPlayer player : players) {
            if (player.connection != null) {
                player.connection.send(blockPacket);
                if (bePacket != null) {
                    player.connection.send(bePacket);
                }
            }
        }
    }

    /** Plays a sound at the block's centre, sent to the players in range as below. */
    @Override
    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** Plays a registered sound at a point, sent to the players in range as below. */
    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playSound(except, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch);
    }

    /**
     * Sends the sound to every player of this level but {@code except} within its hearing range (its fixed range, or
     * 16 blocks, times the volume when louder than 1).
     */
    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
        float range = sound.value().fixedRange().orElse(volume > 1.0F ? 16.0F * volume : 16.0F);
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch,
                getRandom().nextLong());
        for (ServerPlayer player : players()) {
            if (player != except && player.connection != null && player.distanceToSqr(x, y, z) < range * range) {
                player.connection.send(packet);
            }
        }
    }

    /** Adds a joining player to the level. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Particles are sent to clients in the real game; here nothing is drawn. Returns how many were sent. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // No packet is sent and 0 is returned, whereas the game sends the particles to each player
        // in range and returns how many players got them.
        return 0;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        // Always false here, whereas the game sends to that player when in range and returns true.
        return false;
    }

    @Override
    protected void onBlockEntityAdded(BlockEntity be) {
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(be, this);
    }

    @Override
    protected void onBlockEntityRemoved(BlockEntity be) {
        ServerBlockEntityEvents.BLOCK_ENTITY_UNLOAD.invoker().onUnload(be, this);
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }

    private record ScheduledTick(BlockPos pos, Block block, long triggerTick, long order) {
    }

    private record BlockEntityOrState(BlockPos pos, BlockState state) {
    }
}
