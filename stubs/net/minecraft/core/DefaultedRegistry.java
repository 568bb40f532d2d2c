// Stand-in for Minecraft 1.20.1's DefaultedRegistry (SRG names), built only for running the mod outside the game.
package net.minecraft.core;

/** A registry whose getKey/get answer the default entry for unknown values/ids instead of null. */
public interface DefaultedRegistry<T> extends Registry<T> {
}
