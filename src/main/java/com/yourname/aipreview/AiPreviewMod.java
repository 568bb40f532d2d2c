/*
 * Mod entry point, built once by the loader. The constructor registers the network messages and
 * subscribes the instance to the Forge event bus. When RegisterCommandsEvent is posted,
 * onRegisterCommands adds /aipreview to that event's dispatcher. Both forms of the command hand
 * the calling player to AiSchematicPreviewOps.openGui.
 */
package com.yourname.aipreview;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.yourname.aipreview.network.AiPreviewNetwork;
import com.yourname.aipreview.schematic.AiSchematicPreviewOps;

import net.minecraft.commands.Commands;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 模组入口：注册网络通道与 /aipreview 命令。 */
@Mod(AiPreviewMod.MODID)
public final class AiPreviewMod {
    public static final String MODID = "aipreview";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * The order matters: the channel's messages must be registered before any command can send an
     * open packet. Registering this instance on the bus is what lets onRegisterCommands receive
     * RegisterCommandsEvent.
     */
    public AiPreviewMod() {
        AiPreviewNetwork.register();
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** /aipreview 打开第一个蓝图；/aipreview &lt;name…&gt; 按名称（文件、实船、模糊匹配）打开。 */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare literal runs the first executes and opens the first schematic. The greedy
        // string argument takes the whole rest of the line, spaces included, so "/aipreview first
        // ship" passes "first ship" as one name.
        event.getDispatcher().register(Commands.m_82127_("aipreview")
            .executes(ctx -> {
                AiSchematicPreviewOps.openGui(ctx.getSource().m_81375_());
                // SINGLE_SUCCESS is Brigadier's result value of 1 for a command that ran once.
                return Command.SINGLE_SUCCESS;
            })
            .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                .executes(ctx -> {
                    AiSchematicPreviewOps.openGui(ctx.getSource().m_81375_(),
                        StringArgumentType.getString(ctx, "name"));
                    return Command.SINGLE_SUCCESS;
                })));
    }
}
