// Stand-in for Brigadier 1.1.8's ArgumentType, built only for running the mod outside the game.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    /**
     * Parses the argument from the rest of the input. The stand-in dispatcher supports only
     * arguments that take all of it (greedy ones).
     */
    T parse(String remaining) throws CommandSyntaxException;
}
