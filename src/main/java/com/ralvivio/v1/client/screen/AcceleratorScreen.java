/*
 * Client screen for a tachyon accelerator. A segmented toggle picks a level from 200% to 1000% and
 * sends it to the server, and the labels show state, power draw, stored energy and the boost on
 * the faced machine. All vertical positions come from Layout, built from the font before the
 * superclass needs the height. A synced percent of 0 is treated as not yet synced. After a local
 * change, containerTick waits ADOPT_AFTER ticks before the synced percent may overwrite the
 * toggle.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.client.screen.glass.GlassToggle;
import com.ralvivio.v1.common.net.AcceleratorConfigPayload;
import com.ralvivio.v1.industry.accelerator.AcceleratorLevels;
import com.ralvivio.v1.industry.accelerator.AcceleratorMenu;
import com.ralvivio.v1.industry.accelerator.AcceleratorState;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlockEntity;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

/**
 * 超光速加速器的屏幕。顶部用分段切换选择档位 (200%..1000%), 下方依次显示加速器状态、耗电与能量、
 * 目标机器的加速倍率与功耗, 最后是提示。
 *
 * <p>切换档位后先只在本地显示新档位; 满 {@link #ADOPT_AFTER} tick 后才按服务器同步回来的档位更新选中项。
 *
 * <p>各行的 Y 由 {@link Layout#of} 预先算好: 对每一行都用所有可能出现的文本测出最多行数。
 */
public class AcceleratorScreen extends AbstractContainerScreen<AcceleratorMenu> {
    /** 切换档位后, 至少过这么多 tick 才采用服务器同步回的档位. */
    static final int ADOPT_AFTER = 10;
    /** 屏幕宽度. */
    public static final int WIDTH = 220;
    /** 左右内边距. */
    static final int PAD = 8;
    /** 文本可用宽度. */
    static final int TEXT_WIDTH = WIDTH - 2 * PAD;

    /** 状态文字相对状态色点的缩进. */
    static final int STATE_INDENT = 9;

    /** 标题 Y. */
    static final int TITLE_Y = 6;
    /** 档位切换条高度, y={@link Layout#toggleY()}. */
    static final int TOGGLE_HEIGHT = 16;
    /** 能量条高度. */
    static final int ENERGY_BAR_HEIGHT = 6;
    /** 相邻行之间的间距. */
    static final int GAP = 3;

    private static final Component LEVEL =
            Component.translatable("ouka.tachyon_accelerator.screen.level");
    private static final Component HINT =
            Component.translatable("ouka.tachyon_accelerator.screen.hint");

    /** 输出面上没有可加速的机器时显示. */
    private static final Component NO_MACHINE =
            Component.translatable("ouka.tachyon_accelerator.screen.no_machine");

    /** 按字体预先算好的竖向布局. */
    private final Layout layout;
    /**
     * Zero-sized until init replaces it, so panelBounds returns all zeros before init.
     */
    private GlassPanel panel = new GlassPanel(0, 0, 0, 0);
    /** {@link #init} 之前为 null, 此时 {@link #levelCentre} 返回空数组. */
    private @Nullable GlassToggle levels;
    /** 距上次发出档位切换的 tick 数. Integer.MAX_VALUE = 本屏幕还没切换过. */
    private int sinceChange = Integer.MAX_VALUE;

    /**
     * 按当前字体计算布局.
     */
    public AcceleratorScreen(AcceleratorMenu menu, Inventory playerInventory, Component title) {
        // The layout is computed before the superclass constructor runs, because its height is
        // passed in as the image height.
        this(menu, playerInventory, title, Layout.of(Minecraft.getInstance().font, title));
    }

    /** 布局先算好, 以确定屏幕高度. */
    private AcceleratorScreen(AcceleratorMenu menu, Inventory playerInventory, Component title, Layout layout) {
        super(menu, playerInventory, title, WIDTH, layout.height());
        this.layout = layout;
    }

