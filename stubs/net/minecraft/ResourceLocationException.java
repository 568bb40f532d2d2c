// Stand-in for Minecraft 1.20.1's ResourceLocationException, built only for running the mod outside the game.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
