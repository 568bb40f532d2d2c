// Stand-in for Minecraft 1.20.1's Button (SRG names), built only for running the mod outside the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.util.function.Supplier;

public class Button extends AbstractWidget {
    /** DEFAULT_NARRATION */
    protected static final CreateNarration f_252438_ = Supplier::get;

    private final OnPress onPress;

    /** The narration argument is accepted but unused: there is no narration here. */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
            CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** onPress */
    public void m_5691_() {
        onPress.onPress(this);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    /** Plain look: grey box (lighter when hovered or focused, dark when inactive), centred label. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int fill = !f_93623_ ? 0xFF303030 : m_198029_() ? 0xFF8C8C8C : 0xFF6F6F6F;
        int edge = f_93623_ && m_198029_() ? 0xFFFFFFFF : 0xFF000000;
        graphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), edge);
        graphics.m_280509_(x + 1, y + 1, x + m_5711_() - 1, y + m_93694_() - 1, fill);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + m_5711_() / 2,
                y + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }
}
