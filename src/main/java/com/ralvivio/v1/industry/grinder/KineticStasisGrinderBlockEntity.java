/*
 * Runs the grinder on the server each tick: it offers itself to the energy grid, pushes buffered
 * items into the storage behind it, holds and grinds hostile mobs inside its field, sweeps loose
 * items and experience orbs into the block, and fills a capsule from banked experience, in that
 * order. The held map counts powered steps per mob UUID across ticks. State and held count change
 * through setters that raise a dirty flag, so serverTick sends at most one block update per tick.
 * The client reads them from the update tag to choose the animation. Saved data keeps the buffer,
 * capsule, experience, kills, energy and overclock.
 */
package com.ralvivio.v1.industry.grinder;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaDamageTypes;
import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.common.OukaFakePlayers;
import com.ralvivio.v1.industry.common.SoundGap;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.transfer.ItemMover;
import com.ralvivio.v1.industry.transfer.StorageFace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Kinetic Stasis Grinder's brain. Living, targetable mobs inside the field
 * are frozen where they stand ({@link OukaEffects#FROZEN}, refreshed with a
 * short life so losing the field lets them go) and, after
 * {@link #STASIS_STEPS} powered steps held, ground as the grinder's own fake
 * player. Items caught in the field are vacuumed into the buffer; overflow
 * stays as world items. Experience orbs in the field are banked in the block
 * and filled into an aura capsule.
 *
 * <p>The buffer is pushed into the storage behind the block, at most
 * {@link #PUSH_PER_TICK} items per tick. The animation follows the server
 * state ({@link #IDLE} or {@link #HOLDING}).
 */
public class KineticStasisGrinderBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder,
                ExtendedMenuProvider<BlockPos> {

    /**
     * Base energy drawn per working step; the core's actual draw is this scaled by the overclock
     * in overclockChanged and loadAdditional.
     */
    public static final long DRAW = 5_000L;
    public static final int BUFFER_SLOTS = 27;
    public static final long PUSH_PER_TICK = 64L;
    /** Powered steps a mob is held before it is ground. */
    public static final int STASIS_STEPS = 20;
    /** Duration of each freeze application. */
    public static final int HOLD_EFFECT_TICKS = 5;
    /**
     * Remaining effect duration at or below which hold reapplies the freeze: a 5-tick freeze is
     * renewed once it has counted down to 2, so if power is lost it runs out within a few ticks.
     */
    public static final int HOLD_REFRESH_AT = 2;
    /** Most mobs the field handles at once. */
    public static final int MAX_HELD = 32;
    /** Ticks between SFX from a burst of grinds. */
    public static final int PROCESS_GAP = 10;
    /** Cap on banked experience. */
    public static final long MAX_STORED_XP = 1_000_000L;

    /**
     * Both loops are chosen by projectorAnimation from the synced state.
     */
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.kinetic_stasis_grinder.idle");
    public static final RawAnimation HOLDING = RawAnimation.begin().thenLoop("animation.kinetic_stasis_grinder.holding");

    /**
     * TAG_STATE and TAG_HELD are written only to the client update tag, never by saveAdditional,
     * so a grinder loaded from disk starts UNPOWERED with no held count until its first tick.
     */
    private static final String TAG_BUFFER = "buffer";
    private static final String TAG_CAPSULE = "capsule";
    private static final String TAG_XP = "stored_xp";
    private static final String TAG_KILLS = "kills";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_STATE = "state";
    private static final String TAG_HELD = "held";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();

    /**
     * Forwards every slot change to the block entity so the buffer's contents are marked for
     * saving.
     */
    private final SimpleContainer buffer = new SimpleContainer(BUFFER_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            KineticStasisGrinderBlockEntity.this.setChanged();
        }
    };

    /** Holds one aura capsule that banked experience is filled into. */
    private final SimpleContainer capsule = new SimpleContainer(1) {
        @Override
        public int getMaxStackSize() {
            return 1; // a single container of experience
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return isCapsule(stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            KineticStasisGrinderBlockEntity.this.setChanged();
        }
    };

    /**
     * Extract-only view of the buffer: automation and pushOutput can pull items out, but nothing
     * can be inserted through it.
     */
    private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> bufferPort =
            FilteringStorage.extractOnlyOf(ContainerStorage.of(buffer, null));

    /**
     * Pullable only once the capsule holds at least 1395 experience, so
     * automation takes full capsules and leaves filling ones in place.
     */
    private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> capsulePort =
            new FilteringStorage<>(ContainerStorage.of(capsule, null)) {
                @Override
                protected boolean canInsert(ItemVariant resource) {
                    return resource.isOf(OukaItems.AURA_CAPSULE);
                }

                @Override
                protected boolean canExtract(ItemVariant resource) {
                    // A capsule is released only once its stored experience reaches
                    // AuraCapsule.CAPACITY.
                    return resource.isOf(OukaItems.AURA_CAPSULE)
                            && AuraCapsuleItem.stored(resource.toStack()) >= AuraCapsule.CAPACITY;
                }
            };

    /**
     * Both ports exposed as one storage through ports().
     */
    private final net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> ports =
            new CombinedStorage<>(List.of(bufferPort, capsulePort));

    /**
     * Kept across ticks and handed to each ItemMover.move call in pushOutput.
     */
    private final ItemMover.Memory memory = new ItemMover.Memory();
    /**
     * Cached lookup of the storage behind the block; rebuilt when the position behind or the
     * facing changes.
     */
    private @Nullable StorageFace<ItemVariant> backFace;

    /** Powered steps each mob in the field has been held, by UUID. */
    private final Map<UUID, Integer> held = new HashMap<>();

    private long storedXp;
    private long kills;
    private int heldCount;
    /**
     * Long.MIN_VALUE is the "never played" time passed to SoundGap.due before the first grind.
     */
    private long lastProcess = Long.MIN_VALUE;
    private GrinderState state = GrinderState.UNPOWERED;
    /**
     * Raised by setState and setHeldCount; cleared by serverTick when it sends the block update.
     */
    private boolean dirty;

    public KineticStasisGrinderBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.KINETIC_STASIS_GRINDER, pos, state);
    }

    /** Whether the stack is an aura capsule. */
    public static boolean isCapsule(ItemStack stack) {
        return stack.is(OukaItems.AURA_CAPSULE);
    }

    // --- Wiring -------------------------------------------------------------------------

    public Direction facing() {
        return getBlockState().getValue(KineticStasisGrinderBlock.FACING);
    }

    public AABB field() {
        return GrinderField.box(worldPosition, facing());
    }

    public GrinderState state() {
        return state;
    }

    public int heldCount() {
        return heldCount;
    }

    public SimpleContainer buffer() {
        return buffer;
    }

    public SimpleContainer capsuleSlot() {
        return capsule;
    }

    public net.fabricmc.fabric.api.transfer.v1.storage.Storage<ItemVariant> ports() {
        return ports;
    }

    public long storedXp() {
        return storedXp;
    }

    public long kills() {
        return kills;
    }

    public long stored() {
        return core.stored();
    }

    public long capacity() {
        return core.capacity();
    }

    public boolean powered() {
        // True when enough energy is stored for one step at the current draw; used to tell READY
        // from UNPOWERED when the field is empty.
        return core.stored() >= core.drawPerTick();
    }

    private void sync() {
        // Client-side and removed block entities send nothing.
        if (level instanceof ServerLevel server && !isRemoved()) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- GridParticipant ----------------------------------------------------------------

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long demand() {
        return core.demand();
    }

    @Override
    public void receive(long joules) {
        core.receive(joules);
    }

    // --- The loop -----------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, KineticStasisGrinderBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // Energy is offered before working so power received this tick can count toward this
        // tick's steps.
        GridService.offer(server, be);
        // Pushing first frees buffer slots before work checks hasRoom.
        be.pushOutput(server);

        AABB field = be.field();
        be.work(server, field);
        // Vacuuming after work lets drops from this tick's grinds be collected in the same tick.
        be.vacuum(server, field);
        be.fillCapsule();

        if (be.dirty) {
            be.dirty = false;
            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * What the field may hold: a living hostile that is not a boss, has no
     * custom name and is not invulnerable.
     */
    public static boolean isTarget(Mob mob) {
        // Bosses, named mobs and invulnerable mobs are never frozen or ground.
        return mob.isAlive()
                && mob instanceof Enemy
                && !Targets.isBoss(mob)
                && !mob.hasCustomName()
                && !mob.isInvulnerable();
    }

    /** The mobs inside the field, bounded & deterministic ({@link #MAX_HELD} by id). */
    static List<Mob> targets(ServerLevel level, AABB field) {
        // The box query also returns mobs whose bounding box merely touches the box, so
        // GrinderField.contains re-checks the mob's position against the field.
        List<Mob> found = new ArrayList<>(level.getEntitiesOfClass(Mob.class, field,
                mob -> GrinderField.contains(field, mob.position()) && isTarget(mob)));
        // Sorting by entity id makes the 32-mob cut stable: with 40 targets, the 32 lowest ids are
        // held and the other 8 are ignored until a slot frees.
        found.sort(Comparator.comparingInt(Entity::getId));
        return found.size() > MAX_HELD ? found.subList(0, MAX_HELD) : found;
    }

    /**
     * One tick of the hold/grind cycle, bounded by overclock steps: each step
     * presses every held mob one step deeper, and a mob reaching
     * {@link #STASIS_STEPS} is ground immediately.
     */
    private void work(ServerLevel level, AABB field) {
        List<Mob> targets = targets(level, field);
        Set<UUID> present = new HashSet<>();
        for (Mob mob : targets) {
            present.add(mob.getUUID());
        }
        // Forgets the step count of every mob that left the field, died or fell outside the first
        // MAX_HELD, so one that returns starts again from zero.
        held.keySet().retainAll(present);

        if (!hasRoom()) {
            // A full buffer cannot take drops: the grinder idles until it is emptied.
            core.idle();
            setHeldCount(0);
            setState(GrinderState.FULL);
            return;
        }
        if (targets.isEmpty()) {
            core.idle();
            setHeldCount(0);
            setState(powered() ? GrinderState.READY : GrinderState.UNPOWERED);
            return;
        }

        boolean worked = false;
        // Each overclock step runs only while core.work() succeeds, so a core that cannot pay for
        // a step stops the loop early.
        for (int n = overclock.steps(); n > 0 && core.work(); n--) {
            worked = true;
            for (Mob mob : targets) {
                if (!mob.isAlive()) {
                    continue;
                }
                // merge starts an absent mob at 1 and adds 1 after that; with two steps per tick,
                // a mob at 18 reaches 19 and then 20 and is ground in that same tick.
                if (held.merge(mob.getUUID(), 1, Integer::sum) >= STASIS_STEPS) {
                    process(level, mob);
                }
            }
        }
        // Targets were present but no step could be paid for, so nothing is frozen this tick and
        // the mobs go free once their freeze runs out.
        if (!worked) {
            setHeldCount(0);
            setState(GrinderState.UNPOWERED);
            return;
        }

        // Only survivors are frozen and counted; mobs ground this tick are excluded.
        int alive = 0;
        for (Mob mob : targets) {
            if (mob.isAlive()) {
                hold(mob);
                alive++;
            }
        }
        setHeldCount(alive);
        setState(GrinderState.HOLDING);
    }

    /**
     * Freeze one mob for the next {@link #HOLD_EFFECT_TICKS}. The effect is only
     * reapplied once it has run down to {@link #HOLD_REFRESH_AT}, so it is not
     * re-added every tick.
     */
    static void hold(Mob mob) {
        MobEffectInstance frozen = mob.getEffect(OukaEffects.FROZEN);
        if (frozen == null || frozen.getDuration() <= HOLD_REFRESH_AT) {
            // Applied as ambient with no particles and no icon.
            mob.addEffect(new MobEffectInstance(OukaEffects.FROZEN, HOLD_EFFECT_TICKS, 0, true, false, false));
        }
        // Horizontal and upward motion are cancelled; a falling mob keeps falling.
        mob.setDeltaMovement(0d, Math.min(0d, mob.getDeltaMovement().y), 0d);
        mob.getNavigation().stop();
    }

    /**
     * Grind one mob as the grinder's own fake player and count the kill if it
     * died.
     */
    private void process(ServerLevel level, Mob mob) {
        // The damage is attributed to the grinder's fake player, and the result is whether the mob
        // is dead or dying afterwards.
        boolean dead = OukaFakePlayers.use(level, OukaFakePlayers.Role.GRINDER, worldPosition,
                ItemStack.EMPTY, fake -> {
                    mob.hurtServer(level, OukaDamageTypes.stasis(level, fake), Float.MAX_VALUE);
                    return mob.isDeadOrDying();
                });
        // The counter is cleared either way; a mob that survives the blow restarts its count on
        // its next step.
        held.remove(mob.getUUID());
        if (!dead) {
            return;
        }
        kills++;
        setChanged();
        long now = level.getGameTime();
        // Several grinds close together play one sound per PROCESS_GAP ticks, with a pitch between
        // 0.9 and 1.1.
        if (SoundGap.due(lastProcess, now, PROCESS_GAP)) {
            lastProcess = now;
            level.playSound(null, worldPosition, OukaSounds.STASIS_GRINDER_PROCESS,
                    SoundSource.BLOCKS, 0.7f, 0.9f + 0.2f * level.getRandom().nextFloat());
        }
    }

    /**
     * Room means at least one fully empty slot: 27 partly filled stacks count as full, even if
     * some of them could still grow.
     */
    boolean hasRoom() {
        for (int i = 0; i < BUFFER_SLOTS; i++) {
            if (buffer.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Sweep drops and orbs into the block, overflowing as world entities. */
    private void vacuum(ServerLevel level, AABB field) {
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, field,
                e -> e.isAlive() && GrinderField.contains(field, e.position()))) {
            ItemStack stack = item.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            // addItem works on a copy and returns what did not fit; a stack of 64 with room for 40
            // leaves 24 on the ground entity.
            ItemStack left = buffer.addItem(stack.copy());
            if (left.getCount() == stack.getCount()) {
                continue; // nothing fit: the drop keeps falling free
            }
            if (left.isEmpty()) {
                item.discard();
            } else {
                item.setItem(left);
            }
        }
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, field,
                e -> e.isAlive() && GrinderField.contains(field, e.position()))) {
            long points = orbPoints(orb);
            // An orb that would push the bank past MAX_STORED_XP is skipped whole, not split: with
            // 999,990 banked, an orb worth 20 stays in the world.
            if (points <= 0 || storedXp + points > MAX_STORED_XP) {
                continue; // cap reached: the orb keeps floating free
            }
            storedXp += points;
            orb.discard();
            setChanged();
        }
    }

    /**
     * The experience an orb carries: its per-orb value times the count it
     * represents, the count read from the orb's saved data.
     */
    public static long orbPoints(ExperienceOrb orb) {
        var output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
        orb.saveWithoutId(output);
        var tag = output.buildResult();
        // The Count field is read from the orb's saved data, defaulting to 1 and never below 1,
        // and negative values are clamped to 0: an orb of value 7 with Count 3 yields 21.
        return (long) Math.max(0, orb.getValue()) * Math.max(1, tag.getIntOr("Count", 1));
    }

    /** Move stored experience into the capsule in the capsule slot. */
    private void fillCapsule() {
        ItemStack held = capsule.getItem(0);
        if (storedXp <= 0 || !isCapsule(held)) {
            return;
        }
        int in = AuraCapsuleItem.stored(held);
        // AuraCapsule.fill decides how much of the bank moves into a capsule already holding in
        // points.
        int moved = AuraCapsule.fill(storedXp, in);
        if (moved <= 0) {
            return;
        }
        held.set(OukaDataComponents.STORED_XP, in + moved);
        storedXp -= moved;
        // Routes through the capsule container's setChanged so the block entity is also marked
        // changed.
        capsule.setChanged();
    }

    private void pushOutput(ServerLevel level) {
        if (buffer.isEmpty()) {
            return;
        }
        Direction facing = facing();
        // The output goes to the block opposite the facing, entered from the facing side.
        BlockPos behind = worldPosition.relative(facing.getOpposite());
        if (backFace == null || !backFace.is(behind, facing)) {
            backFace = ItemMover.face(behind, facing);
        }
        var into = backFace.find(level, false);
        if (into == null || !into.supportsInsertion()) {
            return;
        }
        // The transaction commits only if something moved; otherwise it closes uncommitted and
        // rolls back.
        try (Transaction transaction = Transaction.openOuter()) {
            // Every variant is accepted, and at most PUSH_PER_TICK items move per tick.
            if (ItemMover.move(bufferPort, into, variant -> true, PUSH_PER_TICK, transaction, memory) > 0) {
                transaction.commit();
            }
        }
    }

    private void setState(GrinderState next) {
        if (next != state) {
            state = next;
            dirty = true;
        }
    }

    private void setHeldCount(int next) {
        if (next != heldCount) {
            heldCount = next;
            dirty = true;
        }
    }

    // --- Overclock ----------------------------------------------------------------------

    @Override
    public Overclock overclock() {
        return overclock;
    }

    @Override
    public long baseDraw() {
        return DRAW;
    }

    @Override
    public void overclockChanged() {
        // Recomputes the per-step draw for the new overclock, then saves and pushes the change to
        // clients.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        sync();
    }

    // --- GUI ----------------------------------------------------------------------------

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.kinetic_stasis_grinder");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return GrinderMenu.server(containerId, inventory, this);
    }

    // --- Status -------------------------------------------------------------------------

    public Component status() {
        // Arguments are state, held count, kills, banked experience, the levels that experience
        // represents and formatted stored energy.
        return Component.translatable("ouka.kinetic_stasis_grinder.status",
                Component.translatable(state.key()), heldCount, kills,
                storedXp, AuraCapsule.levelsFrom(storedXp), EnergyFormat.joules(core.stored()));
    }

    // --- Persistence & break safety -----------------------------------------------------

    /** A broken grinder drops its contents and its banked experience. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        drops.addAll(buffer.removeAllItems());
        drops.addAll(capsule.removeAllItems());
        for (ItemStack stack : drops) {
            if (!stack.isEmpty()) {
                Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
        if (storedXp > 0) {
            // Banked experience is awarded as orbs at the block's centre, clamped to the int range
            // that ExperienceOrb.award accepts.
            ExperienceOrb.award(server, Vec3.atCenterOf(pos), (int) Math.min(storedXp, Integer.MAX_VALUE));
            storedXp = 0;
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Kills and banked experience are dropped from the output passed in here.
        output.discard(TAG_KILLS);
        output.discard(TAG_XP);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The buffer is stored as one list of 27 entries, empty slots included.
        output.store(TAG_BUFFER, ItemStack.OPTIONAL_CODEC.listOf(), new ArrayList<>(buffer.getItems()));
        output.store(TAG_CAPSULE, ItemStack.OPTIONAL_CODEC, capsule.getItem(0));
        output.putLong(TAG_XP, storedXp);
        output.putLong(TAG_KILLS, kills);
        output.putLong(TAG_ENERGY, core.stored());
        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.read(TAG_BUFFER, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> {
            for (int i = 0; i < BUFFER_SLOTS; i++) {
                // Slots beyond the saved list are cleared, so a shorter list leaves no stale
                // items.
                buffer.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
            }
        });
        input.read(TAG_CAPSULE, ItemStack.OPTIONAL_CODEC).ifPresent(stack -> capsule.setItem(0, stack));
        // Banked experience and kills are clamped to their valid ranges so bad saved values cannot
        // go negative or past the cap.
        storedXp = Math.clamp(input.getLongOr(TAG_XP, 0L), 0L, MAX_STORED_XP);
        kills = Math.max(0L, input.getLongOr(TAG_KILLS, 0L));
        overclock.load(input);
        // The draw is restored from the loaded overclock before the stored energy is set.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        state = GrinderState.byId(input.getIntOr(TAG_STATE, GrinderState.UNPOWERED.ordinal()));
        heldCount = Math.max(0, input.getIntOr(TAG_HELD, 0));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries only what the client shows: overclock data, state by ordinal and held count,
        // read back through loadAdditional.
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        overclock.saveBoost(output);
        output.putInt(TAG_STATE, state.ordinal());
        output.putInt(TAG_HELD, heldCount);
        overclock.save(output);
        return output.buildResult();
    }

    // --- Animation ----------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller re-evaluates the synced state each frame and blends between loops over 4
        // ticks.
        controllers.add(new AnimationController<>("projector", 4,
                test -> test.setAndContinue(projectorAnimation(state))));
    }

    /** The holding loop while mobs are held, otherwise the idle loop. */
    public static RawAnimation projectorAnimation(GrinderState state) {
        return state == GrinderState.HOLDING ? HOLDING : IDLE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