    /**
     * 屏幕的竖向度量: 各行的行数与 Y, 以及总高度.
     */
    record Layout(int titleLines, int ruleY, int toggleY,
                  int stateLines, int stateY, int drawLines, int drawY, int barY,
                  int machineLines, int machineY, int powerLines, int powerY,
                  int hintLines, int hintY, int height) {
        /** 按字体行高和每行所有可能文本的最多行数, 计算各行 Y. */
        static Layout of(Font font, Component title) {
            // Each row reserves as many lines as its longest possible text wraps to, so the panel
            // height never depends on live values.
            int line = font.lineHeight;
            int titleLines = ScreenText.lineCount(font, TEXT_WIDTH, title);

            // 状态行: 所有状态文本, 按缩进后的宽度折行.
            List<Component> stateProbes = new ArrayList<>();
            for (AcceleratorState s : AcceleratorState.values()) {
                stateProbes.add(Component.translatable(s.key()));
            }
            int stateLines = ScreenText.lineCount(font, TEXT_WIDTH - STATE_INDENT, stateProbes);

            List<Component> drawProbes = new ArrayList<>();
            List<Component> machineProbes = new ArrayList<>();
            List<Component> powerProbes = new ArrayList<>();
            machineProbes.add(NO_MACHINE);
            // 耗电行: 所有档位 × 能量千分比.
            for (int percent = 200; percent <= 1000; percent += 200) {
                for (int permille = 0; permille <= 1000; permille += 10) {
                    drawProbes.add(drawText(percent, permille));
                }
            }
            // 机器行与功耗行: 所有超频档位 × 加速倍率.
            for (int boost : Overclock.MARKS) {
                for (int boostQuarters = 4; boostQuarters <= 40; boostQuarters += 4) {
                    // The speed in sixteenths is the machine's quarters times the boost in
                    // quarters, capped at 800 (×50.00).
                    int speed = Math.min(boost * boostQuarters, 800);
                    powerProbes.add(powerText(speed));
                    machineProbes.add(machineText(boost, 0, speed));
                    // Each combination is probed with the unknown boost (factor 0, shown as ?) and
                    // with every boost from 4 to 40.
                    for (int factor = 4; factor <= 40; factor += 4) {
                        machineProbes.add(machineText(boost, factor, speed));
                    }
                }
            }
            int drawLines = ScreenText.lineCount(font, TEXT_WIDTH, drawProbes);
            int machineLines = ScreenText.lineCount(font, TEXT_WIDTH, machineProbes);
            int powerLines = ScreenText.lineCount(font, TEXT_WIDTH, powerProbes);
            int hintLines = ScreenText.lineCount(font, TEXT_WIDTH, HINT);
            // With a 9-pixel line height and one line per row: ruleY = 6+9+2 = 17, toggleY 24,
            // stateY 48, drawY 60, barY 72, machineY 86, powerY 98, hintY 110, and height =
            // 110+9+3+2 = 124.
            int ruleY = TITLE_Y + titleLines * line + line / 4;
            int toggleY = ruleY + GAP + 4;
            int stateY = toggleY + TOGGLE_HEIGHT + PAD;
            int drawY = stateY + stateLines * line + GAP;
            int barY = drawY + drawLines * line + GAP;
            int machineY = barY + ENERGY_BAR_HEIGHT + PAD;
            int powerY = machineY + machineLines * line + GAP;
            int hintY = powerY + powerLines * line + GAP;
            int height = hintY + hintLines * line + GAP + line / 4;
            return new Layout(titleLines, ruleY, toggleY,
                    stateLines, stateY, drawLines, drawY, barY,
                    machineLines, machineY, powerLines, powerY,
                    hintLines, hintY, height);
        }
    }

    /** 耗电行: 档位对应的功率与能量百分比. */
    static Component drawText(int percent, int permille) {
        // Permille is clamped to 0..1000 and integer-divided by 10, so 537 shows as 53.
        return Component.translatable("ouka.tachyon_accelerator.screen.draw",
                EnergyFormat.watts(AcceleratorLevels.draw(percent)), Math.clamp(permille, 0, 1000) / 10);
    }

    /**
     * 机器行: 机器倍率、加速百分比 (未知时为 {@code ?}) 与实际速度; 加速后超过上限时用 {@code machine_capped}.
     */
    static Component machineText(int quarters, int boostFactor, int speedQuarters) {
        // quarters is divided by 4 and speedQuarters by 16. Quarters 8, boost 12 and speed 96 give
        // ×2.00, 300 and ×6.00.
        String level = String.format(Locale.ROOT, "×%.2f", quarters / 4.0);
        String pct = boostFactor > 0 ? Integer.toString(boostFactor * 25) : "?";
        String speed = String.format(Locale.ROOT, "×%.2f", speedQuarters / 16.0);
        // The capped key is chosen when the uncapped product exceeds 800, as with 40 × 24 = 960.
        // An unknown boost (0) never picks it.
        return boostFactor > 0 && quarters * boostFactor > 800
                ? Component.translatable("ouka.tachyon_accelerator.screen.machine_capped", level, pct, speed)
                : Component.translatable("ouka.tachyon_accelerator.screen.machine", level, pct, speed);
    }

