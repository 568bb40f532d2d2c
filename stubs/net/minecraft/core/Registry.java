// Stand-in for Minecraft 1.20.1's Registry (SRG names), built only for running the mod outside the game.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** getKey: the registered id, or null if the value is not registered. */
    ResourceLocation m_7981_(T value);

    /** get: the value registered under the id, or null. */
    T m_7745_(ResourceLocation id);

    /** asLookup: lookup handed to NbtUtils.readBlockState. */
    HolderGetter<T> m_255303_();
}
