/*
 * Server-to-client message that opens the preview screen with a snapshot. The snapshot's own write
 * and read do the encoding, and handle passes the decoded message to the client hook on the main
 * thread.
 */
package com.yourname.aipreview.network;

import com.yourname.aipreview.client.GuiPacketClientHooks;
import com.yourname.aipreview.schematic.AiSchematicPreviewSnapshot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 服务端 → 客户端：用快照打开预览界面。 */
public final class AiSchematicOpenPacket {
    public final AiSchematicPreviewSnapshot snapshot;

    public AiSchematicOpenPacket(AiSchematicPreviewSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public static void encode(AiSchematicOpenPacket pkt, FriendlyByteBuf buf) {
        // The layout is defined entirely by the snapshot, so write and read in
        // AiSchematicPreviewSnapshot must stay in step.
        pkt.snapshot.write(buf);
    }

    public static AiSchematicOpenPacket decode(FriendlyByteBuf buf) {
        return new AiSchematicOpenPacket(AiSchematicPreviewSnapshot.read(buf));
    }

    /**
     * enqueueWork moves the screen change off the network thread onto the main thread.
     * DistExecutor runs the client hook only on the client distribution, so the handler does
     * nothing on a dedicated server.
     */
    public static void handle(AiSchematicOpenPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> GuiPacketClientHooks.aiSchematicOpen(pkt)));
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
