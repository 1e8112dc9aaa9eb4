package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.oke.rig.RigClip;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Bone visibility for Wonder rigs from attachment and ammo state: after the
 * clip's sample, {@link #apply} hides the bones whose rule says hidden.
 *
 * <p>RULES ({@link #rule}) are name matches.
 */
public final class WonderGunVisibility {

	/**
	 * Attachment slots the visibility rules key on.
	 */
	public enum Slot {
		SCOPE, MUZZLE, STOCK, GRIP, LASER, EXTENDED_MAG
	}

	/**
	 * The attachment and ammo facts the rules read; {@code attached} and
	 * {@code adapters} are copied.
	 */
	public record State(EnumSet<Slot> attached, boolean scopeShowsMount,
			boolean muzzleShowsDefault, int extendedMagLevel, int ammo,
			boolean bulletInBarrel, Set<String> adapters) {

		/**
		 * Passed by the first-person view, so rules see no attachments, no ammo and nothing in the
		 * barrel.
		 */
		public static final State EMPTY = new State(EnumSet.noneOf(Slot.class), false, false, 0, 0, false, Set.of());

		boolean has(Slot slot) {
			return attached.contains(slot);
		}

		public State {
			// The empty case is handled apart because EnumSet.copyOf on an empty plain Collection
			// throws; this copies, so later edits to the caller's set don't show here.
			attached = EnumSet.copyOf(attached.isEmpty() ? EnumSet.noneOf(Slot.class) : attached);
			adapters = Set.copyOf(adapters);
		}
	}

	private WonderGunVisibility() {
	}

	/**
	 * Null = no opinion (the clip's own sample stands); otherwise whether the
	 * bone shows.
	 *
	 * @param clipAnimatesAdditional whether this clip animates {@code additional_magazine}
	 */
	static Boolean rule(String name, State s, boolean clipAnimatesAdditional) {
		if (name == null) {
			return null;
		} else {
			return switch (name) {
			case "bullet_in_barrel" ->
			  s.bulletInBarrel();
			case "bullet_in_mag", "bullet_chain" ->
			  s.ammo() > 0;
			case "mount" ->
			  s.has(Slot.SCOPE) && s.scopeShowsMount();
			case "carry", "sight" ->
			  !s.has(Slot.SCOPE); // shown only without a scope
			case "sight_folded" ->
			  s.has(Slot.SCOPE);
			case "mag_extended_1", "mag_extended_2", "mag_extended_3" ->
			  s.extendedMagLevel() == (name.charAt(name.length() - 1) - '0');
			case "mag_standard" ->
			  s.extendedMagLevel() == 0;
			case "handguard_default" ->
			  !s.has(Slot.LASER) && !s.has(Slot.GRIP);
			case "handguard_tactical" ->
			  s.has(Slot.LASER) || s.has(Slot.GRIP);
			case "muzzle_flash", "shell" ->
			  false; // never drawn with the rig
			case "additional_magazine" ->
			  clipAnimatesAdditional; // shown only while the clip animates it
			default -> {
				// Only shell_ followed by one or more digits matches; shell_ alone or shell_a
				// falls through to the slot checks.
				if (name.startsWith("shell_") && isDigits(name.substring("shell_".length()))) {
					yield false; // numbered shells, like "shell"
				}
				for (Slot slot : Slot.values()) {
					if (slot == Slot.SCOPE) {
						continue; // scope bones are the rows above
					}
					String base = slot.name().toLowerCase(Locale.ROOT);
					if (name.equals(base + "_pos")) {
						// For example, grip_pos or laser_pos; SCOPE is skipped, so scope_pos gets
						// no rule.
						yield false; // attachment pivots never draw
					}
					if (name.equals(base + "_default")) {
						// with a muzzle attached, the default muzzle follows muzzleShowsDefault
						if (slot == Slot.MUZZLE && s.has(Slot.MUZZLE)) {
							yield s.muzzleShowsDefault();
						}
						yield !s.has(slot);
					}
				}
				// An unknown name returns null, so the clip's own visibility stands.
				yield null;
			}
			};
		}
	}

	private static boolean isDigits(String s) {
		if (s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Hides every bone whose rule says hidden; a bone without a rule under {@code attachment_adapter} shows only if it is in {@code state.adapters()}. */
	public static void apply(RigModel model, RigPose pose, RigClip clip, State state) {
		// Computed once for the whole rig; without that bone, or without a clip,
		// additional_magazine stays hidden.
		boolean additional = clip != null && model.boneIndex("additional_magazine") >= 0
			&& clip.animates(model.boneIndex("additional_magazine"));
		for (int bone = 0; bone < model.boneCount(); bone++) {
			String name = model.boneName(bone);
			Boolean visible = rule(name, state, additional);
			int parent = model.boneParent(bone);
			// Only the direct parent is checked; grandchildren of an adapter fall under no adapter
			// rule.
			if (visible == null && parent >= 0 && "attachment_adapter".equals(model.boneName(parent))) {
				visible = state.adapters().contains(name);
			}
			// Rules only hide bones; a true result never shows a bone the clip or the caller
			// already hid.
			if (visible != null && !visible) {
				pose.hide(bone, true);
			}
		}
	}
}
