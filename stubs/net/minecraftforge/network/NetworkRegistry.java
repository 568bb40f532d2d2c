// Stand-in for Forge 1.20.1's NetworkRegistry, built only for running the mod outside the game.
package net.minecraftforge.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Channels of the single in-process connection: one player's client and the integrated server
 * share it, so every packet is encoded and decoded in place.
 */
public final class NetworkRegistry {
    private record ChannelInfo(ResourceLocation name, String version,
                               Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
    }

    private static final List<ChannelInfo> CHANNELS = new CopyOnWriteArrayList<>();
    private static volatile ServerPlayer connected;

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> protocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        CHANNELS.add(new ChannelInfo(name, protocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions));
        return new SimpleChannel(() -> connected);
    }

    /**
     * Stand-in host method: connects {@code player}'s client to the server ({@code null}
     * disconnects). Like a real login, it is refused when a channel's two sides don't accept the
     * channel's protocol version.
     */
    public static void connect(ServerPlayer player) {
        if (player != null) {
            for (ChannelInfo c : CHANNELS) {
                if (!c.clientAccepted().test(c.version()) || !c.serverAccepted().test(c.version())) {
                    throw new IllegalStateException("Channel " + c.name() + " rejects protocol version " + c.version());
                }
            }
        }
        connected = player;
    }
}
