package com.ralvivio.v1.industry.drone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/// Every drone flight in a level, saved with it. Each run is keyed by its [Berth]; [#tick]
/// advances the runs, docks the ones that came home, and keeps one drone entity per run at
/// [DroneRun#position] while its chunk ticks.
public final class DroneLedger extends SavedData {
    /// The saved form of one run, with its bay and whether it flies the skyport drone.
    record Saved(long home, int bay, List<Double> homePoint, double homeYaw,
                        long destination, List<Double> destinationPoint, int slot,
                        List<ItemStack> cargo, String phase, long legStart, double cruise,
                        boolean skyport) {
        /**
         * bay, slot, cruise and skyport are optional fields. A save that lacks them reads as bay
         * 0, slot 0, the default speed and the ordinary drone.
         */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("home").forGetter(Saved::home),
                Codec.INT.optionalFieldOf("bay", 0).forGetter(Saved::bay),
                Codec.DOUBLE.listOf().fieldOf("home_point").forGetter(Saved::homePoint),
                Codec.DOUBLE.fieldOf("home_yaw").forGetter(Saved::homeYaw),
                Codec.LONG.fieldOf("destination").forGetter(Saved::destination),
                Codec.DOUBLE.listOf().fieldOf("destination_point").forGetter(Saved::destinationPoint),
                Codec.INT.optionalFieldOf("slot", 0).forGetter(Saved::slot),
                // Empty stacks are allowed here; they are filtered out on restore.
                ItemStack.OPTIONAL_CODEC.listOf().fieldOf("cargo").forGetter(Saved::cargo),
                Codec.STRING.fieldOf("phase").forGetter(Saved::phase),
                Codec.LONG.fieldOf("leg_start").forGetter(Saved::legStart),
                // A run saved without its own cruise flies the default speed.
                Codec.DOUBLE.optionalFieldOf("cruise", DroneFlight.CRUISE_SPEED)
                        .forGetter(Saved::cruise),
                Codec.BOOL.optionalFieldOf("skyport", false).forGetter(Saved::skyport)
        ).apply(i, Saved::new));

        /**
         * The run's cruise speed is saved with it, so after a reload the run keeps its timing.
         */
        static Saved of(DroneLedger.Berth berth, DroneRun<ItemStack> run, boolean skyport) {
            return new Saved(run.home(), berth.bay(), point(run.homePoint()), run.homeYaw(),
                    run.destination(), point(run.destinationPoint()), run.slot(),
                    run.cargo(), run.phase().name(), run.legStart(), run.cruiseSpeed(), skyport);
        }

        /// The live run. An unknown phase is restored as DONE, so the run docks at its home port.
        DroneRun<ItemStack> run() {
            // The phase is saved by enum name, so renaming a Phase constant would make older saves
            // fall back to DONE.
            DroneRun.Phase read;
            try {
                read = DroneRun.Phase.valueOf(phase);
            } catch (IllegalArgumentException notOurs) {
                OukaMod.LOGGER.warn("OUKA drone ledger: a saved flight from {} has an unknown phase {}; it docks at its home port",
                        BlockPos.of(home), phase);
                read = DroneRun.Phase.DONE;
            }
            // Empty stacks are dropped, so a restored run carries only real cargo.
            return new DroneRun<>(home, array(homePoint), homeYaw, destination, array(destinationPoint),
                    slot, cargo.stream().filter(stack -> !stack.isEmpty()).toList(),
                    read, legStart, cruise);
        }

        static List<Double> point(double[] p) {
            return List.of(p[0], p[1], p[2]);
        }

        /**
         * The saved points must have at least three entries: x, y, z.
         */
        static double[] array(List<Double> p) {
            return new double[]{p.get(0), p.get(1), p.get(2)};
        }
    }

    /// One bay of a home port: the key of a run and of its drone entity.
    public record Berth(long home, int bay) {}

    /**
     * The ledger is saved as a flat list of runs, and the skyport flag travels with each one.
     * Drone UUIDs are not saved, so after a load the drones map starts empty and placeDrone spawns
     * a new drone for each run.
     */
    public static final Codec<DroneLedger> CODEC = Saved.CODEC.listOf().<DroneLedger>xmap(
            DroneLedger::new,
            ledger -> ledger.runs.entrySet().stream().map(entry -> Saved.of(entry.getKey(), entry.getValue(), ledger.skyports.contains(entry.getKey()))).toList()
    );

    /**
     * No data-fix type is given.
     */
    public static final SavedDataType<DroneLedger> TYPE = new SavedDataType<>(
            OukaMod.id("logistics_drones"),
            DroneLedger::new,
            CODEC,
            null
    );

    /// One run per berth, in launch order.
    private final Map<Berth, DroneRun<ItemStack>> runs = new LinkedHashMap<>();

    /// The berths whose runs fly the skyport drone; saved with each run.
    private final Set<Berth> skyports = new HashSet<>();

    /// The drone entity each run owns, by UUID.
    private final Map<Berth, UUID> drones = new HashMap<>();

    public DroneLedger() {}

    private DroneLedger(List<Saved> saved) {
        for (Saved flight : saved) {
            Berth berth = new Berth(flight.home(), flight.bay());
            runs.put(berth, flight.run());
            if (flight.skyport()) skyports.add(berth);
        }
        OukaMod.LOGGER.info("OUKA drone ledger: read {} flight(s) from the save", runs.size());
    }

    public static DroneLedger get(ServerLevel level) {
        // There is one ledger per level, created empty the first time it is asked for.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean away(BlockPos home) {
        return away(home, 0);
    }

    public boolean away(BlockPos home, int bay) {
        // A bay is away exactly while it has a run, in any phase, until that run docks or is
        // abandoned.
        return runs.containsKey(new Berth(home.asLong(), bay));
    }

    /// The phase of the run out of a bay, or `null` when the bay has none.
    public DroneRun.Phase phaseOf(BlockPos home, int bay) {
        DroneRun<ItemStack> run = runs.get(new Berth(home.asLong(), bay));
        return run == null ? null : run.phase();
    }

    /// The run out of bay 0 of [home], empty when there is none.
    public Optional<DroneRun<ItemStack>> run(BlockPos home) {
        return run(home, 0);
    }

    /// The run out of one bay of [home], empty when there is none.
    public Optional<DroneRun<ItemStack>> run(BlockPos home, int bay) {
        return Optional.ofNullable(runs.get(new Berth(home.asLong(), bay)));
    }

    /// The number of runs in flight.
    public int flights() {
        return runs.size();
    }

    /// Sends a logistics drone from bay 0 of [home]'s pad to [destination] at the default cruise speed.
    public void launch(ServerLevel level, BlockPos home, double homeYaw, BlockPos destination, List<ItemStack> cargo) {
        // Ordinary launches always use bay 0 and rest on the pad point of the home block.
        start(level, new Berth(home.asLong(), 0), DroneLedger.padPoint(home), homeYaw, destination, cargo, DroneFlight.CRUISE_SPEED, false);
    }

    /// Sends a skyport drone from [bay] of [home], starting at [homePoint], to [destination].
    public void launch(ServerLevel level, BlockPos home, int bay, double[] homePoint, double homeYaw, BlockPos destination,
                       List<ItemStack> cargo, double cruiseSpeed) {
        start(level, new Berth(home.asLong(), bay), homePoint, homeYaw, destination, cargo, cruiseSpeed, true);
    }

    /**
     * Launching onto a berth that already has a run replaces that run, without dropping its cargo
     * or removing its drone.
     */
    private void start(ServerLevel level, Berth berth, double[] shipAt, double worldYaw, BlockPos site,
                       List<ItemStack> cargo, double cruiseSpeed, boolean skyport) {
        // The delivery points already claimed at this destination; the new run takes a free slot
        // that is neither taken nor blocked.
        List<double[]> taken = new ArrayList<>();
        for (DroneRun<ItemStack> other : runs.values()) {
            // Only runs that share this destination are considered, so each run's delivery point
            // is kept apart from the others there.
            if (other.destination() == site.asLong()) taken.add(other.deliveryPoint());
        }
        int slot = DroneRun.freeSlot(shipAt, DroneLedger.padPoint(site), taken,
                candidate -> DroneLedger.blocked(level, candidate));
        DroneRun<ItemStack> run = new DroneRun<>(berth.home(), shipAt, worldYaw, site.asLong(), DroneLedger.padPoint(site), slot, cargo,
                level.getGameTime(), cruiseSpeed);
        runs.put(berth, run);
        // The skyport flag is set or cleared on every launch, so a relaunch never keeps the drone
        // type of the berth's previous run.
        if (skyport) {
            skyports.add(berth);
        } else {
            skyports.remove(berth);
        }
        setDirty();
    }

    /// Gives every run out of [home] a new [homeYaw], keeping each run's home point.
    public void reorient(ServerLevel level, BlockPos home, double homeYaw) {
        // The key set is copied because the loop writes back into runs.
        for (Berth berth : List.copyOf(runs.keySet())) {
            if (berth.home() == home.asLong()) {
                DroneRun<ItemStack> run = runs.get(berth);
                reorient(level, berth, run.homePoint(), homeYaw);
            }
        }
    }

    /// Gives the run out of one bay a new home point and yaw, and updates its drone.
    public void reorient(ServerLevel level, BlockPos home, int bay, double[] homePoint, double homeYaw) {
        reorient(level, new Berth(home.asLong(), bay), homePoint, homeYaw);
    }

    private void reorient(ServerLevel level, Berth berth, double[] shipAt, double worldYaw) {
        DroneRun<ItemStack> run = runs.get(berth);
        if (run == null) return;
        // Everything except the home point and yaw is carried over, so the run keeps its phase and
        // its timing.
        DroneRun<ItemStack> turned = new DroneRun<>(run.home(), shipAt, worldYaw,
                run.destination(), run.destinationPoint(), run.slot(), run.cargo(),
                run.phase(), run.legStart(), run.cruiseSpeed());
        runs.put(berth, turned);
        setDirty();
        UUID id = drones.get(berth);
        // A drone that is not loaded is left as it is. It picks up the new run the next time it is
        // spawned.
        if (id != null && level.getEntity(id) instanceof LogisticsDroneEntity drone) {
            drone.follow(turned);
        }
    }

    /// Cancels the run out of one bay: its drone is discarded and its cargo drops at the home port.
    public void abandon(ServerLevel level, BlockPos home, int bay) {
        Berth berth = new Berth(home.asLong(), bay);
        DroneRun<ItemStack> run = runs.remove(berth);
        skyports.remove(berth);
        // The drone is removed even if there is no run, which clears an entity that has no run
        // behind it.
        removeDrone(level, berth);
        if (run != null) {
            for (ItemStack stack : run.cargo()) {
                // Each stack is copied before it is dropped, so the dropped items are new copies
                // of the run's cargo.
                Block.popResource(level, home, stack.copy());
            }
            setDirty();
        }
    }

    /// Whether any loaded block with a collision shape lies in the drone's space at [pos]:
    /// 0.9 blocks to each side and 3 blocks up.
    public static boolean blocked(ServerLevel level, double[] pos) {
        // The 0.9 radius spans up to two block columns on each axis. The height check covers y
        // through y + 3, inclusive.
        double r = 0.9;
        int x0 = Mth.floor(pos[0] - r), x1 = Mth.floor(pos[0] + r);
        int z0 = Mth.floor(pos[2] - r), z1 = Mth.floor(pos[2] + r);
        int y0 = Mth.floor(pos[1]), y1 = Mth.floor(pos[1] + 3.0);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y <= y1; y++) {
                    at.set(x, y, z);
                    // Unloaded blocks count as free, so a slot can be picked beside terrain that
                    // is not loaded.
                    if (level.isLoaded(at)
                            && !level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
                        return true;
                    }
                }
        return false;
    }

    /// A drone's resting point on a port's pad: the block's center, 0.1875 above its base.
    public static double[] padPoint(BlockPos port) {
        // 0.1875 is 3/16 of a block.
        return new double[]{port.getX() + 0.5, port.getY() + 0.1875, port.getZ() + 0.5};
    }

    /// Advances every run to [level]'s clock, docks the runs that are done once their home is
    /// loaded, and keeps each remaining run's drone at its position.
    public void tick(ServerLevel level) {
        // An empty ledger returns at once and never builds the World adapter.
        if (runs.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        // What a run may ask of the level: a port counts as loaded only while its block ticks.
        DroneRun.World<ItemStack> world = new DroneRun.World<>() {
            @Override public boolean isLoaded(long port) {
                BlockPos pos = BlockPos.of(port);
                // A loaded chunk that is not ticking still counts as unloaded, so the run waits
                // there instead of delivering into it.
                return level.isLoaded(pos) && level.shouldTickBlocksAt(pos);
            }

            @Override public boolean isPort(long port) {
                return level.getBlockEntity(BlockPos.of(port)) instanceof DroneHarbor;
            }

            // A port that is gone returns all the cargo, so the run keeps it.
            @Override public java.util.List<ItemStack> insert(long port, java.util.List<ItemStack> cargo) {
                return level.getBlockEntity(BlockPos.of(port)) instanceof DroneHarbor dock
                        ? dock.receive(cargo) : cargo;
            }
        };
        Iterator<Map.Entry<Berth, DroneRun<ItemStack>>> it = runs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Berth, DroneRun<ItemStack>> entry = it.next();
            Berth berth = entry.getKey();
            DroneRun<ItemStack> run = entry.getValue();
            // The landing sound plays at the home port when the run touches down.
            if (run.touchesDown(now) && world.isLoaded(run.home())) {
                DronePorts.touch(level, BlockPos.of(run.home()), OukaSounds.DRONE_LAND, 0.9f);
            }
            boolean changed = run.tick(now, world);
            if (changed) {
                setDirty();
            }
            // A finished run whose home is not loaded stays in the ledger and keeps flying without
            // a drone until its home loads.
            if (run.phase() == DroneRun.Phase.DONE && world.isLoaded(run.home())) {
                // Docks at the home port, or drops the cargo there if the port is gone.
                BlockPos home = BlockPos.of(run.home());
                if (level.getBlockEntity(home) instanceof DroneHarbor port) {
                    // The dock receives the cargo list as it is, without copies.
                    port.dock(berth.bay(), run.cargo());
                } else {
                    for (ItemStack stack : run.cargo()) {
                        Block.popResource(level, home, stack.copy());
                    }
                }
                removeDrone(level, berth);
                // Removal goes through the iterator because runs is being iterated.
                it.remove();
                skyports.remove(berth);
                setDirty();
                continue;
            }
            // Runs that were removed above never get here, so a drone is never spawned for a run
            // that has just docked.
            placeDrone(level, berth, run, now, changed);
        }
    }

    /// Moves, spawns or discards the one drone the run owns, tracked by UUID.
    private void placeDrone(ServerLevel level, Berth berth, DroneRun<ItemStack> run, long now, boolean changed) {
        double[] p = run.position(now);
        BlockPos at = BlockPos.containing(p[0], p[1], p[2]);
        UUID id = drones.get(berth);
        Entity existing = id == null ? null : level.getEntity(id);
        // This check uses the drone's position, not the ports, so a drone passing over non-ticking
        // chunks is discarded and then respawned later.
        if (!level.isLoaded(at) || !level.shouldTickBlocksAt(at)) {
            // Outside ticking chunks the run flies on without an entity.
            if (existing != null) {
                existing.discard();
            }
            drones.remove(berth);
            return;
        }
        if (existing instanceof LogisticsDroneEntity drone && drone.isAlive()) {
            // follow is called only when the run changed, but the position is set on every tick.
            if (changed) {
                drone.follow(run);
            }
            drone.setPos(p[0], p[1], p[2]);
            return;
        }
        LogisticsDroneEntity fresh = skyports.contains(berth)
                ? OukaEntities.SKYPORT_DRONE.create(level, EntitySpawnReason.TRIGGERED)
                : OukaEntities.LOGISTICS_DRONE.create(level, EntitySpawnReason.TRIGGERED);
        // If creation fails, nothing is tracked and the spawn is tried again on the next tick.
        if (fresh == null) return;
        fresh.follow(run);
        fresh.setPos(p[0], p[1], p[2]);
        // The UUID is recorded only if the entity was added. Otherwise the next tick tries again.
        if (level.addFreshEntity(fresh)) drones.put(berth, fresh.getUUID());
    }

    /// Discards the drone registered for a berth, if it is still in [level].
    private void removeDrone(ServerLevel level, Berth berth) {
        // The UUID is removed from the map even when the entity is not loaded, so a drone that is
        // unloaded at that moment stays in the world.
        UUID id = drones.remove(berth);
        Entity existing = id == null ? null : level.getEntity(id);
        if (existing != null) {
            existing.discard();
        }
    }

    /// One line per run: home position, bay if not 0, phase and number of cargo stacks.
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<Berth, DroneRun<ItemStack>> entry : runs.entrySet()) {
            DroneRun<ItemStack> run = entry.getValue();
            // Bay 0 is left out, so ordinary ports print only their position.
            String bay = entry.getKey().bay() == 0 ? "" : " bay " + entry.getKey().bay();
            out.add(BlockPos.of(run.home()).toShortString()
                    + bay + " "
                    + run.phase() + " " + run.cargo().size());
        }
        return out;
    }
}
