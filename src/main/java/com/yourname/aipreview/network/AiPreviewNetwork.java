/*
 * Sets up the mod's single Forge channel and registers the three preview messages on it. Two
 * messages carry a preview snapshot from server to client, and one carries a selection key from
 * client to server. register must run before any of these messages is sent, and the mod
 * constructor calls it.
 */
package com.yourname.aipreview.network;

import com.yourname.aipreview.AiPreviewMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** 预览界面的网络通道：服务端 → 客户端的打开 / 同步包，客户端 → 服务端的选择包。 */
public final class AiPreviewNetwork {
    /**
     * Client and server both accept only this exact string. A peer with a different value fails
     * the version check.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(AiPreviewMod.MODID, "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private AiPreviewNetwork() {}

    public static void register() {
        // Discriminators 0, 1 and 2 identify each message type on the wire, so both sides must
        // register the same types under the same numbers.
        INSTANCE.registerMessage(0, AiSchematicOpenPacket.class, AiSchematicOpenPacket::encode,
            AiSchematicOpenPacket::decode, AiSchematicOpenPacket::handle);
        INSTANCE.registerMessage(1, AiSchematicSyncPacket.class, AiSchematicSyncPacket::encode,
            AiSchematicSyncPacket::decode, AiSchematicSyncPacket::handle);
        INSTANCE.registerMessage(2, AiSchematicSelectPacket.class, AiSchematicSelectPacket::encode,
            AiSchematicSelectPacket::decode, AiSchematicSelectPacket::handle);
    }
}