    /**
     * 推算当前施加到机器上的加速值; 推不出时返回 0.
     */
    static int appliedBoost(AcceleratorState state, int percent, int quarters, int sixteenths, int machineBoost) {
        // 正在加速: 按当前档位.
        if (state == AcceleratorState.BOOSTING) {
            // While boosting, the boost comes from the selected level rather than from the synced
            // speed.
            return AcceleratorLevels.boostQuarters(percent);
        }
        // 机器自身的超频与实际速度一致时用它.
        if (wholeBoost(machineBoost) && Math.min(quarters * machineBoost, 800) == sixteenths) {
            return machineBoost;
        }
        // 否则从未封顶的实际速度反推.
        if (quarters > 0 && sixteenths < 800 && sixteenths % quarters == 0
                && wholeBoost(sixteenths / quarters)) {
            return sixteenths / quarters;
        }
        return 0;
    }

    /** 有效加速值: 4..40 且为 4 的倍数. */
    private static boolean wholeBoost(int boostFactor) {
        return boostFactor >= 4 && boostFactor <= 40 && boostFactor % 4 == 0;
    }

    /**
     * 功耗行: 功耗倍数 = 速度倍率的平方.
     */
    static Component powerText(int speedQuarters) {
        // Squares the speed multiplier: 96 sixteenths is ×6.0 and prints as 36.0.
        double mul = speedQuarters / 16.0;
        return Component.translatable("ouka.tachyon_accelerator.screen.machine_power",
                String.format(Locale.ROOT, "%.1f", mul * mul));
    }

    /** 面板位置与尺寸 {x, y, width, height}. */
    public int[] panelBounds() {
        // A new array is built on each call.
        return new int[]{panel.x(), panel.y(), panel.width(), panel.height()};
    }

    /** 指定档位段的中心坐标; {@link #init} 之前返回空数组. */
    public double[] levelCentre(int percent) {
        return levels == null ? new double[0] : levels.segmentCentre(AcceleratorLevels.index(percent));
    }

    @Override
    protected void init() {
        super.init();
        // The panel is rebuilt on every init, so it follows leftPos and topPos after a resize.
        panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
        // 档位选项: 200%..1000%, 步长 200%.
        List<Component> generators = new ArrayList<>();
        for (int p = 200; p <= 1000; p += 200) {
            generators.add(Component.literal(p + "%"));
        }
        // 服务器尚未同步 (percent 为 0) 时显示 200%.
        int shown = AcceleratorLevels.index(menu.percent() == 0 ? 200 : menu.percent());
        // Segment idx maps back to a percent as 200 + idx × 200, so idx 0 sends 200 and idx 4
        // sends 1000.
        levels = addRenderableWidget(new GlassToggle(leftPos + PAD, topPos + layout.toggleY(), TEXT_WIDTH,
                TOGGLE_HEIGHT, LEVEL, generators, new int[0], shown, idx -> send(200 + idx * 200)));
    }

    /**
     * 把新档位发给服务器, 并重新开始计时.
     */
    private void send(int percent) {
        ClientPlayNetworking.send(new AcceleratorConfigPayload(menu.pos(), percent));
        // Restarting the count stops the synced percent from replacing the local choice for the
        // next ADOPT_AFTER ticks.
        sinceChange = 0;
    }

