// Stand-in for Forge 1.20.1's FMLPaths, built only for running the mod outside the game.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private static volatile Path gameDir;

    /** Stand-in host setter: the game directory returned by {@code GAMEDIR.get()}. */
    public static void loadAbsolutePaths(Path gameDir) {
        FMLPaths.gameDir = gameDir.toAbsolutePath().normalize();
    }

    /** The game directory set by the host, else the working directory. */
    public Path get() {
        Path dir = gameDir;
        return dir != null ? dir : Path.of("").toAbsolutePath();
    }
}
