/** Stand-in for Minecraft's ClientLevel (not the real class): the client copy of a level (a Level on the client side) that also keeps the players, ticks its entities with their riders and creates particles. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The client's level. */
public class ClientLevel extends Level implements BlockAndTintGetter {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The entities to draw: every entity in the level, the local player too. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            out.add(e);
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == this && mc.player != null && !out.contains(mc.player)) {
            out.add(mc.player);
        }
        return out;
    }

    /** The client players in the level. */
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entitiesForRendering()) {
            if (e instanceof AbstractClientPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    /** The entity with that id: one the level keeps, or the local player, who is in its level too. */
    @Override
    public Entity getEntity(int id) {
        Entity entity = super.getEntity(id);
        Minecraft mc = Minecraft.getInstance();
        if (entity == null && mc.level == this && mc.player != null && mc.player.getId() == id) {
            return mc.player;
        }
        return entity;
    }

    /**
     * One client tick of the level: its entities (each copy moves to where the server has it during its tick; riders,
     * the local player too, are ticked through their vehicle), its clock, in step with the server's, and its block
     * entities' client tickers.
     */
    public void tick() {
        tickEntities();
        gameTime++;
        tickBlockEntities();
    }

    /** A copy of a server entity moves to where the server has it during its own tick, before its passengers ride. */
    @Override
    protected void ticked(Entity e) {
        ClientWorldSync.place(e);
    }

    /** The game's animate ticks around a position: each held block within 16 on every axis gets its {@code animateTick}. */
    public void animateTick(int x, int y, int z) {
        // Every held block within 16 is ticked on each call; Minecraft picks random positions
        // around the player instead.
        for (Map.Entry<BlockPos, BlockState> e : allStates().entrySet()) {
            BlockPos p = e.getKey();
            if (Math.abs(p.getX() - x) <= 16 && Math.abs(p.getY() - y) <= 16 && Math.abs(p.getZ() - z) <= 16) {
                e.getValue().getBlock().animateTick(e.getValue(), this, p, random);
            }
        }
    }

    @Override
    protected void onBlockEntityAdded(BlockEntity be) {
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(be, this);
    }

    @Override
    protected void onBlockEntityRemoved(BlockEntity be) {
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.invoker().onUnload(be, this);
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** Creates a particle through the provider registered for its type. */
    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Always creates the particle; Minecraft first applies the particles option and a distance
        // limit.
        Minecraft.getInstance().particleEngine.createParticle(options, this, x, y, z, xd, yd, zd);
    }
}
