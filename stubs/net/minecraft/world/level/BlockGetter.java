// Stand-in for Minecraft 1.20.1's BlockGetter, built only for running the mod outside the game.
package net.minecraft.world.level;

/** Marker for things that hold blocks (levels, EmptyBlockGetter); the stand-in declares no members. */
public interface BlockGetter {
}
