// Stand-in for Minecraft 1.20.1's MinecraftServer (SRG names), built only for running the mod outside the game.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A server that only holds its levels; the first level added plays the overworld. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer() {
    }

    /** Stand-in host method: adds a level of this server under its dimension key. */
    public void addLevel(ServerLevel level) {
        if (level.m_7654_() != this) {
            throw new IllegalArgumentException("level belongs to another server");
        }
        if (levels.putIfAbsent(level.m_46472_(), level) != null) {
            throw new IllegalStateException("duplicate level " + level.m_46472_());
        }
    }

    /** getLevel: the level for the dimension, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getAllLevels, in the order they were added. */
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }
}
