/*
 * Client-to-server message naming which schematic to preview, either a file key or a ship name. It
 * carries one length-capped string, and handle passes it, together with the sending player, to
 * AiSchematicPreviewOps.selectKey on the main thread.
 */
package com.yourname.aipreview.network;

import com.yourname.aipreview.schematic.AiSchematicPreviewOps;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 客户端 → 服务端：按 key（或船名）选择要预览的蓝图。 */
public final class AiSchematicSelectPacket {
    /** Same cap as the snapshot's keys and the name box. */
    private static final int MAX_KEY = 96;

    private final String key;

    public AiSchematicSelectPacket(String key) {
        // A null key becomes the empty string, so encode never writes null.
        this.key = key == null ? "" : key;
    }

    public static void encode(AiSchematicSelectPacket pkt, FriendlyByteBuf buf) {
        // The same MAX_KEY cap is used for writing here and for reading in decode; the two must
        // agree.
        buf.m_130072_(pkt.key, MAX_KEY);
    }

    public static AiSchematicSelectPacket decode(FriendlyByteBuf buf) {
        return new AiSchematicSelectPacket(buf.m_130136_(MAX_KEY));
    }

    public static void handle(AiSchematicSelectPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // getSender is read inside the queued task and returns the server player who sent the
        // packet. selectKey then works with that player on the main thread.
        ctx.get().enqueueWork(() -> AiSchematicPreviewOps.selectKey(ctx.get().getSender(), pkt.key));
        ctx.get().setPacketHandled(true);
    }
}
