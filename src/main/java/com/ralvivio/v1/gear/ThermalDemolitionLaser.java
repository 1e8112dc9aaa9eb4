package com.ralvivio.v1.gear;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.item.MaterialItem;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.machine.MachineParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The thermal demolition laser. Holding use while aiming at a machine for {@link #CHARGE_TICKS} ticks breaks the
 * block and puts its drops straight into the player's inventory.
 */
public final class ThermalDemolitionLaser extends MaterialItem {

    public static final int DURABILITY = 256;

    /** Reach of the beam, in blocks. */
    public static final double RANGE = 8.0;

    /** Ticks the beam has to stay on the same machine before it is dismantled. */
    public static final int CHARGE_TICKS = 20;

    /** Mining speed on blocks in {@link #DISMANTLES}. */
    public static final float MINING_SPEED = 8.0F;

    /** Blocks the laser can mine as a tool. */
    public static final TagKey<Block> DISMANTLES =
            TagKey.create(Registries.BLOCK, OukaMod.id("dismantled_by_laser"));

    /** Items that repair the laser. */
    public static final TagKey<Item> REPAIRS =
            TagKey.create(Registries.ITEM, OukaMod.id("repairs_thermal_demolition_laser"));

    /**
     * A use duration this long means holding never ends by itself; the charge check ends the use.
     */
    private static final int USE_DURATION = 72000;

    public static final Component HINT = Component.translatable("ouka.laser.hint.use");

    public ThermalDemolitionLaser(Item.Properties properties, Component... hints) {
        super(properties, hints);
    }

    public static void init() {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                HEATING.remove(handler.getPlayer().getUUID()));
        UseBlockCallback.EVENT.register(ThermalDemolitionLaser::useOnMachine);
    }

    /** Starts charging when the laser is used on a machine, instead of letting the block handle the click. */
    static InteractionResult useOnMachine(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Only the main hand starts a charge, which matches use(). onUseTick later dismantles in
        // the hand that is actually in use.
        if (hand != InteractionHand.MAIN_HAND || player.isSpectator()
                || !player.getItemInHand(hand).is(OukaItems.THERMAL_DEMOLITION_LASER)) return InteractionResult.PASS;
        // Non-machine blocks return PASS, so the normal block and item use applies.
        if (machineBase(level, hit.getBlockPos()) == null) return InteractionResult.PASS;
        HEATING.remove(player.getUUID());
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    public static Tool tool() {
        return new Tool(
                List.of(Tool.Rule.minesAndDrops(BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK)
                        .getOrThrow(DISMANTLES), MINING_SPEED)),
                1.0F,
                1,
                true
        );
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        HEATING.remove(player.getUUID());
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    /** The block the entity is looking at within {@link #RANGE}, or {@code null} if none. */
    public static @Nullable BlockHitResult aim(Level level, LivingEntity entity, float partialTick) {
        Vec3 eye = entity.getEyePosition(partialTick);
        Vec3 end = eye.add(entity.getViewVector(partialTick).scale(RANGE));
        // OUTLINE hits blocks by their selection shape and fluids are ignored, so the beam passes
        // through water.
        BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
        return hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** The base position of the machine at {@code pos}, or {@code null} if the block is not one the wrench handles. */
    public static @Nullable BlockPos machineBase(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Machines are the same set of blocks the wrench handles, keyed by their base so all parts
        // share one charge.
        return OmniWrench.handles(level, pos, state) ? MachineParts.basePos(pos, state) : null;
    }

    /** Tracks how long the player has aimed at the same machine and dismantles it once fully charged. */
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof ServerPlayer player)) return;
        BlockHitResult hit = aim(server, player, 1.0F);
        BlockPos base = hit == null ? null : machineBase(server, hit.getBlockPos());
        long now = server.getGameTime();
        Heating heating = HEATING.get(player.getUUID());
        // Aiming away from any machine resets the charge completely.
        if (base == null) {
            HEATING.remove(player.getUUID());
            return;
        }
        // A new charge starts when none exists or the aim moves to another machine; moving between
        // parts of the same machine keeps it.
        if (heating == null || !heating.base().equals(base)) {
            heating = new Heating(base, now);
            HEATING.put(player.getUUID(), heating);
        }
        // With CHARGE_TICKS 20, a charge started at game time 100 fires on the tick when time
        // reaches 120.
        if (now - heating.since() < CHARGE_TICKS) return;

        // Removed before dismantling, so a failed break needs a fresh full charge.
        HEATING.remove(player.getUUID());
        // Breaks the block actually aimed at, not the base; hit cannot be null here because base
        // is not null.
        dismantle(server, player, stack, hit.getBlockPos(), player.getUsedItemHand());
        player.stopUsingItem();
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Letting go of use drops any partial charge.
        HEATING.remove(entity.getUUID());
        return false;
    }

    /** The machine being heated and the game time heating started. */
    public record Heating(BlockPos base, long since) {}

    public static @Nullable Heating heating(Player player) {
        return HEATING.get(player.getUUID());
    }

    /** Current heating state per player. */
    private static final Map<UUID, Heating> HEATING = new HashMap<>();

    /**
     * Breaks the block at {@code cell} as the player, moving its drops into the player's inventory (or dropping them
     * at the player if it is full), and plays the dismantle effects.
     *
     * @return the number of items caught
     */
    public static int dismantle(ServerLevel level, ServerPlayer player, ItemStack laser, BlockPos cell, InteractionHand hand) {
        // Protected positions are left alone and report zero items.
        if (!level.mayInteract(player, cell)) return 0;
        BlockState state = level.getBlockState(cell);
        // Read before breaking, because the state is gone afterwards; it is used for the
        // particles.
        Item shown = state.getBlock().asItem();
        DismantleCapture.begin();
        boolean broken;
        List<ItemStack> caught;
        try {
            // The finally block closes the capture even if breaking throws; a capture left open
            // would keep swallowing every later drop.
            broken = player.gameMode.destroyBlock(cell);
        } finally {
            caught = DismantleCapture.end();
        }
        int count = 0;
        for (ItemStack stack : caught) {
            // Counted before add(), which may shrink the stack as it moves items into the
            // inventory.
            count += stack.getCount();
            // Whatever did not fit is dropped at the player, not at the block.
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                player.drop(stack, false, Prediction.SERVER_ONLY);
            }
        }
        // A refused break still hands over anything that was caught, but with no effects.
        if (!broken) return count;
        // Item particles flying from the block towards the player.
        Vec3 centre = Vec3.atCenterOf(cell);
        Vec3 toward = player.getEyePosition().subtract(centre).normalize();
        // 24 particles, each jittered up to 0.4 blocks per axis from the centre. With count 0 the
        // offsets act as a velocity toward the player, tilted up by 0.15 at speed 0.55.
        for (int i = 0; i < 24; i++) {
            double jx = (level.getRandom().nextDouble() - 0.5) * 0.8;
            double jy = (level.getRandom().nextDouble() - 0.5) * 0.8;
            double jz = (level.getRandom().nextDouble() - 0.5) * 0.8;
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, shown),
                    centre.x + jx, centre.y + jy, centre.z + jz,
                    0, toward.x + jx * 0.3, toward.y + 0.15 + jy * 0.3, toward.z + jz * 0.3, 0.55);
        }
        level.playSound(null, cell, OukaSounds.LASER_DISMANTLE, SoundSource.PLAYERS, 1.0F, 1.0F);
        return count;
    }
}
