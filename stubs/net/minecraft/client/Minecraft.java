// Stand-in for Minecraft 1.20.1's Minecraft (SRG names), built only for running the mod outside the game.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;

/** The headless client: one font, the current screen and (normally no) client level. */
public class Minecraft {
    private static Minecraft instance;

    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    /** Stand-in: GUI-scaled window size passed to screens on setScreen. */
    public int guiWidth = 854;
    public int guiHeight = 480;

    private Minecraft() {
    }

    /** getInstance */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * setScreen: calls removed() on the old screen, then shows the new one and initialises it
     * with the GUI size. Null just closes (there is no title screen here).
     */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, guiWidth, guiHeight);
        }
    }
}
