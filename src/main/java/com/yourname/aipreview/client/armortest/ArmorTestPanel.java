/*
 * Draws the armor-test side panel from top to bottom using a running y cursor. mouseClicked and
 * mouseScrolled map input back to the same controls by recomputing that layout. The controls write
 * ArmorTestController fields directly: the x-ray toggle, shell stepping, the scrollable shell list
 * and the charge buttons. Below the controls, draw shows the last result's summary and a per-layer
 * table, coloring only the layers the controller's animation has reached. The offsets in draw and
 * in mouseClicked must stay in step, or clicks will land on the wrong control.
 */
package com.yourname.aipreview.client.armortest;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** 装甲测试侧栏的绘制与输入。 */
public final class ArmorTestPanel {

    private ArmorTestPanel() {
    }

    public static void draw(GuiGraphics g, Font font, ArmorTestController ctrl,
                            int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xEE1A1C20);
        g.m_280509_(x, y, x + 3, y + h, 0xFFD4B45A);

        g.m_280056_(font, "装甲测试", x + 10, y + 6, 0xFFE6E8EC, false);
        g.m_280056_(font, "CBC 动量穿甲", x + 10, y + 18, 0xFF9AA0AA, false);
        g.m_280056_(font, "红配重 橙危重 黄炮座", x + 10, y + 28, 0xFFC8A060, false);

        // The first control starts 42 px down, leaving room for the three header lines above it.
        int ty = y + 42;
        drawBtn(g, font, x + 10, ty, w - 20, 14,
                ctrl.xrayEnabled ? "弱点透视：开" : "弱点透视：关",
                ctrl.xrayEnabled ? 0xFF3A5A40 : 0xFF3A3A40, 0xFFE6E8EC);
        ty += 18;

        ArmorShellSpec shell = ctrl.shell();
        g.m_280056_(font, "弹种", x + 10, ty, 0xFF6A707A, false);
        ty += 11;
        drawBtn(g, font, x + 10, ty, 16, 14, "◀", 0xFF2A3038, 0xFFE6E8EC);
        String name = shell == null ? "?" : shell.displayName();
        g.m_280509_(x + 28, ty, x + w - 28, ty + 14, 0xFF2A3038);
        // The name is centered on the panel's midpoint between the two arrows and is cut to 12
        // characters.
        g.m_280137_(font, trim(name, 12), x + w / 2, ty + 3, 0xFFE6E8EC);
        drawBtn(g, font, x + w - 26, ty, 16, 14, "▶", 0xFF2A3038, 0xFFE6E8EC);
        ty += 16;

        if (shell != null) {
            g.m_280056_(font,
                    shell.source() + " pen " + fmt(shell.penetration())
                            + " mass " + fmt(shell.durabilityMass()),
                    x + 10, ty, 0xFF9AA0AA, false);
            ty += 11;
        }

        drawBtn(g, font, x + 10, ty, w - 20, 14,
                ctrl.shellListOpen ? "收起弹种列表 ▲" : "展开弹种列表 ▼",
                0xFF2A3540, 0xFFD4B45A);
        ty += 16;

        if (ctrl.shellListOpen) {
            List<ArmorShellSpec> all = ArmorShellCatalog.all();
            int rowH = 12;
            // The row count comes from the height left below the list after reserving 120 px for
            // the later sections, bounded to 2..6. For example, h = 300 with the list starting 100
            // px down gives (300 - 100 - 120) / 12 = 6 rows.
            int viewRows = Math.min(6, Math.max(2, (h - (ty - y) - 120) / rowH));
            int maxScroll = Math.max(0, all.size() - viewRows);
            // Clamping here corrects scroll values left by mouseScrolled's looser bound or by a
            // panel that has become shorter.
            ctrl.shellListScroll = Mth.m_14045_(ctrl.shellListScroll, 0, maxScroll);
            g.m_280509_(x + 8, ty, x + w - 8, ty + viewRows * rowH + 2, 0xFF15171A);
            for (int i = 0; i < viewRows; i++) {
                int idx = ctrl.shellListScroll + i;
                if (idx >= all.size()) {
                    break;
                }
                int ry = ty + 1 + i * rowH;
                boolean sel = idx == ctrl.shellIndex;
                if (sel) {
                    g.m_280509_(x + 9, ry, x + w - 9, ry + rowH, 0xFF3A4550);
                }
                ArmorShellSpec s = all.get(idx);
                g.m_280056_(font, trim(s.displayName(), 14), x + 12, ry + 2,
                        sel ? 0xFFE8C070 : 0xFF9AA0AA, false);
            }
            ty += viewRows * rowH + 6;
        }

