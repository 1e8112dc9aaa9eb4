package com.ralvivio.v1.industry.common;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Stable, named {@link FakePlayer} identities for machines that act through a
 * player.
 */
public final class OukaFakePlayers {
    private OukaFakePlayers() {}

    /** One profile per acting role, with a bracketed display name. */
    public enum Role {
        MINER("resonant_miner", "Miner"),
        GRINDER("kinetic_stasis_grinder", "Grinder");

        private final String id;
        private final GameProfile profile;

        Role(final String id, final String display) {
            this.id = id;
            // Deterministic UUID per role, stable across restarts.
            this.profile = new GameProfile(
                    UUID.nameUUIDFromBytes(("ouka:" + id).getBytes(StandardCharsets.UTF_8)),
                    "[OUKA " + display + "]");
        }

        public String id() { return this.id; }
        public GameProfile profile() { return this.profile; }
    }

    /** True only for this mod's fake players. */
    public static boolean isOurs(@Nullable final Player player) {
        // A real player whose UUID matched a role still returns false, because only FakePlayer
        // instances are checked.
        if (!(player instanceof FakePlayer)) {
            return false;
        }
        for (final Role role : Role.values()) {
            if (role.profile().id().equals(player.getUUID())) {
                return true;
            }
        }
        return false;
    }

    /** This role's fake player in the level. */
    public static FakePlayer get(final ServerLevel level, final Role role) {
        return FakePlayer.get(level, role.profile());
    }

    /** Stand the role's player at the target position holding the tool, run
     *  the action, then empty its main hand again. */
    public static <T> T use(final ServerLevel level, final Role role, final BlockPos at,
            final ItemStack tool, final Function<FakePlayer, T> work) {
        final FakePlayer player = get(level, role);
        // The player stands at the block centre horizontally, facing yaw 0 and pitch 0.
        player.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        player.setOnGround(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        try {
            return work.apply(player);
        } finally {
            // The hand is emptied even if the action throws, so the tool is never left held.
            // Whatever the tool became during the action is not put back anywhere.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
