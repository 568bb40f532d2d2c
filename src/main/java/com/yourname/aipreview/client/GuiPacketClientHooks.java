/*
 * Client handlers for the preview packets: an open packet always shows a new preview screen with
 * its snapshot, while a sync packet updates only an already open preview screen and is otherwise
 * dropped.
 */
package com.yourname.aipreview.client;

import com.yourname.aipreview.client.screen.AiSchematicPreviewScreen;
import com.yourname.aipreview.network.AiSchematicOpenPacket;
import com.yourname.aipreview.network.AiSchematicSyncPacket;

import net.minecraft.client.Minecraft;

/**
 * 客户端 GUI 包处理器（Forge 版）。
 *
 * <p>将打开/同步预览会话的客户端行为集中在此处。</p>
 */
public final class GuiPacketClientHooks {
  private GuiPacketClientHooks() {}

  public static void aiSchematicOpen(AiSchematicOpenPacket pkt) {
    Minecraft.m_91087_().m_91152_(new AiSchematicPreviewScreen(pkt.snapshot));
  }

  public static void aiSchematicSync(AiSchematicSyncPacket pkt) {
    if (Minecraft.m_91087_().f_91080_ instanceof AiSchematicPreviewScreen screen) {
      screen.applySnapshot(pkt.snapshot);
    }
  }
}
