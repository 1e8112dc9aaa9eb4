/*
 * An item that binds itself to a formed vault and then opens that vault's remote terminal. Using
 * it on a vault controller runs the controller's structure check and looks the controller up in
 * the server's VaultLedger. If a vault is found, its id, the dimension and the controller position
 * are stored as the stack's UPLINK_BINDING component. Right-clicking in the air passes to
 * Uplinks.open, which needs that component, and the tooltip reads the same component to show where
 * the PDA is bound.
 */
package com.ralvivio.v1.industry.uplink;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.UplinkBindingComponent;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.vault.VaultControllerBlock;
import com.ralvivio.v1.industry.vault.VaultControllerBlockEntity;
import com.ralvivio.v1.industry.vault.VaultLedger;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class DimensionalUplinkPdaItem extends Item {
    /**
     * Shared hint lines; appendHoverText styles copies of them, so these constants themselves are
     * never restyled.
     */
    public static final Component HINT_BIND = Component.translatable("ouka.dimensional_uplink_pda.hint.bind");
    public static final Component HINT_OPEN = Component.translatable("ouka.dimensional_uplink_pda.hint.open");
    public static final Component HINT_KEY  = Component.translatable("ouka.dimensional_uplink_pda.hint.key");

    public DimensionalUplinkPdaItem(Properties properties) {
        super(properties);
    }

    /** 对准中枢使用：先复查结构，已成型则绑定该库；未成型给提示。*/
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Any block other than a vault controller returns PASS, so the click goes to other
        // handling and the stack is left untouched.
        if (!(level.getBlockState(pos).getBlock() instanceof VaultControllerBlock)) {
            return InteractionResult.PASS;
        }
        // Binding happens only on the server; on the client the method falls through to SUCCESS
        // without changing the stack.
        if (level instanceof ServerLevel server && context.getPlayer() instanceof ServerPlayer player) {
            if (server.getBlockEntity(pos) instanceof VaultControllerBlockEntity controller) {
                // The structure check runs before the ledger lookup, so the lookup sees the state
                // just checked; if the block entity is missing, the check is skipped.
                controller.check(server);
            }
            VaultLedger.Vault vault = VaultLedger.get(server).byController(pos);
            // No ledger entry for this controller means the structure is not formed; the PDA stays
            // unbound, but the click still counts as handled.
            if (vault == null) {
                player.sendOverlayMessage(Component.translatable("ouka.dimensional_uplink_pda.not_formed"));
                return InteractionResult.SUCCESS_SERVER;
            }
            // Any earlier binding is overwritten; Uplinks.resolve later compares the stored id
            // with the vault listed at this controller, so the binding stops resolving if that id
            // changes.
            context.getItemInHand().set(OukaDataComponents.UPLINK_BINDING,
                    new UplinkBindingComponent(vault.id(), server.dimension(), pos));
            player.sendOverlayMessage(Component.translatable("ouka.dimensional_uplink_pda.bound",
                    pos.getX(), pos.getY(), pos.getZ(), server.dimension().identifier().toString()));
            OukaSounds.toPlayer(player, OukaSounds.UI_UPLINK_OPEN, SoundSource.PLAYERS, 0.6f, 1.3f);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /** 右键打开终端（见 Uplinks#open）；未绑定仅给提示。 */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An unbound PDA fails on both sides, and only the server sends the hint.
        if (!stack.has(OukaDataComponents.UPLINK_BINDING)) {
            if (player instanceof ServerPlayer server) {
                server.sendOverlayMessage(Component.translatable("ouka.dimensional_uplink_pda.not_bound"));
            }
            return InteractionResult.FAIL;
        }
        // Uplinks.open checks the binding again and opens the menu; when it returns false (vault
        // lost or menu not opened), the result is FAIL.
        if (level instanceof ServerLevel && player instanceof ServerPlayer server) {
            return Uplinks.open(server, hand) ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }

    /** 绑定状态 + 操作提示，逐条分行。*/
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        UplinkBindingComponent binding = stack.get(OukaDataComponents.UPLINK_BINDING);
        // Without a binding, only the bind hint is shown; with one, the bound coordinates and
        // dimension come before the open and key hints.
        if (binding == null) {
            lines.accept(HINT_BIND.copy().withStyle(ChatFormatting.GRAY));
            return;
        }
        lines.accept(Component.translatable("ouka.dimensional_uplink_pda.tooltip.bound",
                binding.controller().getX(), binding.controller().getY(), binding.controller().getZ(),
                binding.dimension().identifier().toString()).withStyle(ChatFormatting.AQUA));
        lines.accept(HINT_OPEN.copy().withStyle(ChatFormatting.GRAY));
        lines.accept(HINT_KEY.copy().withStyle(ChatFormatting.GOLD));
    }
}
