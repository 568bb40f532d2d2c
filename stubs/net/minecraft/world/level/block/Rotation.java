// Stand-in for Minecraft 1.20.1's Rotation, built only for running the mod outside the game.
package net.minecraft.world.level.block;

/** A turn about the vertical axis; BlockState.m_60717_ applies it to facing-like properties. */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
