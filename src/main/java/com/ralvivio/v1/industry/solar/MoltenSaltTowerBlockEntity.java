package com.ralvivio.v1.industry.solar;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/// Molten-salt solar tower: the heliostats within reach that target this tower focus on its
/// receiver, the collected heat is banked in a salt tank, and a ramp-limited turbine draws it off
/// to the grid.
///
/// Each claimed mirror adds its heat when the sun is up, the mirror sees the sky and it faces the
/// sun, scaled by the cosine between the sun and the mirror-to-receiver direction and reduced by rain.
public class MoltenSaltTowerBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, PartMachineEntity, MirrorReceiver, ExtendedMenuProvider<BlockPos> {
    /// Steps the displayed heat level is quantised into.
    static final int STEPS = 32;

    /// NBT keys for the saved state and the values synced to the client's displays.
    private static final String TAG_STORED = "stored";
    private static final String TAG_TURBINE = "turbine";
    private static final String TAG_MIRRORS = "mirrors";
    private static final String TAG_SHOWN_OUTPUT = "shown_output";
    private static final String TAG_SHOWN_FILL = "shown_fill";
    private static final String TAG_SHOWN_HEAT = "shown_heat";
    private static final String TAG_SHOWN_MIRRORS = "shown_mirrors";

    /// Collected heat relative to what the claimed mirrors could collect at full tracking heat, capped at 1.
    public double heatFraction() {
        // Dividing by at least one mirror keeps an empty field from dividing by zero.
        double full = Math.max(1, mirrors.size()) * MoltenSaltTowerTuning.TRACKING_MIRROR_HEAT;
        // The full mark assumes every mirror is tracking, so plain mirrors alone top out below 1.
        // For example, 10 plain mirrors at full sun collect 40000 against 10 × 8000 = 80000, a
        // fraction of 0.5.
        return Math.min(1.0, collected / full);
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final MoltenSaltTower tower = new MoltenSaltTower();
    /// The heliostats this tower has claimed, nearest first, as of the last scan.
    private final List<BlockPos> mirrors = new ArrayList<>();
    // per claimed mirror: its heat at full sun, and the unit vector from the mirror toward the receiver
    private final double[] mirrorPerHeat = new double[MoltenSaltTowerTuning.MAX_MIRRORS];
    private final double[] towardX = new double[MoltenSaltTowerTuning.MAX_MIRRORS];
    private final double[] towardY = new double[MoltenSaltTowerTuning.MAX_MIRRORS];
    private final double[] towardZ = new double[MoltenSaltTowerTuning.MAX_MIRRORS];
    private final double[] receiver = new double[3];   // receiver centre, cached by the last scan
    private final double[] sun = new double[3];        // unit vector toward the sun this step

    private long output;          // turbine W, the network reads this
    private double collected;      // heat collected by the mirrors this step
    /// Client-side glow, eased toward the synced heat level.
    private float glow;
    private boolean scanned;
    /// When set, removing the tower drops no item.
    private boolean dropSuppressed;
    /// Last values sent to the client, so a block update goes out only when the HUD would read differently.
    private int sentOutput = -1;
    private int sentFill = -1;
    private int sentHeat = -1;
    private int sentMirrors = -1;

    /// Values synced from the server for the client's displays.
    private int shownOutput;
    private int shownFill;
    private int shownHeat;
    private int shownMirrors;
    /// Glow on the previous client tick, for interpolation.
    private float glowBefore;

    public MoltenSaltTowerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.MOLTEN_SALT_TOWER, pos, state);
    }

    public MoltenSaltTower tower() {
        return tower;
    }

    /// The receiver's centre in world coordinates, placed from model space above the base.
    @Override
    public double[] receiverCentre() {
        Direction facing = getBlockState().getValue(MoltenSaltTowerBlock.FACING);
        return ModelSpace.toWorld(worldPosition, facing, 0.0, MoltenSaltGeometry.RECEIVER_Y, 0.0);
    }

    /// A copy of the claimed mirror positions.
    public List<BlockPos> mirrors() {
        return List.copyOf(mirrors);
    }

    /// The synced count on the client, the live count on the server.
    public int mirrorCount() {
        return (level != null && level.isClientSide()) ? shownMirrors : mirrors.size();
    }

    /// Turbine output in W this step.
    public long output() {
        return output;
    }

    /// Heat collected by the mirrors in the last step.
    public double collected() {
        return collected;
    }

    /// what the gauge reads
    public int fillPermille() {
        // The fill is in thousandths of TANK. For example, 1.4E9 stored of 2.8E9 reads 500.
        return (int) Math.round(tower.stored() / MoltenSaltTowerTuning.TANK * 1000.0);
    }

    /// `0` idle, `1` the mirrors collect but the turbine gives nothing, `2` generating by day, `3` generating by night.
    public int stateCode() {
        if (level == null)
            return MoltenSaltMenu.STATE_IDLE;
        else if (output > 0)
            return isDay(level) ? MoltenSaltMenu.STATE_GENERATING : MoltenSaltMenu.STATE_NIGHT;
        else
            return collected > 0
                ? MoltenSaltMenu.STATE_HEATING
                : MoltenSaltMenu.STATE_IDLE;
    }

    /// Whether the sun is above the horizon, read from the clock.
    public static boolean isDay(Level level) {
        return SolarTower.sun(SolarTower.sunAngle(level.getOverworldClockTime()))[1] > 0;
    }

    /// The glow interpolated between the last two client ticks.
    public float glow(float partialTick) {
        return glowBefore + (glow - glowBefore) * partialTick;
    }

    public float shownLoad() {
        return shownOutput / 1000F;
    }

    public float shownFill() {
        return shownFill / 1000F;
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long produce() {
        return output;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MoltenSaltTowerBlockEntity be) {
        if (level instanceof ServerLevel server) {
            GridService.offer(server, be);
            // Scan on the first tick, then every SCAN_EVERY ticks, staggered by position.
            if (!be.scanned || Math.floorMod(server.getGameTime() + pos.asLong(), MoltenSaltTowerTuning.SCAN_EVERY) == 0) {
                be.scan(server);
                be.scanned = true;
            }
            be.sunNow(server);
            double rain = server.getRainLevel(1F);

            double collected = 0;
            if (be.sun[1] > 0) {
                int n = be.mirrors.size();
                for (int i = 0; i < n; i++) {
                    BlockPos m = be.mirrors.get(i);
                    // A mirror counts only while it is loaded, still targets this tower and sees the sky.
                    if (server.isLoaded(m) && server.getBlockEntity(m) instanceof HeliostatBlockEntity h
                        && (pos.equals(h.towerOrNull()) && server.canSeeSky(m.above(2)))) {
                        // Scaled by the cosine between the sun and the direction toward the receiver, reduced by rain.
                        double dot = be.sun[0] * be.towardX[i] + be.sun[1] * be.towardY[i] + be.sun[2] * be.towardZ[i];
                        // Rain is clamped to 0..1, so heavy rain zeroes the gain and never turns
                        // it negative.
                        collected += be.mirrorPerHeat[i] * MoltenSaltTower.cosine(dot) * (1 - Math.clamp(rain, 0, 1));
                    }
                }
            }
            be.collected = collected;
            be.output = be.tower.step(collected, be.request(server));
            be.setChanged();

            // Sync on what the display shows: load to the permille, fill in steps of 16 permille,
            // heat to its lit steps, and the mirror count.
            int out = (int) Math.round(be.output * 1000.0 / MoltenSaltTowerTuning.RATED);
            int fill = be.fillPermille();
            int heat = (int) Math.round(be.heatFraction() * STEPS);
            int count = be.mirrors.size();
            // The sent values start at -1 and out is never below 0, so the first tick always
            // sends. Fill changes under 16 permille do not resend by themselves.
            if (out != be.sentOutput || fill / 16 != be.sentFill / 16 || heat != be.sentHeat || count != be.sentMirrors) {
                be.sentOutput = out;
                be.sentFill = fill;
                be.sentHeat = heat;
                be.sentMirrors = count;
                // UPDATE_CLIENTS sends the change to clients, which then read getUpdateTag.
                server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
            }
        }
    }

    /// The sun's direction for the current time of day.
    private void sunNow(ServerLevel server) {
        double a = Math.toRadians(SolarTower.sunAngle(server.getOverworldClockTime()));
        sun[0] = Math.cos(a);
        sun[1] = Math.sin(a);
        sun[2] = 0;
    }

    /// The output the turbine should aim for: the network's demand plus the room left in its
    /// storage, less what the other producers supply, capped at the rated output. While power is
    /// being wasted, the request is cut back by the waste.
    long request(ServerLevel server) {
        var report = GridService.reportAt(server, worldPosition);
        if (report == null)
            return 0;

        // The tower's own last output is taken out of produced, so it does not count itself as
        // another producer.
        long others = Math.max(0, report.produced() - output);
        // The storage room is capped at RATED, so a large empty bank cannot ask for more than the
        // turbine gives.
        long room = Math.max(0, Math.min(report.capacity() - report.stored(), MoltenSaltTowerTuning.RATED));
        // Before the final clamp this can go negative when other producers cover the demand.
        long want = report.demanded() + room - others;
        if (report.wasted() > 0)
            want = Math.min(want, output - report.wasted());
        return Math.clamp(want, 0, MoltenSaltTowerTuning.RATED);
    }

    /// Claims the heliostats within reach in loaded chunks, nearest first, up to the mirror cap, and
    /// releases the previously claimed ones it no longer holds.
    void scan(ServerLevel server) {
        int r = MoltenSaltTowerTuning.MIRROR_RADIUS;
        BlockPos pos = worldPosition;
        List<HeliostatBlockEntity> found = new ArrayList<>();
        // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives, so
        // the loop covers every chunk the radius touches.
        for (int cx = (pos.getX() - r) >> 4; cx <= (pos.getX() + r) >> 4; cx++) {
            for (int cz = (pos.getZ() - r) >> 4; cz <= (pos.getZ() + r) >> 4; cz++) {
                // Chunks not already loaded are skipped, so a scan never loads or generates
                // terrain.
                if (!server.hasChunk(cx, cz))
                    continue;
                LevelChunk chunk = server.getChunk(cx, cz);
                for (BlockEntity be : chunk.getBlockEntities().values())
                    if (be instanceof HeliostatBlockEntity h && inReach(pos, h.getBlockPos()) && mayClaim(server, h))
                        found.add(h);
            }
        }
        // Ties in distance break on position, so the same field yields the same order and the list
        // compares equal between scans.
        found.sort(Comparator.comparingDouble((HeliostatBlockEntity mirror) -> mirror.getBlockPos().distSqr(pos))
            .thenComparing(mirror -> mirror.getBlockPos()));
        List<BlockPos> claimed = new ArrayList<>();
        for (HeliostatBlockEntity h : found) {
            if (claimed.size() >= MoltenSaltTowerTuning.MAX_MIRRORS)
                break;
            h.setTower(pos);
            // An immutable copy is kept, since the list outlives this scan.
            claimed.add(h.getBlockPos().immutable());
        }
        // Dropped mirrors are released only if they still name this tower, so a mirror another
        // tower took over keeps its new owner.
        for (BlockPos old : mirrors)
            if (!claimed.contains(old) && server.isLoaded(old)
                && server.getBlockEntity(old) instanceof HeliostatBlockEntity h
                && h.tower().map(pos::equals).orElse(false))
                h.setTower(null);
        // The list is saved and resynced only when the claim set actually changed.
        if (!claimed.equals(mirrors)) {
            mirrors.clear();
            mirrors.addAll(claimed);
            setChanged();
            server.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        // The cache is rebuilt on every scan, even when the list is unchanged, because a mirror's
        // kind or the tower's facing may have changed.
        refreshCache(server);
    }

    /// Caches the receiver centre and, per claimed mirror, its heat and its direction toward the receiver.
    void refreshCache(ServerLevel server) {
        double[] rc = receiverCentre();
        receiver[0] = rc[0];
        receiver[1] = rc[1];
        receiver[2] = rc[2];
        for (int i = 0; i < mirrors.size(); i++) {
            BlockPos m = mirrors.get(i);
            boolean tracking = server.getBlockEntity(m) instanceof TrackingHeliostatBlockEntity;
            // Tracking heliostats count double the heat of plain ones. Both values come from
            // MoltenSaltTowerTuning.
            mirrorPerHeat[i] = tracking ? MoltenSaltTowerTuning.TRACKING_MIRROR_HEAT : MoltenSaltTowerTuning.PLAIN_MIRROR_HEAT;
            double[] c = server.getBlockEntity(m) instanceof HeliostatBlockEntity h ? h.mirrorCentre() : rc;
            double tx = rc[0] - c[0];
            double ty = rc[1] - c[1];
            double tz = rc[2] - c[2];
            // Dividing by the length makes the direction a unit vector, so its dot product with
            // the unit sun vector is a cosine.
            double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
            towardX[i] = tx / len;
            towardY[i] = ty / len;
            towardZ[i] = tz / len;
        }
    }

    /// Whether a mirror lies within the tower's horizontal radius and height band.
    static boolean inReach(BlockPos tower, BlockPos mirror) {
        int dx = mirror.getX() - tower.getX();
        int dy = mirror.getY() - tower.getY();
        int dz = mirror.getZ() - tower.getZ();
        int r = MoltenSaltTowerTuning.MIRROR_RADIUS;
        // Reach is a vertical cylinder. With r = 32, the horizontal check is dx² + dz² ≤ 1024 and
        // the height band is |dy| ≤ 32.
        return dx * dx + dz * dz <= r * r && Math.abs(dy) <= r;
    }

    /// Who may claim a mirror that names another tower: the nearer tower wins it. Ties go to the
    /// current holder, so two towers standing the same distance off do not pass the mirror back and
    /// forth every scan. An owner that is not loaded or no longer a receiver loses its claim.
    private boolean mayClaim(ServerLevel server, HeliostatBlockEntity mirror) {
        var owner = mirror.tower().orElse(null);
        // An unowned mirror, or one already held by this tower, can always be claimed.
        if (owner == null || owner.equals(worldPosition))
            return true;
        boolean ownerThere =
            server.isLoaded(owner) && server.getBlockEntity(owner) instanceof MirrorReceiver;
        return !ownerThere
            || owner.distSqr(mirror.getBlockPos()) > worldPosition.distSqr(mirror.getBlockPos());
    }

    /// Eases the glow toward the synced heat level.
    public static void clientTick(Level level, BlockPos pos, BlockState state, MoltenSaltTowerBlockEntity be) {
        be.glowBefore = be.glow;
        float target = be.shownHeat / (float) STEPS;
        // Each tick closes 15% of the remaining gap, so the glow settles smoothly instead of
        // jumping at each sync.
        be.glow +=(target- be.glow)* 0.15f;
    }

    @Override
    public void suppressDrop() {
        dropSuppressed = true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            // Release every loaded mirror that still targets this tower.
            for (BlockPos m : mirrors)
                if (server.isLoaded(m) && server.getBlockEntity(m) instanceof HeliostatBlockEntity h && pos.equals(h.towerOrNull()))
                    h.setTower(null);
            // Drop the tower as an item carrying its stored heat, unless the drop was suppressed.
            if (!dropSuppressed) {
                ItemStack stack = new ItemStack(getBlockState().getBlock().asItem());
                // Stored heat is rounded to whole units. A tank holding under 0.5 drops a plain
                // item with no heat component.
                long heat = Math.round(tower.stored());
                if (heat > 0)
                    stack.set(OukaDataComponents.MOLTEN_SALT_HEAT, heat);
                Block.popResource(server, pos, stack);
            }
        }
    }

    /// Sets the tank's stored heat and stops the turbine.
    public void absorbHeat(long joules) {
        // Negative joules are treated as empty. restore also clamps to TANK and sets the turbine
        // to 0, so the turbine ramps up again from rest.
        tower.restore(Math.max(0, joules), 0);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putDouble(TAG_STORED, tower.stored());
        out.putLong(TAG_TURBINE, tower.turbine());
        out.store(TAG_MIRRORS, BlockPos.CODEC.listOf(), mirrors);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        tower.restore(in.getDoubleOr(TAG_STORED, 0.0), in.getLongOr(TAG_TURBINE, 0));
        mirrors.clear();
        mirrors.addAll(in.read(TAG_MIRRORS, BlockPos.CODEC.listOf()).orElse(List.of()));
        // Missing shown keys keep the current values, so a plain save that never writes them does
        // not reset the display.
        shownOutput = in.getIntOr(TAG_SHOWN_OUTPUT, shownOutput);
        shownFill = in.getIntOr(TAG_SHOWN_FILL, shownFill);
        shownHeat = in.getIntOr(TAG_SHOWN_HEAT, shownHeat);
        shownMirrors = in.getIntOr(TAG_SHOWN_MIRRORS, shownMirrors);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.store(TAG_MIRRORS, BlockPos.CODEC.listOf(), mirrors);
        // These use the same formulas as the sync check in serverTick, so what the client shows
        // matches what triggered the send.
        out.putInt(TAG_SHOWN_OUTPUT, (int) Math.round(output * 1000.0 / MoltenSaltTowerTuning.RATED));
        out.putInt(TAG_SHOWN_FILL, fillPermille());
        out.putInt(TAG_SHOWN_HEAT, (int) Math.round(heatFraction() * STEPS));
        out.putInt(TAG_SHOWN_MIRRORS, mirrors.size());
        return out.buildResult();
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.ouka.molten_salt_solar_tower");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return MoltenSaltMenu.server(MoltenSaltMenus.MOLTEN_SALT, containerId, this);
    }

    /// The status line: claimed and maximum mirrors, collected heat, tank fill in percent, and turbine output.
    public Component status() {
        return Component.translatable("ouka.molten_salt.status",
            mirrors.size(),
            MoltenSaltTowerTuning.MAX_MIRRORS,
            EnergyFormat.watts(Math.round(collected)),
            fillPermille() / 10,
            EnergyFormat.watts(output));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
