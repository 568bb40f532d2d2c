// Stand-in for Brigadier 1.1.8's CommandSyntaxException, built only for running the mod outside the game.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    /** Stand-in constructor (Brigadier builds these from an exception type and a message). */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
