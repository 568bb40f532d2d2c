// Stand-in for Minecraft 1.20.1's EditBox (SRG names), built only for running the mod outside the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

/** Single-line text field. The cursor always stays at the end: typing appends, backspace deletes the last char. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Consumer<String> responder;
    private int frame;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength: a longer value is cut to it (and the responder told). */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    /** setHint: grey text shown while empty and unfocused. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** setResponder: called with the new value on every change. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue: cut to the max length, then the responder is told. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** tick: advances the cursor blink. */
    public void m_94120_() {
        frame++;
    }

    /** charTyped: while visible and focused, a printable char is appended if there is room. */
    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !m_93696_() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            value = value + c;
            changed();
        }
        return true;
    }

    /** keyPressed: while visible and focused, backspace (259) deletes the last char. Other keys are not taken. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_() || keyCode != 259) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            changed();
        }
        return true;
    }

    /** mouseClicked: a click inside focuses the box (a left click is taken), outside unfocuses it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean inside = mouseX >= m_252754_() && mouseY >= m_252907_()
                && mouseX < m_252754_() + m_5711_() && mouseY < m_252907_() + m_93694_();
        m_93692_(inside);
        return inside && button == 0;
    }

    /** Border (white when focused), then the end of the text that fits, or the hint, and a blinking "_" cursor. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (h - 8) / 2 : y;
        int room = bordered ? w - 8 : w;
        boolean cursor = m_93696_() && frame / 6 % 2 == 0;
        if (value.isEmpty() && !m_93696_() && hint != null) {
            graphics.m_280056_(font, fitting(hint.getString(), room, false), textX, textY, 0xFF808080, true);
            return;
        }
        int room2 = room - (cursor ? font.m_92895_("_") : 0);
        int end = graphics.m_280056_(font, fitting(value, room2, true), textX, textY, textColor, true);
        if (cursor) {
            graphics.m_280056_(font, "_", end - 1, textY, textColor, true);
        }
    }

    /** The longest head (or, with tail, the longest end) of text that fits in the width. */
    private String fitting(String text, int width, boolean tail) {
        for (int n = text.length(); n > 0; n--) {
            String part = tail ? text.substring(text.length() - n) : text.substring(0, n);
            if (font.m_92895_(part) <= width) {
                return part;
            }
        }
        return "";
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
