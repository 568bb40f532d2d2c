/*
 * Renders RadarGuiTheme's static drawing helpers and its two button types into a 200×120 ARGB
 * image, then checks single pixels against the theme's colour constants. The button checks go
 * through body, which renders into a new image at each mouse position, so no assertion sees pixels
 * left from an earlier render.
 */
package com.yourname.aipreview.client.screen;

import static com.yourname.aipreview.client.screen.RadarGuiTheme.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Job 17: themed drawing helpers and buttons. */
class RadarGuiThemeTest {
    static BufferedImage image() {
        return new BufferedImage(200, 120, BufferedImage.TYPE_INT_ARGB);
    }

    @Test
    void helpersDrawOnGuiGraphics() {
        BufferedImage img = image();
        GuiGraphics g = new GuiGraphics(img);
        drawWindow(g, 10, 10, 120, 80);
        assertEquals(C_ACCENT, img.getRGB(12, 12), "corner bracket on top");
        assertEquals(C_BORDER, img.getRGB(70, 10), "outer border");
        // (190, 110) lies outside the window at 10..130 by 10..90 and outside its shadow, so it
        // stays transparent.
        assertEquals(0, img.getRGB(190, 110), "nothing outside the window and its shadow");

        // The line covers both end points and the diagonal midpoint (155, 10).
        drawLine(g, 150, 5, 160, 15, 0xFFFF0000);
        assertEquals(0xFFFF0000, img.getRGB(150, 5));
        assertEquals(0xFFFF0000, img.getRGB(155, 10));
        assertEquals(0xFFFF0000, img.getRGB(160, 15));
        // Five items in five visible slots fit, so no scrollbar is drawn.
        drawScrollbar(g, 180, 20, 50, 0, 5, 5);
        assertEquals(0, img.getRGB(181, 30), "no bar when everything fits");
        assertArrayEquals(new int[]{313, 233}, fitWindow(400, 300, 0.8f, 200, 150));
    }

    @Test
    void buttonsPressAndShowTheirState() {
        AtomicInteger pressed = new AtomicInteger();
        boolean[] selected = {false};
        // The selected state comes from a lambda, so flipping selected[0] recolours the button
        // without building a new one.
        SelectableButton b = new SelectableButton(20, 20, 60, 20, Component.m_237113_("开"), x -> pressed.incrementAndGet(), () -> selected[0]);
        // The button covers x 20..80 and y 20..40; (0, 0) is outside it and (30, 30) hovers over
        // it.
        assertEquals(C_BTN, body(b, 0, 0));
        assertEquals(C_BTN_HOVER, body(b, 30, 30));
        selected[0] = true;
        assertEquals(C_BTN_SELECTED, body(b, 0, 0));
        // A press inside fires and returns true, while one outside returns false, so the count is
        // 1.
        assertTrue(b.m_6375_(30, 30, 0));
        assertFalse(b.m_6375_(5, 5, 0));
        assertEquals(1, pressed.get());

        // With f_93623_ false, the button draws in the disabled colour and a press neither fires
        // nor returns true.
        b.f_93623_ = false;
        assertEquals(C_BTN_DISABLED, body(b, 30, 30), "disabled wins over selected and hover");
        assertFalse(b.m_6375_(30, 30, 0));
        assertEquals(1, pressed.get());

        PrimaryButton p = new PrimaryButton(20, 20, 60, 20, Component.m_237113_("确定"), x -> pressed.incrementAndGet());
        // The primary button's colour changes on hover; (21, 21) is just inside its corner.
        assertNotEquals(body(p, 0, 0), body(p, 30, 30));
        assertTrue(p.m_6375_(21, 21, 0));
        assertEquals(2, pressed.get());
    }

    /** Renders the button with the mouse at (mx, my) and reads a body pixel away from the label. */
    static int body(Button b, int mx, int my) {
        BufferedImage img = image();
        b.m_88315_(new GuiGraphics(img), mx, my, 0F);
        // Reads the pixel 4 in from the button's top-left corner, clear of the label.
        return img.getRGB(b.m_252754_() + 4, b.m_252907_() + 4);
    }
}
