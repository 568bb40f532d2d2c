/*
 * Static drawing helpers for a dark, neon-accented radar console GUI, built from GuiGraphics
 * rectangle and gradient calls plus the class's own line, circle, arc and wedge rasterizers.
 * Composite pieces such as windows, scope wells, cards, chips and progress bars stack several
 * translucent layers, and most of them finish with drawBorder or drawRoundedRect. All animation is
 * derived from System.currentTimeMillis at draw time, and the class keeps no mutable state, so
 * callers only need to redraw every frame. Because pulse01 reads the same clock, window glow,
 * section-label bars and primary-button halos pulse in step. StyledButton asks isSelected on every
 * render, and SelectableButton answers that from a supplier.
 */
package com.yourname.aipreview.client.screen;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * 统一战情 GUI：深色面板、霓虹强调、矢量雷达点阵、网格辉光。
 */
public final class RadarGuiTheme {

    // —— 调色板 ——
    public static final int C_BG = 0xF00A121C;
    /**
     * Colours are packed as ARGB ints, alpha in the top byte, as the shifts by 24 elsewhere in
     * this class assume; constants whose top byte is below FF, such as C_GRID or C_ROW_HOVER, are
     * translucent overlays meant to be layered over other fills.
     */
    public static final int C_BG_MID = 0xFF0E1A28;
    public static final int C_BG_LIGHT = 0xFF142436;
    public static final int C_HEADER = 0xF0060C14;
    public static final int C_BORDER = 0xFF2A5068;
    public static final int C_BORDER_SOFT = 0x552A80A0;
    public static final int C_ACCENT = 0xFF00E8FF;
    public static final int C_ACCENT_DIM = 0xFF008899;
    public static final int C_ACCENT_GLOW = 0x4400E8FF;
    public static final int C_TEXT = 0xFFC8D8E8;
    public static final int C_MUTED = 0xFF6A8090;
    public static final int C_WARN = 0xFFFF5A5A;
    public static final int C_GREEN = 0xFF3DFF9A;
    public static final int C_AMBER = 0xFFFFB040;
    public static final int C_BTN = 0xFF1C3040;
    public static final int C_BTN_HOVER = 0xFF2A4860;
    public static final int C_BTN_SELECTED = 0xFF0A3848;
    public static final int C_BTN_DISABLED = 0xFF161820;
    public static final int C_SCOPE = 0xE0040C10;
    public static final int C_SCOPE_FRAME = 0xFF060C12;
    public static final int C_LIST_BG = 0xAA050C14;
    public static final int C_ROW_HOVER = 0x3300E8FF;
    public static final int C_ROW_SEL = 0x5500C8E0;
    public static final int C_GRID = 0x2200E8FF;
    public static final int C_SWEEP = 0xFF00E8FF;

    /**
     * Title-bar height shared by drawWindow for the header band, its divider line, and the top of
     * the scanline and vignette area, so content placed under the header should start at y +
     * HEADER_H.
     */
    public static final int HEADER_H = 20;

    /**
     * Only static helpers and nested button types live here, so the class is never instantiated.
     */
    private RadarGuiTheme() {}

    /** 自适应窗口宽高（按 fill 比例占屏，不小于最小宽高）。 */
    public static int[] fitWindow(int screenW, int screenH, float fill, int minW, int minH) {
        // Subtracting 8 leaves a 4-pixel margin on each side, but the floor at minW or minH wins
        // on small screens, so the result can then exceed the screen itself.
        int availW = Math.max(minW, screenW - 8);
        int availH = Math.max(minH, screenH - 8);
        // Example: screenW 400, fill 0.8, minW 200 gives availW 392 and a raw width of 313, which
        // is then passed to Mth.m_14045_ with minW and availW as its bounds.
        int w = Mth.m_14045_((int) (availW * fill), minW, availW);
        int h = Mth.m_14045_((int) (availH * fill), minH, availH);
        return new int[]{w, h};
    }

