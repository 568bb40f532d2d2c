// Stand-in for Minecraft 1.20.1's NarratableEntry (SRG names), built only for running the mod outside the game.
package net.minecraft.client.gui.narration;

/** Marker only: there is no narration here. */
public interface NarratableEntry {
}