        g.m_280056_(font, "装药(=初速)", x + 10, ty, 0xFF6A707A, false);
        ty += 11;
        int btnW = 28;
        drawBtn(g, font, x + 10, ty, btnW, 16, "-", 0xFF3A4550, 0xFFE6E8EC);
        g.m_280509_(x + 10 + btnW + 4, ty, x + w - 10 - btnW - 4, ty + 16, 0xFF2A3038);
        g.m_280137_(font, String.format("%.1f", ctrl.charge), x + w / 2,
                ty + 4, 0xFFE8C070);
        drawBtn(g, font, x + w - 10 - btnW, ty, btnW, 16, "+", 0xFF3A4550, 0xFFE6E8EC);
        ty += 20;

        g.m_280056_(font, "左键点装甲试射", x + 10, ty, 0xFFD4B45A, false);
        ty += 11;
        g.m_280056_(font, "右键拖拽旋转", x + 10, ty, 0xFF6A707A, false);
        ty += 14;

        ArmorTestResult r = ctrl.result;
        if (r == null) {
            g.m_280056_(font, "点击船体表面开炮", x + 10, ty, 0xFF6A707A, false);
            return;
        }

        // MISS falls through to the default color.
        int statusCol = switch (r.finalOutcome) {
            case PENETRATE -> 0xFF5AD47A;
            case STOP -> 0xFFE06050;
            case BOUNCE -> 0xFFE8C070;
            case SHATTER -> 0xFFFF8090;
            default -> 0xFF9AA0AA;
        };
        g.m_280056_(font, trim(r.summary, 26), x + 10, ty, statusCol, false);
        ty += 12;

        // This line appears only when the explosive effect behind the armor exceeds 0.05. It also
        // shows how many cells were broken.
        if (r.behindArmorExplosive > 0.05f) {
            g.m_280056_(font, String.format("后效≈%.1f 毁%d块", r.behindArmorExplosive,
                            r.broken == null ? 0 : r.broken.size()),
                    x + 10, ty, 0xFFFF9040, false);
            ty += 12;
        }

