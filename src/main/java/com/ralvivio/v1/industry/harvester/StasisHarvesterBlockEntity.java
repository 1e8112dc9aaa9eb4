/*
 * Runs a powered mob harvester. On each server tick, serverTick offers the machine to the grid,
 * pushes buffered items out the back, and then works the field. Working means holding and
 * eventually killing targets, vacuuming drops and orbs, and pouring stored XP into the capsule.
 * Progress lives in the held map, keyed by UUID and counted in powered steps. Energy comes from
 * MachineCore, whose draw and step count follow the overclock. State and held-count changes set a
 * dirty flag, and serverTick flushes it as a single block update per tick. The update tag carries
 * only display state, which clients use for the status text and the GeckoLib animation.
 */
package com.ralvivio.v1.industry.harvester;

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
import com.ralvivio.v1.industry.grinder.AuraCapsule;
import com.ralvivio.v1.industry.grinder.AuraCapsuleItem;
import com.ralvivio.v1.industry.grinder.GrinderState;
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
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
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
import net.minecraft.world.entity.boss.wither.WitherBoss;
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
 * The Stasis Harvester: holds hostile mobs inside a field in front of the machine and kills them after a
 * few powered steps.
 *
 * <p>Loose items in the field land in a 54-slot buffer that pushes to the block BEHIND the machine; XP
 * orbs are stored and poured into an inserted {@code ouka:aura_capsule}.
 */
