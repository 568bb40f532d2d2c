// Stand-in for Minecraft 1.20.1's EmptyBlockGetter, built only for running the mod outside the game.
package net.minecraft.world.level;

public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE
}
