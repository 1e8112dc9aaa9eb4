/*
 * Stores a route target (dimension id plus block coordinates) in the card's custom data and
 * applies it to drone ports and skyports. read and write are the only code that touches the stored
 * compound, and both the tooltip and useOn go through read. useOn sends skyport clicks to
 * useOnSkyport and handles drone ports itself; any other block passes. On either port, sneak-use
 * records the port's base position on the card. A plain use sets, clears or rejects a drone port's
 * route, or inserts the card into a skyport, and all of this happens only on the server.
 */
package com.ralvivio.v1.industry.drone;

import com.ralvivio.v1.industry.skyport.SkyportBlock;
import com.ralvivio.v1.industry.skyport.SkyportBlockEntity;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class DroneRouteCardItem extends Item {
    /**
     * Key of the route compound inside the stack's custom data; write replaces it whole, and read
     * reports no target when it is absent.
     */
    static final String KEY = "ouka_drone_route";

    public record Target(ResourceKey<Level> dimension, BlockPos pos) {
    }

    public DroneRouteCardItem(Properties properties) {
        super(properties);
    }

    /**
     * A blank result means the key or its dimension string is missing; missing coordinates read as
     * 0, so a compound with only a dimension targets 0,0,0 there.
     */
    public static Optional<Target> read(ItemStack card) {
        // Works on a copy, so reading never alters the stack.
        CompoundTag tag = card.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(KEY)) {
            return Optional.empty();
        }
        CompoundTag route = tag.getCompoundOrEmpty(KEY);
        Optional<String> dimension = route.getString("dimension");
        if (dimension.isEmpty()) {
            return Optional.empty();
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension.get()));
        return Optional.of(new Target(key, new BlockPos(route.getIntOr("x", 0), route.getIntOr("y", 0), route.getIntOr("z", 0))));
    }

    public static void write(ItemStack card, ResourceKey<Level> dimension, BlockPos pos) {
        // Only KEY is replaced; other entries already in the custom data are kept.
        CustomData.update(DataComponents.CUSTOM_DATA, card, tag -> {
            CompoundTag route = new CompoundTag();
            route.putString("dimension", dimension.identifier().toString());
            route.putInt("x", pos.getX());
            route.putInt("y", pos.getY());
            route.putInt("z", pos.getZ());
            tag.put(KEY, route);
        });
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockState state = level.getBlockState(context.getClickedPos());
        // Skyports are checked before drone ports, so a skyport click never reaches the route
        // logic below.
        if (state.getBlock() instanceof SkyportBlock sky) {
            return useOnSkyport(context, sky, state, level);
        }
        if (!(state.getBlock() instanceof DronePortBlock block)) {
            return InteractionResult.PASS;
        }
        // The client reports success without changing anything; the card and port are changed only
        // on the server.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        // The recorded position and the block-entity lookup both use the position basePos returns,
        // not the clicked one.
        BlockPos base = block.basePos(context.getClickedPos(), state);
        Player player = context.getPlayer();
        ItemStack card = context.getItemInHand();

        // With no player, the sneak branch is skipped and the use is treated as plain.
        if (player != null && player.isSecondaryUseActive()) {
            write(card, server.dimension(), base);
            tell(player, Component.translatable("ouka.drone_card.recorded", base.getX(), base.getY(), base.getZ()));
            return InteractionResult.SUCCESS_SERVER;
        }
        if (!(server.getBlockEntity(base) instanceof DronePortBlockEntity port)) {
            return InteractionResult.PASS;
        }

        Optional<Target> target = read(card);
        // A blank card clears the port's route rather than being rejected.
        if (target.isEmpty()) {
            port.setRoute(null);
            tell(player, Component.translatable("ouka.drone_card.cleared"));
        } else if (!target.get().dimension().equals(server.dimension())) {
            tell(player, Component.translatable("ouka.drone_card.other_dimension"));
        } else if (!port.setRoute(target.get().pos())) {
            tell(player, Component.translatable("ouka.drone_card.same_port"));
        } else {
            BlockPos to = target.get().pos();
            // Straight-line distance between block positions, rounded: base 0,64,0 and target
            // 30,64,40 give distSqr 2500, sqrt 50, so 50 blocks.
            int blocks = (int) Math.round(Math.sqrt(to.distSqr(base)));
            tell(player, Component.translatable("ouka.drone_card.linked", to.getX(), to.getY(), to.getZ(), blocks));
        }
        // Each of the four outcomes counts as handled, so no further use behaviour runs.
        return InteractionResult.SUCCESS_SERVER;
    }

    private InteractionResult useOnSkyport(UseOnContext context, SkyportBlock sky, BlockState state, Level level) {
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos base = sky.basePos(context.getClickedPos(), state);
        Player player = context.getPlayer();
        ItemStack card = context.getItemInHand();

        // Sneak-use records this skyport on the card, same as on a drone port ...
        if (player != null && player.isSecondaryUseActive()) {
            write(card, server.dimension(), base);
            tell(player, Component.translatable("ouka.drone_card.recorded", base.getX(), base.getY(), base.getZ()));
            return InteractionResult.SUCCESS_SERVER;
        }

        // ... a plain use inserts the card into the skyport
        if (!(server.getBlockEntity(base) instanceof SkyportBlockEntity port)) {
            return InteractionResult.PASS;
        }
        // A refused insert leaves the card in hand and only shows the full message.
        if (!port.insertCard(card)) {
            tell(player, Component.translatable("ouka.logistics_skyport.cards_full"));
            return InteractionResult.SUCCESS_SERVER;
        }
        // Creative players keep the card; a use with no player consumes it like a survival use.
        if (player == null || !player.getAbilities().instabuild) {
            card.shrink(1);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Null-safe, because the use context may have no player.
     */
    private static void tell(Player player, Component message) {
        if (player != null) {
            player.sendOverlayMessage(message);
        }
    }

    @Override
    public void appendHoverText(
        ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag
    ) {
        super.appendHoverText(stack, context, display, lines, flag);
        Optional<Target> target = read(stack);
        // Blank cards show the blank line; otherwise the coordinates and dimension id come
        // straight from read.
        MutableComponent summary = target.isEmpty()
            ? Component.translatable("ouka.drone_card.blank")
            : Component.translatable(
                "ouka.drone_card.destination",
                target.get().pos().getX(), target.get().pos().getY(), target.get().pos().getZ(),
                target.get().dimension().identifier().toString()
            );
        lines.accept(summary.withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("ouka.drone_card.usage").withStyle(ChatFormatting.DARK_GRAY));
    }
}
