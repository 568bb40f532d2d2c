// Stand-in for Minecraft 1.20.1's TagParser (SRG names), built only for running the mod outside the game.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import net.kyori.adventure.nbt.TagStringIO;

/** SNBT parsing; the text work is done by adventure-nbt. */
public class TagParser {
    private TagParser() {
    }

    /** parseTag: one SNBT compound; syntax errors or trailing text give CommandSyntaxException. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        try {
            return AdventureNbt.fromAdventure(TagStringIO.get().asCompound(text));
        } catch (IOException | RuntimeException e) {
            throw new CommandSyntaxException(e.getMessage());
        }
    }
}
