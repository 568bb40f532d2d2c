/*
 * Server-to-client message that refreshes an open preview screen with a new snapshot. It has the
 * same layout as the open message, since the snapshot encodes itself. handle hands the message to
 * the client-side sync hook on the main thread.
 */
package com.yourname.aipreview.network;

import com.yourname.aipreview.client.GuiPacketClientHooks;
import com.yourname.aipreview.schematic.AiSchematicPreviewSnapshot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 服务端 → 客户端：用新快照刷新已打开的预览界面。 */
public final class AiSchematicSyncPacket {
    public final AiSchematicPreviewSnapshot snapshot;

    public AiSchematicSyncPacket(AiSchematicPreviewSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public static void encode(AiSchematicSyncPacket pkt, FriendlyByteBuf buf) {
        // Shares the snapshot encoding with the open message, so a change to the snapshot layout
        // affects both.
        pkt.snapshot.write(buf);
    }

    public static AiSchematicSyncPacket decode(FriendlyByteBuf buf) {
        return new AiSchematicSyncPacket(AiSchematicPreviewSnapshot.read(buf));
    }

    public static void handle(AiSchematicSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread, and only on the client distribution, through the same pattern
        // as the open message.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> GuiPacketClientHooks.aiSchematicSync(pkt)));
        ctx.get().setPacketHandled(true);
    }
}
