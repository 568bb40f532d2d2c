// Stand-in for Minecraft 1.20.1's HolderGetter, built only for running the mod outside the game.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Read access to registered values by id (the stand-in skips vanilla's Holder wrappers). */
public interface HolderGetter<T> {
    /** Stand-in only: the value registered under {@code id}, empty if none. */
    Optional<T> lookup(ResourceLocation id);
}
