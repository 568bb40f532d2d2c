// Stand-in for Minecraft 1.20.1's ServerPlayer (SRG names), built only for running the mod outside the game.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer {
    public final MinecraftServer f_8924_;
    private final ServerLevel level;
    private final Vec3 position;

    /** Stand-in constructor: a player standing with its feet at (x, y, z) in the level. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, double x, double y, double z) {
        this.f_8924_ = server;
        this.level = level;
        this.position = new Vec3(x, y, z);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return level;
    }

    /** position (feet) */
    public Vec3 m_20182_() {
        return position;
    }

    /** getX */
    public final double m_20185_() {
        return position.f_82479_;
    }

    /** getY */
    public final double m_20186_() {
        return position.f_82480_;
    }

    /** getZ */
    public final double m_20189_() {
        return position.f_82481_;
    }
}