public class StasisHarvesterBlockEntity extends BlockEntity
		implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<BlockPos> {
	/**
	 * Base energy per powered step; the overclock scales it into the core's actual draw per tick.
	 */
	public static final long DRAW = 15000L;
	public static final int BUFFER_SLOTS = 54;
	/**
	 * Upper limit on items moved to the rear storage by one pushOutput call.
	 */
	public static final long PUSH_PER_TICK = 64;
	/** Powered steps a mob spends held before it is processed. */
	public static final int STASIS_STEPS = 5;
	/** Duration of the FROZEN effect applied while a mob is held. */
	public static final int HOLD_EFFECT_TICKS = 5;
	/**
	 * With a 5-tick effect, the effect ticks down 5, 4, 3, and is re-added once it reaches 2,
	 * rather than being replaced on every hold.
	 */
	public static final int HOLD_REFRESH_AT = 2;
	/**
	 * Only the 128 lowest entity ids in the field are handled; any mob beyond that is ignored that
	 * tick.
	 */
	public static final int MAX_HELD = 128;
	/** When set, held mobs are never killed; used by tests. */
	public static volatile boolean holdWithoutKillingForTests;
	/** Damage dealt to a Wither; huge but finite. */
	public static final double WITHER_BLOW = 2048.0;
	/**
	 * Minimum gap in ticks between process sounds, checked through SoundGap.due.
	 */
	public static final int PROCESS_GAP = 10;
	/**
	 * Cap on storedXp: orbs that would pass it stay in the world, the Wither reward is clamped to
	 * it, and loading clamps to it.
	 */
	public static final long MAX_STORED_XP = 4000000L;
	/** Idle loop; a held target switches it to {@link #HOLDING}. */
	public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.stasis_harvester.idle");
	public static final RawAnimation HOLDING = RawAnimation.begin().thenLoop("animation.stasis_harvester.holding");

	/**
	 * NBT keys. TAG_STATE and TAG_HELD are written only by getUpdateTag, and
	 * removeComponentsFromTag strips TAG_KILLS and TAG_XP.
	 */
	private static final String TAG_BUFFER = "buffer";
	private static final String TAG_CAPSULE = "capsule";
	private static final String TAG_XP = "stored_xp";
	private static final String TAG_KILLS = "kills";
	private static final String TAG_ENERGY = "energy";
	private static final String TAG_STATE = "state";
	private static final String TAG_HELD = "held";
	private static final String TAG_WIDTH = "field_width";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Energy store for this machine; work() pays for one step and returns false when it cannot.
	 */
	private final MachineCore core = new MachineCore(DRAW);
	private final Overclock overclock = new Overclock();

	/** Edge-to-edge floor width of the field, always clamped by the tuning. */
	private int fieldWidth = 9;

	/**
	 * Forwards setChanged so any buffer edit also marks the block entity for saving.
	 */
	private final SimpleContainer buffer = new SimpleContainer(BUFFER_SLOTS) {
		@Override
		public void setChanged() {
			super.setChanged();
			StasisHarvesterBlockEntity.this.setChanged();
		}
	};

	/** One capsule at most; everything else stays out. */
	private final SimpleContainer capsule = new SimpleContainer(1) {
		// Caps the slot at one item, whichever path fills it.
		@Override
		public int getMaxStackSize() {
			return 1;
		}

		// Insertion paths that consult canPlaceItem reject anything that is not a capsule.
		@Override
		public boolean canPlaceItem(int slot, ItemStack stack) {
			return StasisHarvesterBlockEntity.isCapsule(stack);
		}

		@Override
		public void setChanged() {
			super.setChanged();
			StasisHarvesterBlockEntity.this.setChanged();
		}
	};

	/** Storage views: the buffer is extract-only, the capsule slot only takes capsules and only releases filled ones. */
	private final Storage<ItemVariant> bufferPort = FilteringStorage.extractOnlyOf(
			ContainerStorage.of(buffer, null));
	private final Storage<ItemVariant> capsulePort = new FilteringStorage<>(ContainerStorage.of(capsule, null)) {
		@Override
		protected boolean canInsert(ItemVariant resource) {
			return resource.isOf(OukaItems.AURA_CAPSULE);
		}

		// Automation may pull a capsule out only once its stored amount reaches 1395; a capsule
		// below that stays and keeps filling.
		@Override
		protected boolean canExtract(ItemVariant resource) {
			return resource.isOf(OukaItems.AURA_CAPSULE)
					&& AuraCapsuleItem.stored(resource.toStack()) >= 1395;
		}
	};
	/**
	 * External view of the machine: insertion can reach only the capsule port, because the buffer
	 * port is extract-only.
	 */
	private final Storage<ItemVariant> ports = new CombinedStorage<>(List.of(bufferPort, capsulePort));
	/**
	 * Kept across ticks and handed to every ItemMover.move call from pushOutput.
	 */
	private final ItemMover.Memory memory = new ItemMover.Memory();
	/**
	 * Cached lookup of the storage behind the machine; it is rebuilt when the position or facing
	 * no longer matches.
	 */
	private @Nullable StorageFace<ItemVariant> backFace;

	/** Held mobs, keyed by UUID, with their stasis step count. */
	private final Map<UUID, Integer> held = new HashMap<>();
	/**
	 * XP points held in the machine, kept between 0 and MAX_STORED_XP.
	 */
	private long storedXp;
	private long kills;
	private int heldCount;
	/**
	 * Starting value passed to SoundGap.due before any process sound has played.
	 */
	private long lastProcess = Long.MIN_VALUE;
	private GrinderState state = GrinderState.UNPOWERED;
	/**
	 * Set by the change-only setters; serverTick sends one client update and clears it.
	 */
	private boolean dirty;

	/**
	 * Window for killsPerMinute: 1200 ticks is one minute at the normal 20 ticks per second.
	 */
	public static final int RATE_TICKS = 1200;
	/**
	 * Ring buffer of the game times of the latest 64 kills; killCursor is the next slot to write
	 * and killCount is how many slots are filled.
	 */
	private final long[] killTicks = new long[64];
	private int killCursor;
	private int killCount;
	/**
	 * Held mobs are eased toward field.minY plus this height.
	 */
	public static final double HOVER_ABOVE_FLOOR = 0.9;

	public StasisHarvesterBlockEntity(BlockPos pos, BlockState state) {
		super(OukaBlockEntities.STASIS_HARVESTER, pos, state);
	}

	public static boolean isCapsule(ItemStack stack) {
		return stack.is(OukaItems.AURA_CAPSULE);
	}

	public Direction facing() {
		return getBlockState().getValue(StasisHarvesterBlock.FACING);
	}

	/**
	 * Rebuilt on each call from position, facing and width; serverTick builds it once and shares
	 * it with work and vacuum.
	 */
	public AABB field() {
		return StasisField.box(worldPosition, facing(), fieldWidth);
	}

	public int fieldWidth() {
		return fieldWidth;
	}

	/** Sets the field width after clamping it, and syncs the change to clients. */
	public void setFieldWidth(int candidate) {
		int width = StasisHarvesterTuning.clampWidth(candidate);
		// Comparing after the clamp means a request that clamps back to the current width saves
		// and syncs nothing.
		if (width != fieldWidth) {
			fieldWidth = width;
			setChanged();
			sync();
			dirty = true;
		}
	}

	/** Kills recorded within the last {@link #RATE_TICKS} ticks (only the latest 64 are remembered). */
	public int killsPerMinute(long time) {
		int result = 0;
		// Scans only written slots, in any order. Example at time 5000: a kill at 3900 counts
		// because 1100 < 1200, while a kill at 3800 does not.
		for (int i = 0; i < Math.min(killCount, killTicks.length); i++) {
			if (time - killTicks[i] < RATE_TICKS) {
				result++;
			}
		}
		return result;
	}

	private void recordKill(long time) {
		// Overwrites the oldest entry once full; for example, after the slot at cursor 63 is
		// written, the cursor wraps to 0.
		killTicks[killCursor] = time;
		killCursor = (killCursor + 1) % killTicks.length;
		killCount = Math.min(killCount + 1, killTicks.length);
	}

	// -- Accessors (menu / client / display) -----------------------------------------------------

	public GrinderState state() {
		return state;
	}

	public int heldCount() {
		return heldCount;
	}

	/**
	 * Returns the live container, so menu edits act on the machine's items directly.
	 */
	public SimpleContainer buffer() {
		return buffer;
	}

	public SimpleContainer capsuleSlot() {
		return capsule;
	}

	public Storage<ItemVariant> ports() {
		return ports;
	}

	/** Removes and returns all stored XP. */
	public long takeStoredXp() {
		// Marks the block changed only when there was XP to hand over.
		long xp = storedXp;
		if (xp > 0) {
			storedXp = 0;
			setChanged();
		}
		return xp;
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

	/**
	 * Powered means the stored energy covers at least one tick of the current draw; this picks
	 * READY over UNPOWERED when the field is empty.
	 */
	public boolean powered() {
		return core.stored() >= core.drawPerTick();
	}

	private void sync() {
		// Runs only on the server and only while the block entity is in the world.
		if (level instanceof ServerLevel serverLevel && !isRemoved()) {
			serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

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

	// -- Work -------------------------------------------------------------------------------------

	public static void serverTick(Level level, BlockPos pos, BlockState state, StasisHarvesterBlockEntity be) {
		// Client-side ticks do nothing.
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		GridService.offer(serverLevel, be);
		// Pushing before work lets the room check in work see slots this push just emptied.
		be.pushOutput(serverLevel);
		AABB field = be.field();
		be.work(serverLevel, field);
		// Vacuum runs after work in the same tick, over the same field box.
		be.vacuum(serverLevel, field);
		be.fillCapsule();
		// Changes from setState and setHeldCount in this tick go out as one block update.
		if (be.dirty) {
			be.dirty = false;
			serverLevel.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
		}
	}

	/** Living hostile mobs without a custom name that are not invulnerable; bosses are excluded, except the Wither. */
	public static boolean isTarget(Mob mob) {
		// Boss status comes from Targets.isBoss; the Wither is exempt so process can treat it
		// separately.
		boolean forbiddenBoss = Targets.isBoss(mob) && !(mob instanceof WitherBoss);
		return mob.isAlive() && mob instanceof Enemy && !forbiddenBoss && !mob.hasCustomName() && !mob.isInvulnerable();
	}

	/** Targets in the field, sorted by entity id and capped at {@link #MAX_HELD}. */
	static List<Mob> targets(ServerLevel level, AABB field) {
		// The box query finds mobs whose bounds touch the field, and the grinder rule then checks
		// each mob's position against it.
		List<Mob> result = new ArrayList<>(level.getEntitiesOfClass(Mob.class, field,
				mob -> StasisField.contains(field, mob.position()) && isTarget(mob)));
		// Sorting by id keeps the order stable, so the cap selects the same mobs from tick to
		// tick.
		result.sort(Comparator.comparingInt(Entity::getId));
		return result.size() > MAX_HELD ? result.subList(0, MAX_HELD) : result;
	}

	private void work(ServerLevel level, AABB field) {
		List<Mob> daughters = targets(level, field);
		Set<UUID> live = new HashSet<>();
		for (Mob d : daughters) {
			live.add(d.getUUID());
		}
		// Release mobs that are no longer targets and drop their stasis progress.
		for (UUID gone : held.keySet()) {
			if (!live.contains(gone) && level.getEntity(gone) instanceof Mob orphan) {
				orphan.setNoAi(false);
				orphan.setNoGravity(false);
			}
		}
		held.keySet().retainAll(live);

		// When every slot is occupied, mobs are freed and no energy is spent, but held keeps its
		// counts, so progress resumes once a slot empties.
		if (!hasRoom()) {
			// Buffer full: no work until space frees up.
			releaseHeld(level);
			core.idle();
			setHeldCount(0);
			setState(GrinderState.FULL);
			return;
		}
		// With no targets there is nothing to pay for; the state reports whether energy is
		// waiting.
		if (daughters.isEmpty()) {
			core.idle();
			setHeldCount(0);
			setState(powered() ? GrinderState.READY : GrinderState.UNPOWERED);
			return;
		}

		boolean worked = false;
		// Takes up to overclock.steps() steps and stops at the first step core.work() cannot pay.
		// Example: with 3 steps and energy for 2, each target advances by 2. At one step per tick,
		// a mob is processed on its fifth powered tick.
		for (int step = overclock.steps(); step > 0 && core.work(); step--) {
			worked = true;
			for (Mob mob : daughters) {
				// Mobs killed earlier in this loop are skipped.
				if (!mob.isAlive()) {
					continue;
				}
				// merge starts a new mob at 1 and adds 1 per step after that.
				int progress = held.merge(mob.getUUID(), 1, Integer::sum);
				// process removes the entry, so a mob that survives starts again from 1 on the
				// next step. An early return from process leaves the count at or above 5, so the
				// mob is retried on every step.
				if (progress >= STASIS_STEPS) {
					process(level, mob);
				}
			}
		}
		// Not one step could be paid, so held mobs are released; their counts stay in held.
		if (!worked) {
			releaseHeld(level);
			setHeldCount(0);
			setState(GrinderState.UNPOWERED);
			return;
		}
		// Re-apply the hold to every survivor each tick.
		int alive = 0;
		for (Mob d : daughters) {
			if (d.isAlive()) {
				hold(d, field.minY + HOVER_ABOVE_FLOOR);
				alive++;
			}
		}
		setHeldCount(alive);
		setState(GrinderState.HOLDING);
	}

	/** Gives AI and gravity back to every mob currently tracked as held. */
	private void releaseHeld(ServerLevel level) {
		// Only mobs loaded in this level are touched, and the held map itself is left unchanged.
		for (UUID id : held.keySet()) {
			if (level.getEntity(id) instanceof Mob mob) {
				mob.setNoAi(false);
				mob.setNoGravity(false);
			}
		}
	}

	/** Keeps a mob frozen: refreshes the effect and stops its motion and AI. */
	static void hold(Mob mob, double floorY) {
		MobEffectInstance current = mob.getEffect(OukaEffects.FROZEN);
		// Re-adding the effect only when it is near its end avoids replacing it on every tick.
		if (current == null || current.getDuration() <= HOLD_REFRESH_AT) {
			mob.addEffect(new MobEffectInstance(OukaEffects.FROZEN, HOLD_EFFECT_TICKS, 0, true, false, false));
		}
		// Float without gravity, drifting on a small per-entity circle while settling toward the hover height.
		mob.setNoGravity(true);
		// Game time gives the phase and the entity id offsets it, so neighbouring mobs circle out
		// of step; at 0.05 radians per tick, one circle takes about 126 ticks.
		double t = mob.level().getGameTime() * 0.05 + mob.getId();
		// Closes 15 percent of the height gap per tick, at most 0.08 blocks. Example: 1 block
		// above the target gives -0.15, clamped to -0.08; 0.2 blocks above gives -0.03.
		double settle = Math.clamp((floorY - mob.getY()) * 0.15, -0.08, 0.08);
		mob.setPos(mob.getX() + 0.012 * Math.cos(t), mob.getY() + settle, mob.getZ() + 0.012 * Math.sin(t));
		// Clearing motion and navigation before turning off AI leaves the mob with no stored
		// movement to carry on.
		mob.setDeltaMovement(Vec3.ZERO);
		mob.getNavigation().stop();
		mob.setNoAi(true);
		if (mob instanceof WitherBoss wither && wither.getInvulnerableTicks() > 0) {
			// Count down a held Wither's spawn invulnerability.
			wither.setInvulnerableTicks(wither.getInvulnerableTicks() - 1);
		}
	}

	private void process(ServerLevel level, Mob mob) {
		// Returns before removing the entry, so the step count keeps climbing while the mob stays
		// held.
		if (holdWithoutKillingForTests) {
			return;
		}
		// A Wither still counting down invulnerability stays in held and is tried again on every
		// step.
		if (mob instanceof WitherBoss wither && wither.getInvulnerableTicks() > 0) {
			return;
		}
		// Damage goes through a fake player; the Wither takes unattributed damage instead.
		boolean dead = OukaFakePlayers.use(level, OukaFakePlayers.Role.GRINDER, worldPosition, ItemStack.EMPTY, fake -> {
			if (mob instanceof WitherBoss) {
				mob.hurtServer(level, OukaDamageTypes.stasisUnattributed(level), (float) WITHER_BLOW);
			} else {
				mob.hurtServer(level, OukaDamageTypes.stasis(level, fake), Float.MAX_VALUE);
			}
			return mob.isDeadOrDying();
		});
		// The entry is removed even when the mob survives, so a survivor needs another full
		// STASIS_STEPS.
		held.remove(mob.getUUID());
		if (!dead) {
			return;
		}
		// The Wither's XP reward is credited straight to storage, with a negative reward counted
		// as 0 and the total clamped at the cap.
		if (mob instanceof WitherBoss) {
			int reward = mob.getExperienceReward(level, null);
			storedXp = Math.min(MAX_STORED_XP, storedXp + Math.max(0, reward));
			setChanged();
		}
		kills++;
		recordKill(level.getGameTime());
		setChanged();
		long time = level.getGameTime();
		// The sound plays at most once per PROCESS_GAP ticks, with pitch between 0.9 and 1.1.
		if (SoundGap.due(lastProcess, time, PROCESS_GAP)) {
			lastProcess = time;
			level.playSound(null, worldPosition, OukaSounds.STASIS_GRINDER_PROCESS, SoundSource.BLOCKS,
					0.7F, 0.9F + 0.2F * level.getRandom().nextFloat());
		}
	}

	boolean hasRoom() {
		// Only a fully empty slot counts as room: 54 half-filled stacks report no room, even if
		// new items could merge into them.
		for (int i = 0; i < BUFFER_SLOTS; i++) {
			if (buffer.getItem(i).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** Pulls loose items in the field into the buffer and absorbs XP orbs. */
	private void vacuum(ServerLevel level, AABB field) {
		for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, field,
				e -> e.isAlive() && StasisField.contains(field, e.position()))) {
			ItemStack stack = drop.getItem();
			if (stack.isEmpty()) {
				continue;
			}
			// addItem returns what did not fit. Working on a copy leaves the entity's stack alone
			// until the outcome is known.
			ItemStack before = buffer.addItem(stack.copy());
			// Nothing fit, so the drop stays as it is.
			if (before.getCount() == stack.getCount()) {
				continue;
			}
			// Example: a drop of 64 where 40 fit keeps an entity holding the remaining 24; if all
			// 64 fit, the entity is removed.
			if (before.isEmpty()) {
				drop.discard();
			} else {
				drop.setItem(before);
			}
		}
		// Orbs are absorbed whole, as long as they fit under the XP cap.
		for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, field,
				e -> e.isAlive() && StasisField.contains(field, e.position()))) {
			long points = orbPoints(orb);
			// Each orb is taken whole or not at all. Example: with 3,999,990 stored, a 20-point
			// orb stays in the world.
			if (points > 0 && storedXp + points <= MAX_STORED_XP) {
				storedXp += points;
				orb.discard();
				setChanged();
			}
		}
	}

	/** Orb value multiplied by its saved "Count". */
	public static long orbPoints(ExperienceOrb orb) {
		// Count is read from the orb's saved data. Example: a value of 7 and a Count of 3 give 21;
		// a missing Count counts as 1, and a negative value counts as 0.
		var output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
		orb.saveWithoutId(output);
		var tag = output.buildResult();
		return (long) Math.max(0, orb.getValue()) * Math.max(1, tag.getIntOr("Count", 1));
	}

	private void fillCapsule() {
		ItemStack inserted = capsule.getItem(0);
		if (storedXp <= 0 || !isCapsule(inserted)) {
			return;
		}
		// AuraCapsule.fill decides how much of storedXp goes in, based on the capsule's current
		// amount; the result is written back to the stack and subtracted from storage.
		int level = AuraCapsuleItem.stored(inserted);
		int gained = AuraCapsule.fill(storedXp, level);
		if (gained <= 0) {
			return;
		}
		inserted.set(OukaDataComponents.STORED_XP, level + gained);
		storedXp -= gained;
		// The slot's setChanged also marks the block entity changed.
		capsule.setChanged();
	}

	/** Pushes buffer items into the storage behind the machine. */
	private void pushOutput(ServerLevel level) {
		if (buffer.isEmpty()) {
			return;
		}
		Direction facing = facing();
		// Output goes to the block opposite the facing, so it never touches the field in front.
		BlockPos behind = worldPosition.relative(facing.getOpposite());
		if (backFace == null || !backFace.is(behind, facing)) {
			backFace = ItemMover.face(behind, facing);
		}
		Storage<ItemVariant> neighbor = backFace.find(level, false);
		// No storage behind, or one that accepts nothing, means no push this tick.
		if (neighbor == null || !neighbor.supportsInsertion()) {
			return;
		}
		// The transaction is committed only if something moved; otherwise it is rolled back when
		// the try block closes.
		try (Transaction tx = Transaction.openOuter()) {
			if (ItemMover.move(bufferPort, neighbor, variant -> true, PUSH_PER_TICK, tx, memory) > 0) {
				tx.commit();
			}
		}
	}

	/**
	 * Only a real change raises the dirty flag, so repeated equal values cause no client traffic.
	 */
	private void setState(GrinderState value) {
		if (value != state) {
			state = value;
			dirty = true;
		}
	}

	private void setHeldCount(int value) {
		if (value != heldCount) {
			heldCount = value;
			dirty = true;
		}
	}

	// -- Overclock --------------------------------------------------------------------------------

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
		// The draw is recomputed from the new overclock, then the change is saved and sent to
		// clients at once.
		core.setDrawPerTick(overclock.draw(DRAW));
		setChanged();
		sync();
	}

	// -- Menu, status, persistence ----------------------------------------------------------------

	@Override
	public BlockPos getScreenOpeningData(ServerPlayer player) {
		// Sent to the client, which uses the position to find this machine when opening the menu.
		return worldPosition;
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("container.ouka.stasis_harvester");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return StasisHarvesterMenu.server(containerId, playerInventory, this);
	}

	/** Status text: state, held count, kills, stored XP and its levels, energy. */
	public Component status() {
		// The arguments follow the translation's placeholder order; the XP appears both as points
		// and as levels from AuraCapsule.levelsFrom.
		return Component.translatable("ouka.stasis_harvester.status",
				Component.translatable(state.key()),
				heldCount,
				kills,
				storedXp,
				AuraCapsule.levelsFrom(storedXp),
				EnergyFormat.joules(core.stored()));
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState blockState) {
		super.preRemoveSideEffects(pos, blockState);
		// Only the server frees mobs and spills contents.
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		// Held mobs are freed before the map is cleared; otherwise they would be left with AI and
		// gravity off.
		releaseHeld(serverLevel);
		held.clear();
		// Buffer stacks and the capsule drop as items; stored XP becomes loose orbs.
		List<ItemStack> spill = new ArrayList<>();
		spill.addAll(buffer.removeAllItems());
		spill.addAll(capsule.removeAllItems());
		for (ItemStack stack : spill) {
			if (!stack.isEmpty()) {
				// Stacks drop at the block's corner coordinates, while the XP orbs appear at its
				// centre.
				Containers.dropItemStack(serverLevel, pos.getX(), pos.getY(), pos.getZ(), stack);
			}
		}
		if (storedXp > 0) {
			// The amount is capped to an int for the award call; storedXp is held far below that
			// limit.
			ExperienceOrb.award(serverLevel, Vec3.atCenterOf(pos), (int) Math.min(storedXp, Integer.MAX_VALUE));
			storedXp = 0;
		}
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		// Kills and stored XP are removed from this output along with whatever the base class
		// removes.
		super.removeComponentsFromTag(output);
		output.discard(TAG_KILLS);
		output.discard(TAG_XP);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// All 54 slots are written, empty ones included, so positions survive a reload.
		output.store(TAG_BUFFER, ItemStack.OPTIONAL_CODEC.listOf(), new ArrayList<>(buffer.getItems()));
		output.store(TAG_CAPSULE, ItemStack.OPTIONAL_CODEC, capsule.getItem(0));
		output.putLong(TAG_XP, storedXp);
		output.putLong(TAG_KILLS, kills);
		output.putInt(TAG_WIDTH, fieldWidth);
		output.putLong(TAG_ENERGY, core.stored());
		overclock.save(output);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Saved slots past the saved list's length load as empty, and entries beyond 54 are
		// ignored.
		input.read(TAG_BUFFER, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(saved -> {
			for (int i = 0; i < BUFFER_SLOTS; i++) {
				buffer.setItem(i, i < saved.size() ? saved.get(i) : ItemStack.EMPTY);
			}
		});
		input.read(TAG_CAPSULE, ItemStack.OPTIONAL_CODEC).ifPresent(stack -> capsule.setItem(0, stack));
		// Loaded values are clamped so a bad tag cannot push XP, kills or width out of range.
		storedXp = Math.clamp(input.getLongOr(TAG_XP, 0), 0, MAX_STORED_XP);
		kills = Math.max(0, input.getLongOr(TAG_KILLS, 0));
		fieldWidth = StasisHarvesterTuning.clampWidth(input.getIntOr(TAG_WIDTH, 9));
		overclock.load(input);
		// The draw is restored from the just-loaded overclock before the energy amount is set.
		core.setDrawPerTick(overclock.draw(DRAW));
		core.setStored(input.getLongOr(TAG_ENERGY, 0));
		// State and held count exist only in the client update tag, so a disk load falls back to
		// UNPOWERED and 0.
		state = GrinderState.byId(input.getIntOr(TAG_STATE, GrinderState.UNPOWERED.ordinal()));
		heldCount = Math.max(0, input.getIntOr(TAG_HELD, 0));
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// The packet carries the contents of getUpdateTag.
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Holds only display data: boost, state, held count, width and overclock; items, XP, kills
		// and energy are left out.
		var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		overclock.saveBoost(output);
		output.putInt(TAG_STATE, state.ordinal());
		output.putInt(TAG_HELD, heldCount);
		output.putInt(TAG_WIDTH, fieldWidth);
		overclock.save(output);
		return output.buildResult();
	}

	// -- Animation (idle → holding) ---------------------------------------------------------------

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The controller reads the synced state each time it runs and blends between loops over 4
		// ticks.
		controllers.add(new AnimationController<>("projector", 4,
				state -> state.setAndContinue(projectorAnimation(this.state))));
	}

	/** The holding loop while holding, the idle loop otherwise. */
	public static RawAnimation projectorAnimation(GrinderState state) {
		// Static so any caller can map a synced state to the same loop.
		return state == GrinderState.HOLDING ? HOLDING : IDLE;
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
