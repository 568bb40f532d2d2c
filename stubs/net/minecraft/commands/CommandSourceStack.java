// Stand-in for Minecraft 1.20.1's CommandSourceStack (SRG names), built only for running the mod outside the game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    /** Stand-in constructor: the player running the command, or null for the server console. */
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("permissions.requires.player");
        }
        return player;
    }
}
