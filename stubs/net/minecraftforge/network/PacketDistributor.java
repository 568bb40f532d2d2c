// Stand-in for Forge 1.20.1's PacketDistributor, built only for running the mod outside the game.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Picks who receives a server-to-client packet. */
public class PacketDistributor<T> {
    /** Sends to one player's connection. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> player);

    private final Function<T, ServerPlayer> toPlayer;

    private PacketDistributor(Function<T, ServerPlayer> toPlayer) {
        this.toPlayer = toPlayer;
    }

    /** The target for the given argument, e.g. {@code PLAYER.with(() -> player)}. */
    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(toPlayer.apply(input.get()));
    }

    /** A resolved destination, consumed by {@code SimpleChannel.send}. */
    public static class PacketTarget {
        private final ServerPlayer player;

        PacketTarget(ServerPlayer player) {
            this.player = player;
        }

        /** Stand-in accessor: the player whose connection receives the packet. */
        public ServerPlayer getPlayer() {
            return player;
        }
    }
}
