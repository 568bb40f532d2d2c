// Example host: does Forge's part on the stand-ins in stubs/ so the mod can be started outside the game.
package com.yourname.aipreview.example;

import com.mojang.brigadier.CommandDispatcher;
import com.yourname.aipreview.AiPreviewMod;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

/**
 * Usage: {@code PreviewExample <gameDir> [command…]} (default command {@code aipreview}). Runs the
 * command as a player and saves the screen that opened as {@code <gameDir>/screenshots/aipreview.png}.
 */
public final class PreviewExample {
    private PreviewExample() {}

    /**
     * Builds a minimal game around the mod, runs one command as a player, and renders whatever
     * screen that command opened into a PNG file.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "example/gamedir").toAbsolutePath();
        // The remaining arguments are joined with single spaces because the dispatcher separates
        // words by exactly one space; for example, {"dir", "aipreview", "a", "b"} becomes
        // "aipreview a b".
        String command = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "aipreview";

        FMLPaths.loadAbsolutePaths(gameDir);
        new AiPreviewMod();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // The event is posted after the mod is constructed, so the mod's handlers can add their
        // commands to this dispatcher before execute runs.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, ResourceKey.m_135785_(
                ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld")));
        server.addLevel(level);
        ServerPlayer player = new ServerPlayer(server, level, 0, 64, 0);
        NetworkRegistry.connect(player);

        // A leading slash is stripped so "/aipreview" matches the literal "aipreview"; a syntax
        // error is thrown out of main.
        dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, new CommandSourceStack(player));
        Screen screen = Minecraft.m_91087_().f_91080_;
        // A null current screen means the command opened nothing, and the program exits with
        // status 1.
        if (screen == null) {
            System.err.println("No screen opened for: " + command);
            System.exit(1);
        }
        BufferedImage image = new BufferedImage(screen.f_96543_, screen.f_96544_, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        // The world would show behind the screen; here it is plain black.
        graphics.m_280509_(0, 0, image.getWidth(), image.getHeight(), 0xFF000000);
        // The pointer is passed as (0,0), so a widget looks hovered only if it covers the top-left
        // pixel.
        screen.m_88315_(graphics, 0, 0, 0F);
        Path out = gameDir.resolve("screenshots").resolve("aipreview.png");
        Files.createDirectories(out.getParent());
        ImageIO.write(image, "png", out.toFile());
        // The printed path is absolute, because gameDir was made absolute.
        System.out.println(out);
    }
}
