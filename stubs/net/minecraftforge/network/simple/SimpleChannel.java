// Stand-in for Forge 1.20.1's SimpleChannel, built only for running the mod outside the game.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages over the in-process connection. Sending encodes the message
 * (index byte, then payload), decodes it back and runs the handler right away on the receiving side.
 */
public class SimpleChannel {
    private record Registration<MSG>(int index, Class<MSG> type,
                                     BiConsumer<MSG, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, MSG> decoder,
                                     BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final Supplier<ServerPlayer> connection;
    private final Map<Integer, Registration<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new ConcurrentHashMap<>();

    /** Stand-in constructor: {@code connection} gives the connected player, or null. */
    public SimpleChannel(Supplier<ServerPlayer> connection) {
        this.connection = connection;
    }

    /**
     * Registers a message type under a discriminator written as one byte before its payload.
     * Registering the same type again at its index replaces it; another type's index is refused.
     */
    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
        int key = index & 0xFF;
        Registration<MSG> reg = new Registration<>(key, type, encoder, decoder, consumer);
        Registration<?> previous = byIndex.get(key);
        if (previous != null && previous.type() != type) {
            throw new IllegalArgumentException("Message index " + key + " is already used by " + previous.type().getName());
        }
        byIndex.put(key, reg);
        byType.put(type, reg);
    }

    /** Server to client: delivered only if the target is the connected player, else dropped. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Registration<?> reg = registration(message);
        ServerPlayer player = connection.get();
        if (player != null && target.getPlayer() == player) {
            deliver(reg, message, null);
        }
    }

    /** Client to server: handled with the connected player as sender; dropped when none is connected. */
    public <MSG> void sendToServer(MSG message) {
        Registration<?> reg = registration(message);
        ServerPlayer player = connection.get();
        if (player != null) {
            deliver(reg, message, player);
        }
    }

    private Registration<?> registration(Object message) {
        Registration<?> reg = byType.get(message.getClass());
        if (reg == null) {
            throw new IllegalArgumentException("Unregistered message class " + message.getClass().getName());
        }
        return reg;
    }

    private void deliver(Registration<?> reg, Object message, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(reg.index());
        encode(reg, message, buf);
        Registration<?> received = byIndex.get((int) buf.readUnsignedByte());
        if (received == null) {
            throw new IllegalStateException("Received unknown message index");
        }
        handle(received, buf, new NetworkEvent.Context(sender));
    }

    private static <MSG> void encode(Registration<MSG> reg, Object message, FriendlyByteBuf buf) {
        reg.encoder().accept(reg.type().cast(message), buf);
    }

    private static <MSG> void handle(Registration<MSG> reg, FriendlyByteBuf buf, NetworkEvent.Context context) {
        MSG decoded = reg.decoder().apply(buf);
        reg.consumer().accept(decoded, () -> context);
    }
}