    private static float pulse01() {
        // Sine of wall-clock milliseconds over 420 maps into 0..1 with a period of about 2.64
        // seconds; every caller reads the same clock, so all pulsing elements share one phase.
        return 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 420.0);
    }

    /** 主窗口：双层投影 + 外辉 + 主描边 + 扫描纹。 */
    public static void drawWindow(GuiGraphics g, int x, int y, int w, int h) {
        // Full-detail variant: forwards with lite set to false, so scanlines and vignette are
        // drawn.
        drawWindow(g, x, y, w, h, false);
    }

    /** lite=true 时省略扫描纹等昂贵效果。 */
    public static void drawWindow(GuiGraphics g, int x, int y, int w, int h, boolean lite) {
        // 层 1：长软阴影
        g.m_280509_(x + 4, y + 4, x + w + 4, y + h + 4, 0x70000000);
        // 层 2：中阴影
        g.m_280509_(x + 2, y + 2, x + w + 2, y + h + 2, 0x40000000);
        // 层 3：底板渐变
        g.m_280024_(x, y, x + w, y + h, C_BG, C_BG_LIGHT);
        // 标题栏
        g.m_280509_(x, y, x + w, y + HEADER_H, C_HEADER);
        // Translucent gradient over the opaque header fill gives the title bar a faint top glow
        // without repainting the body.
        g.m_280024_(x, y, x + w, y + HEADER_H, 0x2200E8FF, 0x00000000);
        // 标题底分割 + 深层辉光线
        float p = pulse01();
        // Alpha swings from 80 (p = 0) to 144 (p = 1) over the fixed accent RGB; the shift binds
        // tighter than the OR, so the colour bits stay untouched.
        int accentLine = (80 + (int) (64 * p)) << 24 | 0x00E8FF;
        // Divider sits on the header's last row and is inset 1 pixel so it does not cover the
        // outer border's side columns.
        g.m_280509_(x + 1, y + HEADER_H - 1, x + w - 1, y + HEADER_H, accentLine);
        g.m_280509_(x + 10, y + 5, x + w - 10, y + 6, 0x1800E8FF);
        // 外描边
        drawBorder(g, x, y, w, h, C_BORDER);
        // 第二描边（发光内缘）
        int glowA = 40 + (int) (40 * p);
        // Inner glow border is shifted 1 pixel inward and uses alpha 40..80 from the same pulse
        // value as the divider, so both brighten together.
        drawBorder(g, x + 1, y + 1, w - 2, h - 2, (glowA << 24) | 0x00E8FF);
        // 扫描纹 + 四边暗角（lite 时省略）
        if (!lite) {
            // Effects cover only the body below the header, inset 2 pixels horizontally and 2 at
            // the bottom so they stay inside both border rings.
            drawScanlines(g, x + 2, y + HEADER_H, w - 4, h - HEADER_H - 2);
            drawVignette(g, x + 2, y + HEADER_H, w - 4, h - HEADER_H - 2);
        }
        // Brackets are drawn last so scanlines and vignette never dim them.
        drawCornerBrackets(g, x, y, w, h, C_ACCENT, 12);
    }

    /** 四边暗角，强化战情屏景深感。 */
    private static void drawVignette(GuiGraphics g, int x, int y, int w, int h) {
        // Top and bottom bands are 6 pixels deep and the side bands 5 pixels wide; where they meet
        // in the corners the translucent darkening stacks.
        g.m_280509_(x, y, x + w, y + 6, 0x28000000);
        g.m_280509_(x, y + h - 6, x + w, y + h, 0x28000000);
        g.m_280509_(x, y, x + 5, y + h, 0x18000000);
        g.m_280509_(x + w - 5, y, x + w, y + h, 0x18000000);
    }

    /** 四角强调 L 形角标。 */
    public static void drawCornerBrackets(GuiGraphics g, int x, int y, int w, int h, int c, int len) {
        // Each corner is two rectangles, one horizontal and one vertical, both t = 2 pixels thick
        // and len long, inset 2 pixels from the given box.
        int t = 2;
        g.m_280509_(x + 2, y + 2, x + 2 + len, y + 2 + t, c);
        g.m_280509_(x + 2, y + 2, x + 2 + t, y + 2 + len, c);
        g.m_280509_(x + w - 2 - len, y + 2, x + w - 2, y + 2 + t, c);
        g.m_280509_(x + w - 2 - t, y + 2, x + w - 2, y + 2 + len, c);
        g.m_280509_(x + 2, y + h - 2 - t, x + 2 + len, y + h - 2, c);
        g.m_280509_(x + 2, y + h - 2 - len, x + 2 + t, y + h - 2, c);
        g.m_280509_(x + w - 2 - len, y + h - 2 - t, x + w - 2, y + h - 2, c);
        g.m_280509_(x + w - 2 - t, y + h - 2 - len, x + w - 2, y + h - 2, c);
    }

    /** 扫描纹 + 移动扫描条（模拟 CRT）。 */
    public static void drawScanlines(GuiGraphics g, int x, int y, int w, int h) {
        long t = System.currentTimeMillis();
        // The band moves one row per 40 ms (25 rows a second) and wraps at h; Math.max keeps the
        // modulo divisor at least 1 when h is zero or negative.
        int phase = (int) ((t / 40) % Math.max(1, h));
        // Static scanlines are 1 pixel tall every 3 rows at very low alpha, so they texture the
        // panel without hiding content.
        for (int i = 0; i < h; i += 3) {
            g.m_280509_(x, y + i, x + w, y + i + 1, 0x08000000);
        }
        // 移动扫描带
        int band = phase;
        // The 3-row band is skipped while phase sits in the last 8 rows, so it never runs past the
        // bottom edge before wrapping to the top.
        if (band < h - 8) {
            g.m_280509_(x, y + band, x + w, y + band + 1, 0x1400E8FF);
            g.m_280509_(x, y + band + 1, x + w, y + band + 3, 0x0800E8FF);
        }
    }

    /**
     * Centres the title across width. Example: left 0, width 200 and a 50-pixel title give cx 100
     * and text at x 75, with the glow line running 4 pixels past each end on row top + 15.
     */
    public static void drawTitle(GuiGraphics g, Font font, String title, int left, int top, int width) {
        int tw = font.m_92895_(title);
        int cx = left + width / 2;
        g.m_280056_(font, title, cx - tw / 2, top + 6, C_ACCENT, false);
        // 标题下辉光线
        g.m_280509_(cx - tw / 2 - 4, top + 15, cx + tw / 2 + 4, top + 16, 0x3300E8FF);
    }

    public static void drawSectionLabel(GuiGraphics g, Font font, String label, int x, int y, int w) {
        // Strip is a fixed 12 pixels tall; the label text sits at y + 2 and the trailing rule at y
        // + 5.
        g.m_280509_(x, y, x + w, y + 12, 0x88050C14);
        // 左侧青色强调条
        float p = pulse01();
        // Bar alpha runs 144..208 with the shared pulse, so section labels brighten in step with
        // the window glow.
        int bar = (144 + (int) (64 * p)) << 24 | 0x00E8FF;
        g.m_280509_(x, y, x + 2, y + 12, bar);
        g.m_280509_(x + 2, y, x + 3, y + 12, 0x4400E8FF);
        g.m_280056_(font, label, x + 6, y + 2, C_ACCENT, false);
        // 右侧横线 + 端块
        int lx = x + 6 + font.m_92895_(label) + 6;
        // The trailing rule and end block are drawn only when the label leaves at least 4 pixels
        // of room, so long labels simply omit them.
        if (lx < x + w - 4) {
            g.m_280509_(lx, y + 5, x + w - 3, y + 6, 0x2800E8FF);
            g.m_280509_(x + w - 8, y + 4, x + w - 3, y + 8, 0x4400E8FF);
        }
    }

    public static void drawScopeWell(GuiGraphics g, int x, int y, int size) {
        // 多层框：外框 + 内框 + 底色
        g.m_280509_(x - 3, y - 3, x + size + 3, y + size + 3, C_SCOPE_FRAME);
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF0A141C);
        g.m_280509_(x, y, x + size, y + size, C_SCOPE);
        // 网格线（雷达格）
        for (int i = 8; i < size; i += 16) {
            g.m_280509_(x + i, y + 1, x + i + 1, y + size - 1, 0x0C00E8FF);
            g.m_280509_(x + 1, y + i, x + size - 1, y + i + 1, 0x0C00E8FF);
        }
        // The border ring at offset -2 sits between the outer frame and the inner ring at -1.
        drawBorder(g, x - 2, y - 2, size + 4, size + 4, C_BORDER);
        // 角标强调
        g.m_280509_(x - 2, y - 2, x + 6, y - 1, C_ACCENT);
        g.m_280509_(x + size - 4, y + size + 1, x + size + 2, y + size + 2, C_ACCENT_DIM);
    }

    /** 渐隐扫掠尾迹：从 start 到 scanAngleDeg 渐亮。 */
    public static void drawSweepTrail(GuiGraphics g, int cx, int cy, int radius, double scanAngleDeg, double trailDeg) {
        // Spokes are laid every 2 degrees from start up to the scan angle, with alpha rising
        // linearly from 8 to 64. Example: trailDeg 30 gives 16 spokes ending at full trail alpha
        // on the scan angle.
        double start = scanAngleDeg - trailDeg;
        for (double a = start; a <= scanAngleDeg; a += 2.0) {
            // Math.max guards a zero trail: only one spoke is drawn, at t = 0; a negative trail
            // skips the loop entirely.
            double t = (a - start) / Math.max(1.0, trailDeg);
            int alpha = (int) (8 + 56 * t);
            int color = (alpha << 24) | 0x00E8FF;
            double rad = Math.toRadians(a);
            int px = (int) (cx + radius * Math.cos(rad));
            int py = (int) (cy + radius * Math.sin(rad));
            drawLine(g, cx, cy, px, py, color);
        }
        // 主扫掠线
        double rad = Math.toRadians(scanAngleDeg);
        int x2 = (int) (cx + radius * Math.cos(rad));
        int y2 = (int) (cy + radius * Math.sin(rad));
        // The main line and a copy offset 1 pixel right give the sweep a 2-pixel thickness.
        drawLine(g, cx, cy, x2, y2, C_SWEEP);
        drawLine(g, cx + 1, cy, x2 + 1, y2, 0x8800E8FF);
    }

    public static void drawInsetPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Layer order matters: the base fill, then an inner gradient, then the soft border, then
        // three 1-pixel highlights; drawing the border earlier would let the gradient cover it.
        g.m_280509_(x, y, x + w, y + h, C_LIST_BG);
        g.m_280024_(x + 1, y + 1, x + w - 1, y + h - 1, 0x1800A0C0, 0x08000000);
        drawBorder(g, x, y, w, h, C_BORDER_SOFT);
        // 顶部高光
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x3300E8FF);
        // 底部淡线
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, 0x1400E8FF);
        // 左缘青线
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, 0x2200E8FF);
    }

    public static void drawListRow(GuiGraphics g, int x, int y, int w, int h, boolean selected, boolean hover, int accent) {
        // Selection takes priority over hover, so a hovered selected row keeps the selected look.
        if (selected) {
            g.m_280509_(x, y, x + w, y + h, C_ROW_SEL);
            // 上下边线发光
            g.m_280509_(x, y, x + w, y + 1, 0x6600E8FF);
            g.m_280509_(x, y + h - 1, x + w, y + h, 0x4400E8FF);
        } else if (hover) {
            g.m_280509_(x, y, x + w, y + h, C_ROW_HOVER);
        }
        // The accent stripe is drawn after the row background, and the selected inner line at x +
        // 2 comes after it so it overlays the stripe's shadow column.
        drawRowAccent(g, x, y, h, accent);
        if (selected) {
            g.m_280509_(x + 2, y + 1, x + 3, y + h - 1, 0x8800E8FF);
        }
    }

    public static void drawScrollbar(GuiGraphics g, int x, int y, int h, int scroll, int total, int visible) {
        // Nothing is drawn when all content fits or visible is not positive, which also keeps the
        // later division by total safe.
        if (total <= visible || visible <= 0) {
            return;
        }
        g.m_280509_(x, y, x + 3, y + h, 0x55000000);
        drawBorder(g, x - 1, y - 1, 5, h + 2, 0x3300E8FF);
        // The thumb is proportional to the visible share, with a minimum of 10 pixels. Example: h
        // 100, visible 10, total 40 gives track 25, maxScroll 30, and scroll 15 puts the thumb at
        // y + 37.
        int track = Math.max(10, h * visible / total);
        int maxScroll = Math.max(1, total - visible);
        // scroll is used as given; values from 0 to total - visible keep the thumb inside the
        // track.
        int thumbY = y + (int) ((h - track) * ((float) scroll / maxScroll));
        g.m_280509_(x, thumbY, x + 3, thumbY + track, C_ACCENT_DIM);
        g.m_280509_(x, thumbY, x + 2, thumbY + track, C_ACCENT);
        // 端帽
        g.m_280509_(x, thumbY, x + 3, thumbY + 1, 0x88FFFFFF);
    }

    public static void drawEmptyPlaceholder(GuiGraphics g, Font font, int x, int y, int w, int h, String primary) {
        for (int i = 8; i < w; i += 12) {
            g.m_280509_(x + i, y + 4, x + i + 1, y + h - 4, 0x1000E8FF);
        }
        for (int j = 8; j < h; j += 12) {
            g.m_280509_(x + 4, y + j, x + w - 4, y + j + 1, 0x1000E8FF);
        }
        // 等待动画点
        long t = System.currentTimeMillis();
        // Appends 0 to 3 dots, advancing every 400 ms, so the cycle repeats every 1.6 seconds.
        int dots = (int) ((t / 400) % 4);
        String anim = primary + ".".repeat(dots);
        int tw = font.m_92895_(anim);
        // The primary line is centred horizontally 8 pixels above the middle; the fixed subtitle
        // sits 4 pixels below it.
        g.m_280056_(font, anim, x + (w - tw) / 2, y + h / 2 - 8, C_MUTED, false);
        String sub = "WAITING FOR RETURNS";
        int sw = font.m_92895_(sub);
        g.m_280056_(font, sub, x + (w - sw) / 2, y + h / 2 + 4, 0xFF3A5060, false);
        // 顶边脉冲扫描线
        float pulse = (float) (0.35 + 0.35 * Math.sin(t / 350.0));
        int a = (int) (48 + 80 * pulse) << 24;
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, a | 0x00E8FF);
    }

    public static int drawChip(GuiGraphics g, Font font, String text, int x, int y, int color) {
        int padX = 5;
        int tw = font.m_92895_(text);
        // Width is the text plus 5 pixels padding per side plus 3 for the left colour stripe. The
        // width is returned so callers can place chips side by side by adding it to x.
        int w = tw + padX * 2 + 3;
        int h = 12;
        // darken returns RGB only, so the OR supplies alpha C0; the border likewise replaces the
        // input colour's alpha with E0.
        int bg = 0xC0000000 | darken(color, 0.55f);
        int border = 0xE0000000 | (color & 0x00FFFFFF);
        drawRoundedRect(g, x, y, w, h, bg, border);
        g.m_280509_(x + 1, y + 1, x + 3, y + h - 1, color);
        // 顶部柔光
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x33FFFFFF);
        g.m_280056_(font, text, x + padX + 2, y + 2, color, false);
        return w;
    }

    /**
     * Scales each RGB channel by factor and drops alpha, so callers must OR an alpha back in.
     * Example: 0xFF00E8FF at 0.55 gives green 127 and blue 140. A factor in 0..1 keeps every
     * channel inside its byte.
     */
    private static int darken(int argb, float factor) {
        int r = (int) (((argb >> 16) & 0xFF) * factor);
        int green = (int) (((argb >> 8) & 0xFF) * factor);
        int b = (int) ((argb & 0xFF) * factor);
        return (r << 16) | (green << 8) | b;
    }

    /** 干净版雷达井：渐变底色，无网格线。 */
    public static void drawScopeWellClean(GuiGraphics g, int x, int y, int size) {
        // Same frame geometry as drawScopeWell, but with a gradient floor instead of grid lines,
        // and a corner accent 10 pixels long instead of 8.
        g.m_280509_(x - 3, y - 3, x + size + 3, y + size + 3, C_SCOPE_FRAME);
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF0A141C);
        g.m_280024_(x, y, x + size, y + size, 0xFF061018, 0xFF0A1C28);
        drawBorder(g, x - 2, y - 2, size + 4, size + 4, C_BORDER);
        g.m_280509_(x - 2, y - 2, x + 8, y - 1, C_ACCENT);
        g.m_280509_(x + size - 6, y + size + 1, x + size + 2, y + size + 2, C_ACCENT_DIM);
    }

    /** RWR 扇区底板：8 瓣淡填充 + 外环。 */
    public static void drawRwrSectorBase(GuiGraphics g, int cx, int cy, int r) {
        // Eight 45-degree wedges with alternating fills; adjacent wedges share a boundary angle,
        // so that spoke is drawn by both.
        for (int i = 0; i < 8; i++) {
            int fill = (i & 1) == 0 ? 0x1800A0C0 : 0x0C006080;
            // With a 4-degree step the spokes fall at 0, 4, ... 44 inside wedge 0; the 45-degree
            // edge comes from the next wedge's first spoke.
            fillWedge(g, cx, cy, r, i * 45.0, i * 45.0 + 45.0, 4, fill);
        }
        drawCircleThick(g, cx, cy, r, 0x8800E8FF);
        drawCircle(g, cx, cy, r / 2, 0x3300E8FF);
    }

    /** 清爽扫掠：4 条渐亮细线 + 主线，无实色填扇。 */
    public static void drawCleanSweep(GuiGraphics g, int cx, int cy, int radius, double angleDeg) {
        // Trail spans 18 degrees behind the sweep.
        double trail = 18.0;
        // 尾迹极淡扇形边缘
        for (int i = 0; i < 4; i++) {
            // t takes 0, 1/3, 2/3 and 1, giving angles 18, 12, 6 and 0 degrees behind angleDeg
            // with alpha 8, 34, 61 and 88; the last one lies under the main line, which overwrites
            // it.
            double t = (i / 3.0);
            double a = angleDeg - trail * (1.0 - t);
            int alpha = (int) (8 + 80 * t);
            double rad = Math.toRadians(a);
            drawLine(g, cx, cy, (int) (cx + radius * Math.cos(rad)), (int) (cy + radius * Math.sin(rad)),
                    (alpha << 24) | 0x00E8FF);
        }
        // 主扫掠线
        double rad = Math.toRadians(angleDeg);
        int x2 = (int) (cx + radius * Math.cos(rad));
        int y2 = (int) (cy + radius * Math.sin(rad));
        drawLine(g, cx, cy, x2, y2, C_ACCENT);
        drawLine(g, cx + 1, cy, x2 + 1, y2, 0x8800E8FF);
        // 朝向端点短弧（非整圈）
        drawArc(g, cx, cy, radius, angleDeg - 8, angleDeg + 2, 0xCC00E8FF);
        // A 3x3 white dot centred on the sweep's tip pixel.
        g.m_280509_(x2 - 1, y2 - 1, x2 + 2, y2 + 2, 0xFFFFFFFF);
    }

    /** 资源卡：渐变底 + 描边 + 左色条 + 进度条。 */
    public static void drawResourceCard(GuiGraphics g, Font font, int x, int y, int w, int h,
                                        String label, String value, int accent, float progress, int barColor) {
        // Label sits at y + 5, value at y + 17 and the progress bar at y + h - 11, so h must leave
        // room below the value line for the bar not to overlap it.
        g.m_280024_(x, y, x + w, y + h, 0xE0081828, 0xE0040C14);
        drawBorder(g, x, y, w, h, 0x662A6078);
        g.m_280509_(x, y, x + 3, y + h, accent);
        // A 1-pixel shadow column beside the accent stripe reuses the accent RGB at alpha 40.
        g.m_280509_(x + 3, y, x + 4, y + h, 0x40000000 | (accent & 0x00FFFFFF));
        // 顶部微高光
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x4400E8FF);
        g.m_280056_(font, label, x + 8, y + 5, C_MUTED, false);
        g.m_280056_(font, value, x + 8, y + 17, 0xFFFFFFFF, false);
        drawProgressBar(g, x + 8, y + h - 11, w - 16, 6, barColor, progress);
    }

    /** 空态动态占位。 */
    public static void drawEmptyContacts(GuiGraphics g, Font font, int x, int y, int w, int h) {
        g.m_280024_(x, y, x + w, y + h, 0xAA061018, 0x88040C14);
        long t = System.currentTimeMillis();
        // The scan band moves 1 pixel per 30 ms across w - 8 and wraps; Math.max keeps the divisor
        // at least 1 for very narrow boxes.
        int band = (int) ((t / 30) % Math.max(1, w - 8));
        // The band width is capped at 48 pixels and at the remaining distance to the right inset,
        // so it never extends past x + w - 4.
        g.m_280509_(x + 4 + band, y + 4, x + 4 + band + Math.min(48, w - 8 - band), y + 6, 0x6600E8FF);
        g.m_280509_(x + 4, y + 8, x + w - 4, y + 9, 0x2200E8FF);
        g.m_280056_(font, "CONTACT SEARCH", x + 10, y + 14, C_ACCENT, false);
        // Self-running progress that refills every 2.2 seconds, independent of any real search
        // state.
        float prog = (t % 2200) / 2200f;
        drawProgressBar(g, x + 10, y + 28, w - 20, 8, C_ACCENT, prog);
        int dots = (int) ((t / 400) % 4);
        String scanning = "扫描中" + ".".repeat(dots);
        g.m_280056_(font, scanning, x + 10, y + 42, C_MUTED, false);
        String[] tips = {"左键 SCOPE → 装定坐标", "舰体进入 500m 显示于此", "发送到火控 → 垂发通道"};
        // Tips start 58 pixels down and are spaced 14 pixels apart, so the three lines need about
        // 100 pixels of height to stay inside the box.
        int ty = y + 58;
        for (String tip : tips) {
            g.m_280509_(x + 10, ty + 2, x + 12, ty + 8, C_ACCENT_DIM);
            g.m_280056_(font, tip, x + 16, ty, C_TEXT, false);
            ty += 14;
        }
    }

    /** 数值指标砖块。 */
    public static void drawMetricTile(GuiGraphics g, Font font, int x, int y, int w, int h,
                                      String label, String value, int valueColor) {
        g.m_280509_(x, y, x + w, y + h, 0xCC061018);
        drawBorder(g, x, y, w, h, 0x6600AACC);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x3300E8FF);
        // 左侧青色细标
        g.m_280509_(x + 1, y + 1, x + 3, y + h - 1, C_ACCENT_DIM);
        g.m_280056_(font, label, x + 8, y + 5, C_MUTED, false);
        // The value is drawn just below the vertical midpoint, and the label stays at a fixed y +
        // 5.
        g.m_280056_(font, value, x + 8, y + h / 2 + 1, valueColor, false);
    }

    /** 状态栏：半透明细条 + 上下分割线。 */
    public static void drawStatusBar(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0x88000810);
        // Divider lines on both edges; the bottom one is slightly stronger than the top.
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x3300E8FF);
        g.m_280509_(x, y, x + w, y + 1, 0x2200E8FF);
    }

    /** 带标签的进度条行（标签 + 条 + 右值）。 */
    public static void drawLabeledBar(GuiGraphics g, Font font, String label, int x, int y, int barW,
                                      float progress, int fillColor, String rightText, int rightColor) {
        g.m_280056_(font, label, x, y, C_MUTED, false);
        // The bar starts 4 pixels after the label text, so the row's total width is label width +
        // 4 + barW, plus 4 and the right text when present.
        int barX = x + font.m_92895_(label) + 4;
        drawProgressBar(g, barX, y + 1, barW, 7, fillColor, progress);
        // Null or empty rightText skips the trailing value entirely.
        if (rightText != null && !rightText.isEmpty()) {
            g.m_280056_(font, rightText, barX + barW + 4, y, rightColor, false);
        }
    }

    /** 悬浮用扫描框（外框 + 角标，激活时琥珀色）。 */
    public static void drawFloatingWell(GuiGraphics g, int x, int y, int size, boolean active) {
        // Active state switches the outer frame and the border ring to amber and draws two amber
        // corner marks; inactive draws a single accent mark at top-left.
        int frame = active ? C_AMBER : C_SCOPE_FRAME;
        g.m_280509_(x - 4, y - 4, x + size + 4, y + size + 4, frame);
        g.m_280509_(x - 2, y - 2, x + size + 2, y + size + 2, 0xFF0A141C);
        g.m_280509_(x, y, x + size, y + size, C_SCOPE);
        drawBorder(g, x - 3, y - 3, size + 6, size + 6, active ? C_AMBER : C_BORDER);
        if (active) {
            g.m_280509_(x - 3, y - 3, x + 8, y - 2, C_AMBER);
            g.m_280509_(x + size - 5, y + size + 2, x + size + 3, y + size + 3, C_AMBER);
        } else {
            g.m_280509_(x - 3, y - 3, x + 6, y - 2, C_ACCENT);
        }
    }

    /** 渐变进度条：上亮下暗 + 顶高光。 */
    public static void drawProgressBar(GuiGraphics g, int x, int y, int w, int h, int fillColor, float progress) {
        g.m_280509_(x, y, x + w, y + h, 0xFF0C141C);
        drawBorder(g, x, y, w, h, 0x66000000);
        // 顶高光
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x1800E8FF);
        // progress is passed through Mth.m_14036_ with bounds 0 and 1 before scaling. Example: w
        // 100 at 0.5 gives fw 50.
        int fw = (int) (w * Mth.m_14036_(progress, 0f, 1f));
        if (fw > 0) {
            // A full bar ends 1 pixel early so it stays inside the right border; a tiny fill still
            // reaches x + 2, giving at least 1 filled pixel.
            int end = x + Math.max(2, fw - (fw >= w ? 1 : 0));
            // The gradient's second colour is the fill darkened to 70% and forced opaque; forcing
            // the alpha on the input keeps darken's math on the RGB bytes only.
            g.m_280024_(x + 1, y + 1, end, y + h - 1, fillColor, darken(fillColor | 0xFF000000, 0.7f) | 0xFF000000);
            // 填充顶高光
            g.m_280509_(x + 1, y + 1, end, y + 2, 0x66FFFFFF);
            // 头端亮点
            if (fw < w && fw > 3) {
                g.m_280509_(end - 2, y + 1, end, y + h - 1, 0xAAFFFFFF);
            }
        }
    }

    public static void drawLamp(GuiGraphics g, int x, int y, int size, int color, boolean on) {
        // Dark 1-pixel bezel; the lit face adds a 1-pixel top highlight, the unlit face is plain
        // grey.
        g.m_280509_(x, y, x + size, y + size, 0xFF111111);
        if (on) {
            g.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, color);
            g.m_280509_(x + 1, y + 1, x + size - 1, y + 2, 0x66FFFFFF);
        } else {
            g.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF333333);
        }
    }

    public static void drawRowAccent(GuiGraphics g, int x, int y, int h, int color) {
        // A 2-pixel colour stripe plus a 1-pixel shadow at alpha 40 of the same RGB.
        g.m_280509_(x, y, x + 2, y + h, color);
        g.m_280509_(x + 2, y, x + 3, y + h, 0x40000000 | (color & 0x00FFFFFF));
    }

    public static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Edges are trimmed 2 pixels at each end and joined by single diagonal pixels, giving
        // chamfered corners; w and h below 4 leave the edge spans empty.
        g.m_280509_(x + 2, y, x + w - 2, y + 1, color);
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, color);
        g.m_280509_(x, y + 2, x + 1, y + h - 2, color);
        g.m_280509_(x + w - 1, y + 2, x + w, y + h - 2, color);
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, color);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 2, color);
        g.m_280509_(x + 1, y + h - 2, x + 2, y + h - 1, color);
        g.m_280509_(x + w - 2, y + h - 2, x + w - 1, y + h - 1, color);
    }

    public static void drawRoundedRect(GuiGraphics g, int x, int y, int w, int h, int color, int borderColor) {
        // Two overlapping body rectangles leave the four corner pixels unfilled; with a
        // translucent colour the interior overlap is blended twice and the edge strips only once.
        g.m_280509_(x + 1, y, x + w - 1, y + h, color);
        g.m_280509_(x, y + 1, x + w, y + h - 1, color);
        g.m_280509_(x + 1, y, x + w - 1, y + 1, borderColor);
        g.m_280509_(x + 1, y + h - 1, x + w - 1, y + h, borderColor);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, borderColor);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, borderColor);
    }

    /** 按半径给出合理角步进，避免小圈上百个点、大圈上圈空。 */
    public static int circleStepDeg(int radius) {
        // Non-positive radii get a coarse 30-degree step rather than dividing by a non-positive
        // value.
        if (radius <= 0) {
            return 30;
        }
        // 180 / (pi * r) is the angle spanning one pixel of arc. Example: r 10 gives 5.73, rounded
        // up to 6; r 50 gives 1.15, raised to the floor of 2; r 3 gives 19.1, capped at 12. The
        // step therefore always lies within 2..12.
        int step = Math.max(2, (int) Math.ceil(180.0 / (Math.PI * Math.max(1, radius))));
        return Math.min(12, step);
    }

    public static void drawCircle(GuiGraphics g, int cx, int cy, int r, int color) {
        if (r <= 0) {
            return;
        }
        int step = circleStepDeg(r);
        // One pixel per step. Example: r 20 uses a 3-degree step, so 120 dots are plotted.
        for (int i = 0; i < 360; i += step) {
            double rad = Math.toRadians(i);
            int px = (int) (cx + r * Math.cos(rad));
            int py = (int) (cy + r * Math.sin(rad));
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /** 双层同心圆，强化网格环辉光。 */
    public static void drawCircleThick(GuiGraphics g, int cx, int cy, int r, int color) {
        drawCircle(g, cx, cy, r, color);
        if (r > 4) {
            // The inner ring keeps the RGB and takes two thirds of the alpha, so 0x88 becomes 90.
            // The unsigned shift keeps alphas of 0x80 and above from turning negative.
            drawCircle(g, cx, cy, r - 1, (color & 0x00FFFFFF) | (((color >>> 24) * 2 / 3) << 24));
        }
    }

    public static void fillWedge(GuiGraphics g, int cx, int cy, int r, double startDeg, double endDeg, int stepDeg, int color) {
        // A zero radius or an empty or reversed range draws nothing.
        if (r <= 0 || endDeg <= startDeg) {
            return;
        }
        // Wedges are fans of spokes from the centre at whole-degree steps, so at large radii the
        // spoke ends spread apart; at r 60 with step 4 they are about 4 pixels apart.
        int step = Math.max(1, stepDeg);
        for (double a = startDeg; a <= endDeg; a += step) {
            double rad = Math.toRadians(a);
            int x = (int) (cx + r * Math.cos(rad));
            int y = (int) (cy + r * Math.sin(rad));
            drawLine(g, cx, cy, x, y, color);
        }
    }

    public static void drawArc(GuiGraphics g, int cx, int cy, int r, double startDeg, double endDeg, int color) {
        if (r <= 0) {
            return;
        }
        // Half the circle step, at least 1 degree, with 2x2 dots, so arcs read bolder than plain
        // circles of the same radius.
        int step = Math.max(1, circleStepDeg(r) / 2);
        for (double a = startDeg; a <= endDeg; a += step) {
            double rad = Math.toRadians(a);
            int px = (int) (cx + r * Math.cos(rad));
            int py = (int) (cy + r * Math.sin(rad));
            g.m_280509_(px, py, px + 2, py + 2, color);
        }
    }

    public static void drawCompassTicks(GuiGraphics g, int cx, int cy, int r, int color, int dimColor) {
        // 24 ticks every 15 degrees; the 8 that fall on multiples of 45 are major, 6 pixels long
        // in the main colour, while minors are 3 pixels long in dimColor.
        for (int a = 0; a < 360; a += 15) {
            boolean major = (a % 45) == 0;
            double rad = Math.toRadians(a);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            int r0 = major ? r - 6 : r - 3;
            int x0 = (int) (cx + r0 * cos);
            int y0 = (int) (cy + r0 * sin);
            int x1 = (int) (cx + r * cos);
            int y1 = (int) (cy + r * sin);
            drawLine(g, x0, y0, x1, y1, major ? color : dimColor);
        }
    }

    public static void drawDiamond(GuiGraphics g, int cx, int cy, int half, int color) {
        // Row i, both above and below centre, spans 2 * (half - i) + 1 pixels; the centre row is
        // drawn once. Example: half 2 gives rows of 1, 3, 5, 3, 1.
        for (int i = 0; i <= half; i++) {
            int w = half - i;
            g.m_280509_(cx - w, cy - i, cx + w + 1, cy - i + 1, color);
            if (i > 0) {
                g.m_280509_(cx - w, cy + i, cx + w + 1, cy + i + 1, color);
            }
        }
    }

    public static void drawCornerBox(GuiGraphics g, int cx, int cy, int size, int lineLen, int thick, int color) {
        // Integer half means an odd size draws a box one pixel smaller, spanning 2 * half.
        int half = size / 2;
        int x0 = cx - half;
        int y0 = cy - half;
        int x1 = cx + half;
        int y1 = cy + half;
        g.m_280509_(x0, y0, x0 + lineLen, y0 + thick, color);
        g.m_280509_(x0, y0, x0 + thick, y0 + lineLen, color);
        g.m_280509_(x1 - lineLen, y0, x1, y0 + thick, color);
        g.m_280509_(x1 - thick, y0, x1, y0 + lineLen, color);
        g.m_280509_(x0, y1 - thick, x0 + lineLen, y1, color);
        g.m_280509_(x0, y1 - lineLen, x0 + thick, y1, color);
        g.m_280509_(x1 - lineLen, y1 - thick, x1, y1, color);
        g.m_280509_(x1 - thick, y1 - lineLen, x1, y1, color);
    }

    public static void drawPulseRings(GuiGraphics g, int cx, int cy, int baseR, int color, long tMs) {
        // Two rings half a cycle apart each grow 18 pixels past baseR over 900 ms while alpha
        // falls from 112 to 0. Example: at 450 ms one ring sits at baseR + 9 with alpha 56 and the
        // other at baseR with alpha 112. The input colour's own alpha is ignored.
        float phase = (tMs % 900) / 900f;
        for (int i = 0; i < 2; i++) {
            float p = (phase + i * 0.5f) % 1f;
            int rr = baseR + (int) (p * 18);
            int a = (int) ((1f - p) * 112);
            drawCircle(g, cx, cy, rr, (a << 24) | (color & 0x00FFFFFF));
        }
    }

    /** 轻量扫掠：按约 6° 间隔画尾迹辐条 + 主线。 */
    public static void drawSweepLite(GuiGraphics g, int cx, int cy, int radius, double angleDeg, double trailDeg) {
        double start = angleDeg - trailDeg;
        // About one spoke per 6 degrees, with at least 4 intervals; the loop draws spokes + 1
        // lines including both ends. Example: trailDeg 30 gives 6 lines, with alpha rising from 6
        // to 70.
        int spokes = Math.max(4, (int) (trailDeg / 6.0));
        for (int i = 0; i <= spokes; i++) {
            double t = i / (double) spokes;
            double a = start + trailDeg * t;
            int alpha = (int) (6 + 64 * t);
            double rad = Math.toRadians(a);
            int px = (int) (cx + radius * Math.cos(rad));
            int py = (int) (cy + radius * Math.sin(rad));
            drawLine(g, cx, cy, px, py, (alpha << 24) | 0x00E8FF);
        }
        double rad = Math.toRadians(angleDeg);
        int x2 = (int) (cx + radius * Math.cos(rad));
        int y2 = (int) (cy + radius * Math.sin(rad));
        drawLine(g, cx, cy, x2, y2, C_ACCENT);
    }

    public static void drawDashedLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color, int dash, int gap) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        double len = Math.hypot(dx, dy);
        // Degenerate segments shorter than 1 pixel draw nothing, which also avoids dividing by
        // zero for the unit vector.
        if (len < 1) {
            return;
        }
        double ux = dx / len;
        double uy = dy / len;
        double pos = 0;
        boolean on = true;
        // Walks the segment alternating dash and gap lengths and clips the last piece to len; dash
        // + gap must be positive for pos to advance.
        while (pos < len) {
            double seg = on ? dash : gap;
            double end = Math.min(len, pos + seg);
            if (on) {
                int ax = (int) (x0 + ux * pos);
                int ay = (int) (y0 + uy * pos);
                int bx = (int) (x0 + ux * end);
                int by = (int) (y0 + uy * end);
                drawLine(g, ax, ay, bx, by, color);
            }
            pos = end;
            on = !on;
        }
    }

    public static void drawLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Integer Bresenham walk that plots every pixel including both endpoints. Example: (0,0)
        // to (3,1) plots (0,0), (1,0), (2,1), (3,1); when both tests pass in one step, x and y
        // advance together.
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        while (true) {
            g.m_280509_(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    // —— 按钮 ——

    public static class StyledButton extends Button {

        public StyledButton(int x, int y, int w, int h, Component msg, OnPress onPress) {
            super(x, y, w, h, msg, onPress, Button.f_252438_);
        }

        /**
         * Base buttons are never selected; the render override asks this hook every frame, so
         * subclasses can override it to switch styles.
         */
        protected boolean isSelected() {
            return false;
        }

        /**
         * Draws nothing while f_93624_ is false. Style precedence is: f_93623_ false gives the
         * disabled palette, then selected, then hovered, then normal.
         */
        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            if (!this.f_93624_) {
                return;
            }
            boolean hovered = this.m_198029_();
            boolean selected = isSelected();
            int col;
            int border;
            if (!this.f_93623_) {
                col = C_BTN_DISABLED;
                border = 0xFF3A3A44;
            } else if (selected) {
                col = C_BTN_SELECTED;
                border = C_ACCENT;
            } else if (hovered) {
                col = C_BTN_HOVER;
                border = C_ACCENT;
            } else {
                col = C_BTN;
                border = C_BORDER;
            }
            drawRoundedRect(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), col, border);
            if (selected) {
                // Selected buttons get a 2-pixel accent underline inset 2 pixels from the sides,
                // plus a faint top line.
                g.m_280509_(m_252754_() + 2, m_252907_() + m_93694_() - 3,
                        m_252754_() + m_5711_() - 2, m_252907_() + m_93694_() - 1, C_ACCENT);
                g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + m_5711_() - 1, m_252907_() + 2, 0x4400E8FF);
            }
            // 悬停时上边高光 + 外框
            if (this.f_93623_ && hovered) {
                // The hover highlight and outer ring are drawn only when f_93623_ is true, so
                // disabled buttons show no hover feedback.
                g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + m_5711_() - 1, m_252907_() + 2, 0x44FFFFFF);
                drawBorder(g, m_252754_() - 1, m_252907_() - 1, m_5711_() + 2, m_93694_() + 2, 0x3300E8FF);
            }
            int textColor = !this.f_93623_ ? 0xFF666666
                    : selected || hovered ? 0xFFFFFFFF : C_TEXT;
            // x is the button's horizontal midpoint and y adds (h - 8) / 2 to centre an 8-pixel
            // line; height 20 gives an offset of 6.
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), m_252754_() + m_5711_() / 2,
                    m_252907_() + (m_93694_() - 8) / 2, textColor);
        }
    }

    public static class SelectableButton extends StyledButton {
        /**
         * Queried on every render, so the highlight follows external state with no extra calls; a
         * null supplier means the button is never selected.
         */
        private final BooleanSupplier selectedSupplier;

        public SelectableButton(int x, int y, int w, int h, Component msg, OnPress onPress, BooleanSupplier selectedSupplier) {
            super(x, y, w, h, msg, onPress);
            this.selectedSupplier = selectedSupplier;
        }

        @Override
        protected boolean isSelected() {
            return selectedSupplier != null && selectedSupplier.getAsBoolean();
        }
    }

    public static class PrimaryButton extends StyledButton {

        public PrimaryButton(int x, int y, int w, int h, Component msg, OnPress onPress) {
            super(x, y, w, h, msg, onPress);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            if (!this.f_93624_) {
                return;
            }
            boolean hovered = this.m_198029_();
            // No selected state here: disabled, hovered and normal each have their own fill, and
            // the border is the accent whenever f_93623_ is true.
            int col = !this.f_93623_ ? C_BTN_DISABLED : hovered ? 0xFF0C6070 : 0xFF084858;
            int border = this.f_93623_ ? C_ACCENT : 0xFF444444;
            drawRoundedRect(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), col, border);
            if (this.f_93623_) {
                g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + m_5711_() - 1, m_252907_() + 2, 0x5500E8FF);
                // 脉冲外辉
                float p = pulse01();
                int a = (int) (32 + 48 * p) << 24;
                drawBorder(g, m_252754_() - 1, m_252907_() - 1, m_5711_() + 2, m_93694_() + 2, a | 0x00E8FF);
            }
            // Nested ternary: f_93623_ false gives grey, otherwise white on hover and the accent
            // colour at rest.
            int textColor = this.f_93623_ ? hovered ? 0xFFFFFFFF : C_ACCENT : 0xFF666666;
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), m_252754_() + m_5711_() / 2,
                    m_252907_() + (m_93694_() - 8) / 2, textColor);
        }
    }
}
