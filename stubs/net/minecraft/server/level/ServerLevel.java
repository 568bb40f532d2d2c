// Stand-in for Minecraft 1.20.1's ServerLevel (SRG names), built only for running the mod outside the game.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;

    /** Stand-in constructor; add the level to its server with MinecraftServer.addLevel. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }
}
