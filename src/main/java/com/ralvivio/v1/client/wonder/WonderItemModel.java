package com.ralvivio.v1.client.wonder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.oke.rig.RigPose;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * The {@code wonder_gun} {@link SpecialModelRenderer}. It draws the rig through
 * the shared {@link WonderDraw}, using the placement that {@link WonderRigs}
 * provides for each display view.
 *
 * <ul>
 *   <li>{@link View#GROUND} — uses the placement's ground transform and scale.</li>
 *   <li>{@link View#FIXED} — uses the placement's fixed transform and scale.</li>
 *   <li>{@link View#THIRD_PERSON} — uses the placement's third-person hand
 *       transform and scale.</li>
 * </ul>
 *
 * <p>Each submit is counted per view; the counts are readable through
 * {@link #drawnGround()}, {@link #drawnFixed()} and {@link #drawnThird()}.
 */
public final class WonderItemModel {

	/** The registered special-model type. */
	public static final Identifier TYPE = OukaMod.id("wonder_gun");

	/** Number of rig submits per display view. */
	private static int drawnGround;
	/**
	 * These are static and never reset, so each count keeps growing across all renderers for as
	 * long as the class stays loaded.
	 */
	private static int drawnFixed;
	private static int drawnThird;

	private WonderItemModel() {}

	/**
	 * The display view a renderer was baked for, decoded from the
	 * {@code "view"} field.
	 */
	public enum View {
		GROUND("ground"),
		FIXED("fixed"),
		THIRD_PERSON("third_person");

		private final String key;

		View(String key) {
			this.key = key;
		}

		/** The value of the {@code "view"} field for this view. */
		public String key() {
			return key;
		}

		static View of(String key) {
			for (View view : values()) {
				if (view.key.equals(key)) {
					return view;
				}
			}
			// Matching is exact and case-sensitive, so "Ground" is rejected.
			throw new IllegalArgumentException("no wonder_gun view named '" + key + "'");
		}
	}

	/** Whether {@code view} draws (and counts) a rig; currently true for every view. */
	public static boolean shown(View view) {
		return true;
	}

	/** Per-view submit counters — see the field doc. */
	public static int drawnGround() {
		return drawnGround;
	}

	public static int drawnFixed() {
		return drawnFixed;
	}

	public static int drawnThird() {
		return drawnThird;
	}

	/**
	 * The unbaked form, decoded from {@code {"view":"ground"}} and the like;
	 * one per view value.
	 */
	public record Unbaked(View view) implements SpecialModelRenderer.Unbaked<WonderRoster> {

		/**
		 * The string is mapped to a View before the field is read. An unknown "view" value makes
		 * View.of throw instead of returning a codec error.
		 */
		public static final MapCodec<Unbaked> MAP_CODEC = Codec.STRING
				.xmap(View::of, View::key)
				.fieldOf("view")
				.xmap(Unbaked::new, Unbaked::view);

		@Override
		public SpecialModelRenderer<WonderRoster> bake(SpecialModelRenderer.BakingContext context) {
			return new Renderer(view);
		}

		@Override
		public MapCodec<? extends SpecialModelRenderer.Unbaked<WonderRoster>> type() {
			return MAP_CODEC;
		}
	}

	private record Renderer(View view) implements SpecialModelRenderer<WonderRoster> {

		@Override
		public @Nullable WonderRoster extractArgument(ItemStack stack) {
			return WonderGunItem.rosterOf(stack);
		}

		@Override
		public void submit(
				@Nullable WonderRoster gun,
				PoseStack pose,
				SubmitNodeCollector collector,
				int light,
				int overlay,
				boolean foil,
				int tint) {
			WonderRigs.Rig rig = WonderRigs.rig(gun);
			// An unknown or missing roster yields no rig; nothing is drawn and no counter moves.
			// Because shown() is checked here, a hidden view would not count either.
			if (rig == null || !shown(view)) {
				return; // no rig for this gun, or the view is hidden
			}
			WonderRigs.Placement at = rig.placement();
			float[] matrix;
			float scale;
			switch (view) {
				case GROUND -> {
					matrix = at.ground();
					scale = at.groundScale();
					drawnGround++;
				}
				case FIXED -> {
					matrix = at.fixed();
					scale = at.fixedScale();
					drawnFixed++;
				}
				// THIRD_PERSON reaches this branch. A new view added to the enum would also fall
				// here and count as a third-person draw.
				default -> {
					matrix = at.thirdHand();
					scale = at.thirdScale();
					drawnThird++;
				}
			}

			// Item display pose is static: the idle clip sampled at time zero,
			// with the empty-gun visibility applied.
			RigPose visual = new RigPose(rig.model());
			// Time zero is fixed, so every submit of the same rig gets the same pose whatever the
			// frame time.
			rig.staticIdle().sample(0.0, visual);
			WonderGunVisibility.apply(
					rig.model(),
					visual,
					rig.staticIdle(),
					WonderGunVisibility.State.EMPTY);

			// The view's placement matrix and scale become the item frame, which is then converted
			// to the oke frame that WonderDraw takes.
			float[] frame = WonderFrames.toOke(WonderFrames.item(matrix, scale));

			WonderDraw.submit(pose, collector, rig, visual, frame, light);
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
			// The eight corners of the unit cube.
			for (int i = 0; i < 8; i++) {
				// Bits 0, 1 and 2 of i pick x, y and z, so i = 5 (binary 101) gives the corner (1,
				// 0, 1).
				output.accept(new Vector3f(i & 1, (i >> 1) & 1, (i >> 2) & 1));
			}
		}
	}
}