        g.m_280056_(font, "层 结果  H/T  动量", x + 10, ty, 0xFF6A707A, false);
        ty += 11;
        // The table shows as many 11 px rows as fit above an 8 px bottom margin, and always at
        // least one. Rows that don't fit are counted in the line after the loop.
        int show = Math.min(r.layers.size(), Math.max(1, (h - (ty - y) - 8) / 11));
        int highlight = ctrl.highlightedLayerCount();
        for (int i = 0; i < show; i++) {
            ArmorTestResult.Layer layer = r.layers.get(i);
            // Layers past highlightedLayerCount are drawn dimmed, so the table fills in as the
            // animation plays.
            boolean hi = i < highlight;
            int col = hi ? outcomeColor(layer.outcome()) : 0xFF4A5058;
            String line = String.format("%d %s %.1f/%.1f %.0f",
                    i + 1, shortOut(layer.outcome()), layer.hardness(), layer.toughness(), layer.momentum());
            g.m_280056_(font, trim(line, 24), x + 10, ty, col, false);
            ty += 11;
        }
        if (r.layers.size() > show) {
            g.m_280056_(font, "+" + (r.layers.size() - show) + " 层…", x + 10, ty, 0xFF6A707A, false);
        }
    }

    private static void drawBtn(GuiGraphics g, Font font, int x, int y, int w, int h,
                                String label, int bg, int fg) {
        g.m_280509_(x, y, x + w, y + h, bg);
        g.m_280137_(font, label, x + w / 2, y + (h - 8) / 2, fg);
    }

    public static boolean mouseClicked(ArmorTestController ctrl, int x, int y, int w, int h,
                                       double mx, double my) {
        // Clicks outside the panel return false so the caller can handle them. Any click inside
        // returns true, even when it hits no control.
        if (mx < x || my < y || mx >= x + w || my >= y + h) {
            return false;
        }
        int ty = y + 42;
        if (hit(mx, my, x + 10, ty, w - 20, 14)) {
            ctrl.xrayEnabled = !ctrl.xrayEnabled;
            return true;
        }
        // The 29 px step is the 18 px x-ray row plus the 11 px label, which lands on the shell
        // selector row.
        ty += 29;
        if (hit(mx, my, x + 10, ty, 16, 14)) {
            ctrl.nextShell(-1);
            return true;
        }
        if (hit(mx, my, x + w - 26, ty, 16, 14)) {
            ctrl.nextShell(1);
            return true;
        }
        // The name box between the arrows toggles the list, just like the list button below.
        if (hit(mx, my, x + 28, ty, w - 56, 14)) {
            ctrl.shellListOpen = !ctrl.shellListOpen;
            return true;
        }
        ty += 16;
        // This mirrors draw: the info line takes 11 px only when a shell is selected.
        ArmorShellSpec shell = ctrl.shell();
        if (shell != null) {
            ty += 11;
        }
        if (hit(mx, my, x + 10, ty, w - 20, 14)) {
            ctrl.shellListOpen = !ctrl.shellListOpen;
            return true;
        }
        ty += 16;
        if (ctrl.shellListOpen) {
            List<ArmorShellSpec> all = ArmorShellCatalog.all();
            int rowH = 12;
            // This uses the same row formula as draw, so the row hit boxes line up with the drawn
            // rows.
            int viewRows = Math.min(6, Math.max(2, (h - (ty - y) - 120) / rowH));
            for (int i = 0; i < viewRows; i++) {
                int idx = ctrl.shellListScroll + i;
                if (idx >= all.size()) {
                    break;
                }
                int ry = ty + 1 + i * rowH;
                if (hit(mx, my, x + 9, ry, w - 18, rowH)) {
                    ctrl.selectShell(idx);
                    return true;
                }
            }
            ty += viewRows * rowH + 6;
        }
        // The 11 px step skips the charge label to reach the button row.
        ty += 11;
        int btnW = 28;
        if (hit(mx, my, x + 10, ty, btnW, 16)) {
            ctrl.adjustCharge(-0.5f);
            return true;
        }
        if (hit(mx, my, x + w - 10 - btnW, ty, btnW, 16)) {
            ctrl.adjustCharge(0.5f);
            return true;
        }
        int midL = x + 10 + btnW + 4;
        int midR = x + w - 10 - btnW - 4;
        if (hit(mx, my, midL, ty, midR - midL, 16)) {
            double mid = (midL + midR) * 0.5;
            // Clicking the value box left of its center lowers the charge by 0.5, and clicking
            // right of center raises it by 0.5.
            ctrl.adjustCharge(mx < mid ? -0.5f : 0.5f);
            return true;
        }
        return true;
    }

    public static boolean mouseScrolled(ArmorTestController ctrl, int x, int y, int w, int h,
                                        double mx, double my, double delta) {
        if (!ctrl.shellListOpen || mx < x || my < y || mx >= x + w || my >= y + h) {
            return false;
        }
        // A positive delta moves the list toward the top. Only the sign of delta is used, so each
        // event scrolls exactly one row.
        ctrl.shellListScroll -= (int) Math.signum(delta);
        // This bound allows the fewest rows draw shows (2). draw re-clamps against its own row count
        // on the next frame.
        int max = Math.max(0, ArmorShellCatalog.all().size() - 2);
        ctrl.shellListScroll = Mth.m_14045_(ctrl.shellListScroll, 0, max);
        return true;
    }

    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        // The right and bottom edges are exclusive.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    private static int outcomeColor(ArmorTestResult.Outcome o) {
        return switch (o) {
            case PENETRATE -> 0xFF5AD47A;
            case STOP -> 0xFFE06050;
            case BOUNCE -> 0xFFE8C070;
            case SHATTER -> 0xFFFF8090;
            default -> 0xFF9AA0AA;
        };
    }

    private static String shortOut(ArmorTestResult.Outcome o) {
        return switch (o) {
            case PENETRATE -> "穿";
            case STOP -> "停";
            case BOUNCE -> "跳";
            case SHATTER -> "碎";
            default -> "?";
        };
    }

    private static String fmt(float v) {
        return String.format("%.2f", v);
    }

    private static String trim(String s, int max) {
        if (s == null) {
            return "";
        }
        if (s.length() <= max) {
            return s;
        }
        // The string is cut to max - 1 characters plus an ellipsis, so the result stays at max
        // characters. For example, "abcdef" with max 4 gives "abc…".
        return s.substring(0, Math.max(0, max - 1)) + "…";
    }

    public static boolean keyPressed(ArmorTestController ctrl, int key) {
        // The panel handles no keys, and returning false leaves them to the caller.
        return false;
    }
}
