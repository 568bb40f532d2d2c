// Stand-in for Minecraft 1.20.1's Font (SRG names), built only for running the mod outside the game.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * The GUI font, drawn with java.awt's Dialog font at 9 px without antialiasing. Widths come from
 * the same font and hints GuiGraphics draws with, so measured and drawn text agree.
 */
public class Font {
    /** Pixels from the top of a text line down to its baseline. */
    static final int BASELINE = 7;

    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        configure(g);
        metrics = g.getFontMetrics();
        g.dispose();
    }

    /** width: pixel width of the text. */
    public int m_92895_(String text) {
        return metrics.stringWidth(text);
    }

    /** Sets this font and the text hints on g. */
    void configure(Graphics2D g) {
        g.setFont(awtFont);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }
}
