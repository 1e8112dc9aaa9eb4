package com.ralvivio.v1.washitsu.sliding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The yukimi animation carrier: inherits the leaf's motion pair and adds the glass's own, of the
 * same {@code (timestamp, from)} shape, saved and synced alongside it.
 */
public class YukimiShojiBlockEntity extends SlidingPanelBlockEntity {

    private static final String TAG_GLASS_TOGGLED_AT = "glass_toggled_at";
    private static final String TAG_GLASS_FROM = "glass_from";

    /**
     * As with the leaf, Long.MIN_VALUE means the glass has never moved, and it is also the
     * fallback when the key is missing.
     */
    private long glassToggledAt = Long.MIN_VALUE;
    private float glassFrom;

    public YukimiShojiBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    public long glassToggledAt() {
        return glassToggledAt;
    }

    public float glassFrom() {
        return glassFrom;
    }

    /**
     * Mirrors SlidingPanelBlockEntity.toggled: it records the start of the glass motion and marks
     * the entity for saving.
     */
    public void glassToggled(final long gameTime, final float glassFrom) {
        this.glassToggledAt = gameTime;
        this.glassFrom = glassFrom;
        setChanged();
    }

    /** The glass's rise (see {@link YukimiGlass#rise}). */
    public float glassRiseAt(final boolean up, final long gameTime, final float partialTick) {
        // The target, up, comes from the caller, as with the leaf's open flag.
        return YukimiGlass.rise(glassFrom, up, glassToggledAt, gameTime, partialTick);
    }

    /** The glass pair is written after the leaf's motion pair. */
    @Override
    protected void writeMotion(final ValueOutput output) {
        super.writeMotion(output);
        // These keys must not clash with the leaf's keys, since both pairs share one tag.
        output.putLong(TAG_GLASS_TOGGLED_AT, glassToggledAt);
        output.putFloat(TAG_GLASS_FROM, glassFrom);
    }

    @Override
    protected void readMotion(final ValueInput input) {
        super.readMotion(input);
        // Older saves without glass keys load the glass as never moved and fully down.
        this.glassToggledAt = input.getLongOr(TAG_GLASS_TOGGLED_AT, Long.MIN_VALUE);
        this.glassFrom = input.getFloatOr(TAG_GLASS_FROM, 0.0f);
    }
}
