// Stand-in for Forge 1.20.1's NetworkEvent, built only for running the mod outside the game.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    /** What a packet handler gets about the packet being handled. */
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Stand-in constructor: {@code sender} is the sending player, null on the client side. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** Runs the work on the receiving side's main thread, which is the current thread here. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        /** The player who sent a client-to-server packet, else null. */
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
