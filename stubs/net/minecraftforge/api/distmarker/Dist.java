// Stand-in for Forge 1.20.1's Dist, built only for running the mod outside the game.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
