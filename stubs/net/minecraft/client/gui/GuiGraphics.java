// Stand-in for Minecraft 1.20.1's GuiGraphics (SRG names), built only for running the mod outside the game.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Draws GUI elements onto an image (GUI pixel = image pixel). Colours are ARGB, blended
 * source-over; everything is clipped to the current scissor rectangle.
 */
public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Stand-in constructor: draws onto the given image. */
    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        applyClip();
    }

    /** fill: rectangle between the corners (swapped if reversed). */
    public void m_280509_(int x0, int y0, int x1, int y1, int argb) {
        g.setPaint(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** fillGradient: vertical gradient from argbTop at y0 to argbBottom at y1. */
    public void m_280024_(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
        g.setPaint(new GradientPaint(0, y0, new Color(argbTop, true), 0, y1, new Color(argbBottom, true)));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /**
     * drawString: text with its top-left at (x, y); a drop shadow is a darker copy 1 px down-right,
     * drawn first. Colours with almost no alpha count as opaque. Returns the end x (0 for null).
     */
    public int m_280056_(Font font, String text, int x, int y, int argb, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        if ((argb & 0xFC000000) == 0) {
            argb |= 0xFF000000;
        }
        font.configure(g);
        if (dropShadow) {
            int shadow = ((argb & 0xFCFCFC) >> 2) | (argb & 0xFF000000);
            g.setPaint(new Color(shadow, true));
            g.drawString(text, x + 1, y + 1 + Font.BASELINE);
        }
        g.setPaint(new Color(argb, true));
        g.drawString(text, x, y + Font.BASELINE);
        return x + font.m_92895_(text) + (dropShadow ? 1 : 0);
    }

    /** drawCenteredString: centred on cx, with shadow. */
    public void m_280137_(Font font, String text, int cx, int y, int argb) {
        m_280056_(font, text, cx - font.m_92895_(text) / 2, y, argb, true);
    }

    /** drawCenteredString for a component. */
    public void m_280653_(Font font, Component text, int cx, int y, int argb) {
        m_280137_(font, text.getString(), cx, y, argb);
    }

    /** enableScissor: pushes the rectangle, intersected with the current one. */
    public void m_280588_(int x0, int y0, int x1, int y1) {
        Rectangle r = new Rectangle(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
        Rectangle current = scissors.peek();
        if (current != null) {
            r = r.intersection(current);
            if (r.isEmpty()) {
                r = new Rectangle(x0, y0, 0, 0);
            }
        }
        scissors.push(r);
        applyClip();
    }

    /** disableScissor: pops the last rectangle; IllegalStateException if there is none. */
    public void m_280618_() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
        applyClip();
    }

    private void applyClip() {
        Rectangle current = scissors.peek();
        g.setClip(current != null ? current : new Rectangle(0, 0, image.getWidth(), image.getHeight()));
    }
}