    /**
     * 切换后满 {@link #ADOPT_AFTER} tick, 才按服务器同步的档位悄悄更新选中项.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        // MAX_VALUE is held rather than incremented, because an increment would overflow to a
        // negative count.
        sinceChange = sinceChange == Integer.MAX_VALUE ? Integer.MAX_VALUE : sinceChange + 1;
        // Before any change the count stays at MAX_VALUE, so the toggle follows the synced percent
        // every tick. After send, the synced percent is adopted from the tenth tick on. A percent
        // of 0 is never adopted.
        if (sinceChange >= ADOPT_AFTER && levels != null && menu.percent() != 0) {
            levels.setSelectedQuietly(AcceleratorLevels.index(menu.percent()));
        }
    }

    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /** 模糊背景、玻璃面板、分隔线与能量条. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                  float partialTick) {
        extractBlurredBackground(graphics);
        panel.extract(graphics);
        int l = leftPos;
        int t = topPos;
        // Background coordinates add leftPos and topPos. The rule sits under the title at ruleY.
        GlassTheme.hairline(graphics, l + PAD, l + imageWidth - PAD, t + layout.ruleY);
        int bar = t + layout.barY;
        GlassTheme.well(graphics, l + PAD, bar, l + imageWidth - PAD, bar + ENERGY_BAR_HEIGHT);
        // The fill width is the well's inner width times the clamped permille: with imageWidth 220
        // the inner width is 202, so 500 permille fills 101 pixels.
        int energy = Math.round((imageWidth - 2 * PAD - 2) * Math.clamp(menu.energyPermille(), 0, 1000)
                / 1000.0F);
        if (energy > 0) {
            // The fill is inset by one pixel on each side inside the well.
            graphics.fill(l + PAD + 1, bar + 1, l + PAD + 1 + energy, bar + ENERGY_BAR_HEIGHT - 1, -8519760);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Layout at = layout;
        // Label coordinates add no leftPos or topPos, unlike extractBackground.
        ScreenText.draw(graphics, font, title, PAD, TITLE_Y, TEXT_WIDTH, -657929);
        // 状态色点与状态文字.
        AcceleratorState state = menu.state();
        int dot = stateColour(state);
        // Two overlapping fills, 3×5 and 5×3, form a small rounded dot.
        graphics.fill(PAD + 1, at.stateY + 1, PAD + 4, at.stateY + 6, dot);
        graphics.fill(PAD, at.stateY + 2, PAD + 5, at.stateY + 5, dot);
        ScreenText.draw(graphics, font, Component.translatable(state.key()),
                PAD + STATE_INDENT, at.stateY, TEXT_WIDTH - STATE_INDENT, -657929);
        // 服务器尚未同步时按 200% 显示.
        int percent = menu.percent() == 0 ? 200 : menu.percent();
        ScreenText.draw(graphics, font, drawText(percent, menu.energyPermille()),
                PAD, at.drawY, TEXT_WIDTH, -6184534);
        // 机器行与功耗行.
        int machineQuarters = menu.machineQuarters();
        // Fewer than 4 quarters, which is below ×1.00, is treated as no target machine.
        if (machineQuarters < 4) {
            ScreenText.draw(graphics, font, NO_MACHINE, PAD, at.machineY, TEXT_WIDTH, -14249);
        } else {
            int sixteenths = menu.machineSixteenths();
            // While boosting, the machine's own overclock is not looked up, since appliedBoost
            // returns the selected level's value first.
            int boost = appliedBoost(state, percent, machineQuarters, sixteenths,
                    state == AcceleratorState.BOOSTING ? 0 : boostPct());
            ScreenText.draw(graphics, font, machineText(machineQuarters, boost, sixteenths), PAD, at.machineY,
                    TEXT_WIDTH, state == AcceleratorState.BOOSTING ? -419463256 : -657929);
            ScreenText.draw(graphics, font, powerText(sixteenths), PAD, at.powerY, TEXT_WIDTH,
                    -6184534);
        }
        ScreenText.draw(graphics, font, HINT, PAD, at.hintY, TEXT_WIDTH, -10724250);
    }

    /** 加速器朝向所指机器自身的超频加速值; 取不到时为 0. */
    private int boostPct() {
        // Returns 0 when there is no client level or the block at menu.pos() is not a tachyon
        // accelerator.
        if (minecraft == null || minecraft.level == null
                || !(minecraft.level.getBlockEntity(menu.pos()) instanceof TachyonAcceleratorBlockEntity pylon)) {
            return 0;
        }
        // The machine is the block one step along the accelerator's facing, and baseEntity
        // resolves it from that position and its state.
        var support = menu.pos().relative(pylon.facing());
        return MachineParts.baseEntity(minecraft.level, support,
                minecraft.level.getBlockState(support)) instanceof Overclock.Holder holder
                ? holder.overclock().boostQuarters() : 0;
    }

    /** 状态色点颜色. */
    static int stateColour(AcceleratorState state) {
        // The switch must cover every AcceleratorState, so a new state will not compile without a
        // colour here. NO_MACHINE and SHARED share one colour.
        return switch (state) {
            case BOOSTING -> -8519760;
            case UNPOWERED -> -38022;
            case NO_MACHINE, SHARED -> -14249;
        };
    }
}
