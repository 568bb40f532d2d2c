// Stand-in for Minecraft 1.20.1's ClientLevel (SRG names), built only for running the mod outside the game.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel() {
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }
}
