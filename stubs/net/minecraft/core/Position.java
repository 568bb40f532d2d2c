// Stand-in for Minecraft 1.20.1's Position (SRG names), built only for running the mod outside the game.
package net.minecraft.core;

/** A point with double coordinates (implemented by Vec3). */
public interface Position {
    /** x() */
    double m_7096_();

    /** y() */
    double m_7098_();

    /** z() */
    double m_7094_();
}
