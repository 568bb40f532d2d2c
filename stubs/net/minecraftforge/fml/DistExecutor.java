// Stand-in for Forge 1.20.1's DistExecutor, built only for running the mod outside the game.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** This process runs the integrated client and server together, so it is the client dist. */
    private static final Dist CURRENT = Dist.CLIENT;

    private DistExecutor() {
    }

    /** Runs {@code toRun.get()} only when {@code dist} is the current dist. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == CURRENT) {
            toRun.get().run();
        }
    }
}
