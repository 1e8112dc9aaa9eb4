package com.ralvivio.v1.client.wonder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.firearm.GunTracers;
import com.ralvivio.v1.client.firearm.LocalGun;
import com.ralvivio.v1.client.firearm.MuzzleFlash;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.oke.rig.RigClip;
import com.ralvivio.v1.oke.rig.RigMath;
import com.ralvivio.v1.oke.rig.RigPose;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderRoster;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The first-person Wonder rig view: the main-hand Wonder gun's rig, posed by
 * its draw/shoot/action clips over the idle clip, and placed by blending the
 * idle and iron-sight frames on {@link LocalGun#aimProgress}. Also draws the
 * muzzle flash, anchors the tracer at the muzzle and draws the arms. Sniper and
 * marksman rigs with a {@code sight} bone hand the frame to the scope overlay
 * near full aim.
 */
public final class WonderFirstPerson {

	private static @Nullable Item heldItem;
	private static long heldTick;

	/** debug switch ({@code -Douka.debugNoRigDraw=true}): skips the first-person rig entirely. */
	static final boolean NO_RIG_DRAW = Boolean.getBoolean("ouka.debugNoRigDraw");

	private WonderFirstPerson() {
	}

	private static double lastSeconds = -1;

	/** seconds into the clip the last submitted frame sampled. */
	public static double lastSeconds() {
		return lastSeconds;
	}

	private static boolean lastShot;

	/** did the last frame sample the shoot clip? */
	public static boolean lastWasShot() {
		return lastShot;
	}

	private static boolean lastHousing;

	/** did the scope overlay replace the rig this frame (scoped gun class at aim)? */
	public static boolean lastHousingHidden() {
		return lastHousing;
	}

	private static boolean lastFlash;

	/** did the last frame draw a muzzle flash? */
	public static boolean lastFlashShown() {
		return lastFlash;
	}

	private static String lastGunClass = "";

	/** the held gun's {@code GunClass} name ({@code ""} if there was no definition). */
	public static String lastGunClass() {
		return lastGunClass;
	}

	private static float lastAim;

	/** the local gun's aim progress at the last frame. */
	public static float lastAim() {
		return lastAim;
	}

	private static String lastAction = "";

	private static String lastStateAction = "";

	/** where the last frame's gun state came from ({@code predicted} or {@code synced}), then its last action with the sprint and aim flags. */
	public static String lastStateSource() {
		return lastSource + "/" + lastStateAction;
	}

	private static String lastSource = "";

	/** the name of the action the last frame picked, {@code ""} if none. */
	public static String lastActionClip() {
		return lastAction;
	}

	private static final double[] MUZZLE = {Double.NaN, Double.NaN, Double.NaN};

	/** the eye-relative muzzle offset the tracer was anchored at; {@code NaN} when the rig has no {@code muzzle_flash} bone. */
	public static double[] lastMuzzleOffset() {
		return MUZZLE.clone();
	}

	/** which rig the scratch buffers were built for; rebuilt when the rig changes. */
	private static WonderRigs.@Nullable Rig scratchRig;
	private static @Nullable RigPose scratchPose;
	/** the idle clip's first-frame sample, the pose for bones the active clip doesn't animate. */
	private static @Nullable RigPose idleBase;
	private static float[] scratchMatrices = new float[0];
	private static final float[] idleFrame = new float[12];
	private static final float[] ironFrame = new float[12];
	/** one frame's blend of the two. */
	private static final float[] scratchFrame = new float[12];

	private static final float[] flashQuads = new float[6 * 6];

	/**
	 * First-person submit; stands down when the debug switch is on, there is no
	 * player or level, or the main hand has no Wonder rig.
	 */
	public static void submit(float partialTick, PoseStack pose, SubmitNodeCollector collector, int light) {
		if (NO_RIG_DRAW) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		ClientLevel level = minecraft.level;
		if (player == null || level == null) {
			return;
		}
		ItemStack stack = player.getMainHandItem();
		WonderRoster roster = WonderGunItem.rosterOf(stack);
		WonderRigs.Rig rig = WonderRigs.rig(roster);
		if (rig == null) {
			return;
		}
		// per-item hold start: the draw clip plays from here after a swap
		long tick = level.getGameTime();
		// Compares the item type, not the stack, so swapping between two copies of the same gun
		// doesn't replay the draw clip.
		if (stack.getItem() != heldItem) {
			heldItem = stack.getItem();
			heldTick = tick;
		}
		// Ticks since the hold began, plus partialTick for smooth motion; at 20 ticks per second,
		// a 1.5 s draw clip covers the first 30 ticks.
		float age = tick - heldTick + partialTick;
		RigClip clip = rig.staticIdle();
		// Idle runs on world time, so it doesn't restart on a swap.
		double seconds = ((double) tick + partialTick) / 20.0;
		RigClip drawClip = rig.draw();
		if (drawClip != null && age < drawClip.length() * 20.0) {
			clip = drawClip;
			seconds = age / 20.0;
		}
		// the shoot clip takes over while it lasts after a shot fired since the swap
		RigClip shootClip = rig.shoot();
		double sinceShot = tick - LocalGun.lastShotTick() + partialTick;
		// Shots fired before the current hold began are ignored, so swapping to a gun doesn't
		// replay the previous gun's shoot clip.
		boolean shotNow = LocalGun.lastShotTick() >= heldTick && sinceShot >= 0;
		lastShot = shootClip != null && shotShown(shotNow && sinceShot < shootClip.length() * 20.0);
		if (lastShot) {
			clip = shootClip;
			seconds = sinceShot / 20.0;
		}
		// the predicted state wins; otherwise the item's synced state
		GunState state = LocalGun.displayed();
		lastSource = state != null ? "predicted" : "synced";
		if (state == null) {
			state = WonderGunItem.state(stack);
		}
		// Set early and overwritten below with the sprint and aim flags.
		lastStateAction = state.lastAction().name();
		float aimNow = LocalGun.aimProgress(partialTick);
		WonderActions.Pick pick = WonderActions.pick(rig, state, (double) tick + partialTick,
				heldTick, player.isSprinting(), aimNow > 0f);
		lastStateAction = state.lastAction().name() + " sprint=" + player.isSprinting() + " aim=" + String.format("%.2f", aimNow);
		lastAction = pick != null ? pick.name() : "";
		// the picked action plays unless the shoot clip does
		if (pick != null && !WonderFirstPerson.lastWasShot()) {
			clip = pick.clip();
			seconds = pick.seconds();
		}
		// Buffers, frames and the iron alignment are rebuilt only when the rig object changes; a
		// reload that makes new Rig objects also rebuilds them.
		if (rig != scratchRig) {
			scratchRig = rig;
			scratchPose = new RigPose(rig.model());
			idleBase = new RigPose(rig.model());
			scratchMatrices = new float[rig.model().boneCount() * 12];
			// Copied into fixed 12-float arrays so the per-frame blend allocates nothing.
			System.arraycopy(WonderFrames.toOke(WonderFrames.firstPerson(rig.placement().idleView())),
				0, idleFrame, 0, 12);
			// no authored iron view: aim stays on the idle view
			float[] iv = rig.placement().ironView() != null
				? rig.placement().ironView() : rig.placement().idleView();
			System.arraycopy(WonderFrames.toOke(WonderFrames.firstPerson(iv)),
				0, ironFrame, 0, 12);
			alignIronView(rig);
		}
		// hip → iron on the aim progress: a per-element blend of the two frames
		float aim = LocalGun.aimProgress(partialTick);
		// A blend of each element, not an interpolation of the rotation, so mid-aim frames can
		// scale or skew slightly. At aim 0.5, an element going from 0 to 1 gives 0.5.
		for (int i = 0; i < 12; i++) {
			scratchFrame[i] = idleFrame[i] + (ironFrame[i] - idleFrame[i]) * aim;
		}
		RigPose posed = scratchPose;
		float[] matrices = scratchMatrices;
		lastSeconds = seconds;
		// Idle is sampled at 0 each frame, so bones the active clip doesn't animate hold the
		// idle's first frame instead of moving with it.
		sampleOnIdle(clip, rig.staticIdle(), idleBase, posed, clipSeconds(seconds));
		WonderGunVisibility.apply(rig.model(), posed, clip, WonderGunVisibility.State.EMPTY);
		// sniper and marksman rigs with a sight bone hand the frame to the scope overlay near full aim
		int housing = rig.model().boneIndex("sight");
		GunDefinition held = LocalGun.definition();
		lastGunClass = held != null ? held.gunClass().name() : "";
		lastAim = aim;
		// Needs a sight bone, a sniper or marksman definition, and aim at least ARMS_HIDE_AIM
		// (0.85); otherwise the rig draws as usual.
		lastHousing = housing >= 0 && held != null
			&& (held.gunClass() == GunDefinition.GunClass.SNIPER
				|| held.gunClass() == GunDefinition.GunClass.MARKSMAN)
			&& aim >= ARMS_HIDE_AIM;
		if (lastHousing) {
			scope.submit(pose, collector);
		} else {
			WonderDraw.submit(pose, collector, rig, posed, scratchFrame, light);
		}
		// Composed again after WonderDraw.submit, which also composed these bones; the scope path
		// skips that call, so the muzzle and arms still need this.
		rig.model().compose(posed, matrices, 0); // the muzzle anchor and arms read these
		// muzzle anchor for the tracer; the flash shows for a few ticks after a shot, never behind the scope
		int flashBone = rig.model().boneIndex("muzzle_flash");
		if (flashBone >= 0) {
			WonderMuzzle.offsetOf(scratchFrame, matrices, flashBone,
				rig.model().bonePivot(flashBone, 0), rig.model().bonePivot(flashBone, 1),
				rig.model().bonePivot(flashBone, 2), player.getYRot(), player.getXRot(), MUZZLE);
			// the offset is eye-relative: player + eye height + offset maps it to the world
			GunTracers.anchorWonderMuzzle(player.getX() + MUZZLE[0],
				player.getY() + player.getEyeHeight() + MUZZLE[1], player.getZ() + MUZZLE[2], tick);
			// The flash lasts FLASH_TICKS (3) ticks after a shot fired since the swap, and never
			// while the scope overlay is up.
			lastFlash = !lastHousing && shotNow
				&& sinceShot < FLASH_TICKS
				&& shotShown(true);
			if (lastFlash) {
				submitFlash(pose, collector, rig, matrices, flashBone);
			}
		} else {
			// no flash bone: no anchor this frame
			MUZZLE[0] = Double.NaN;
			MUZZLE[1] = Double.NaN;
			MUZZLE[2] = Double.NaN;
		}
		// the arms draw until near full aim
		if (!lastHousing && aim < ARMS_HIDE_AIM) {
			WonderArms.submit(pose, collector, rig.model(), matrices, scratchFrame, light);
		}
	}

	/** Whether a shot is shown; currently passes the value through. */
	public static boolean shotShown(boolean shot) {
		return shot;
	}

	/** Clip-seconds → sampling seconds (1:1). */
	public static double clipSeconds(double wallclockSeconds) {
		return wallclockSeconds;
	}

	/**
	 * Samples {@code clip} into {@code posed}; bones the clip doesn't animate
	 * take the idle clip's first-frame pose instead.
	 */
	static void sampleOnIdle(RigClip clip, RigClip idle, RigPose base, RigPose posed, double seconds) {
		// Sampled again each call into the shared base pose; the caller's base is overwritten.
		idle.sample(0, base);
		clip.sample(seconds, posed);
		for (int bone = 0; bone < posed.model().boneCount(); bone++) {
			if (!clip.animates(bone)) {
				// The 9 local values run rotation 0–2, offset 3–5, scale 6–8.
				posed.setRotation(bone, base.local(bone, 0), base.local(bone, 1), base.local(bone, 2));
				posed.setOffset(bone, base.local(bone, 3), base.local(bone, 4), base.local(bone, 5));
				posed.setScale(bone, base.local(bone, 6), base.local(bone, 7), base.local(bone, 8));
			}
		}
	}

	static final double FLASH_TICKS = 3.0;
	static final float FLASH_SIZE = 0.45f;
	private static final Identifier FLASH_TEXTURE =
		OukaMod.id("textures/oke/flash_rifle.png");

	/** Shifts the iron frame so the rest pose's {@code iron_view} bone lands on the view center (x/y). */
	private static void alignIronView(WonderRigs.Rig rig) {
		int bone = rig.model().boneIndex("iron_view");
		if (bone < 0) {
			return;
		}
		// Uses the reset rest pose, not the current clip, so alignment is fixed per rig and
		// computed once.
		RigPose rest = new RigPose(rig.model());
		rest.reset();
		float[] restMatrices = new float[rig.model().boneCount() * 12];
		rig.model().compose(rest, restMatrices, 0);
		float[] model = new float[3];
		float[] view = new float[3];
		RigMath.transformPoint(restMatrices, bone * 12, rig.model().bonePivot(bone, 0),
			rig.model().bonePivot(bone, 1), rig.model().bonePivot(bone, 2), model, 0);
		RigMath.transformPoint(ironFrame, 0, model[0], model[1], model[2], view, 0);
		// Elements 3 and 7 are the x and y translation of the row-major 3x4 frame; z is left alone
		// so depth stays as authored.
		ironFrame[3] -= view[0];
		ironFrame[7] -= view[1];
	}

	private static void submitFlash(PoseStack pose, SubmitNodeCollector collector,
			WonderRigs.Rig rig, float[] matrices, int flashBone) {
		MuzzleFlash.build(scratchFrame, matrices, flashBone * 12,
			rig.model().bonePivot(flashBone, 0), rig.model().bonePivot(flashBone, 1),
			rig.model().bonePivot(flashBone, 2), FLASH_SIZE, LocalGun.lastShot(), flashQuads, 0);
		RenderType type = RenderTypes.entityTranslucent(FLASH_TEXTURE);
		collector.submitCustomGeometry(pose, type, (entry, consumer) ->
			MuzzleFlash.emit(entry, consumer, flashQuads, 0, 1));
	}

	/** the scope housing bone's name. */
	static final String SCOPE_HOUSING_BONE = "sight";

	/** aim progress from which the scope is seen through. */
	static final float SCOPE_SEE_THROUGH_AIM = 0.85f;

	/** aim progress from which the arms are hidden. */
	static final float ARMS_HIDE_AIM = 0.85f;

	private static final ScopeOverlay scope = new ScopeOverlay();

}
