// Stand-in for Minecraft 1.20.1's RenderShape, built only for running the mod outside the game.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
