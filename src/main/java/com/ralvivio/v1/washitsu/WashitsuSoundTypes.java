package com.ralvivio.v1.washitsu;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.world.level.block.SoundType;

/**
 * Floor sound types: tatami borrows the straw-bed sounds and engawa the wood sounds, each with
 * its own footstep.
 */
public final class WashitsuSoundTypes {
    /**
     * Volume and pitch both stay at 1.0, so only the footstep differs from straw-bed sounds; the
     * break, place, hit and fall sounds are borrowed unchanged.
     */
    public static final SoundType TATAMI = new SoundType(1.0F, 1.0F,
            SoundType.STRAW_BED.getBreakSound(),
            OukaSounds.FOOTSTEP_TATAMI,
            SoundType.STRAW_BED.getPlaceSound(),
            SoundType.STRAW_BED.getHitSound(),
            SoundType.STRAW_BED.getFallSound());

    /**
     * Same layout as TATAMI, built on wood sounds instead: only the footstep event is replaced.
     */
    public static final SoundType ENGAWA = new SoundType(1.0F, 1.0F,
            SoundType.WOOD.getBreakSound(),
            OukaSounds.FOOTSTEP_ENGAWA,
            SoundType.WOOD.getPlaceSound(),
            SoundType.WOOD.getHitSound(),
            SoundType.WOOD.getFallSound());

    private WashitsuSoundTypes() {
    }
}
