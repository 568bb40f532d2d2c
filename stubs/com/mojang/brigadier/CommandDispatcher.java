// Stand-in for Brigadier 1.1.8's CommandDispatcher, built only for running the mod outside the game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** Command tree of literal words and greedy arguments (the only kinds the stand-in parses). */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandDispatcher() {
    }

    /** Builds the command and merges it under the root; returns the node now registered under its name. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /**
     * Parses the input word by word (nodes are separated by one space) and runs the command of the
     * last node. A literal child matches the next word; otherwise an argument child takes the rest
     * of the input. Unknown words, leftover input or a node without a command give a
     * CommandSyntaxException; exceptions thrown by the command itself propagate.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        String rest = input;
        while (!rest.isEmpty()) {
            if (node != root) {
                // Only a separating space followed by something may come after a node.
                if (rest.length() < 2 || rest.charAt(0) != ' ') {
                    throw new CommandSyntaxException("Incorrect argument for command: " + input);
                }
                rest = rest.substring(1);
            }
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null && child.getName().equals(word)) {
                    next = child;
                    rest = rest.substring(word.length());
                    break;
                }
            }
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.getType() != null) {
                        arguments.put(child.getName(), child.getType().parse(rest));
                        next = child;
                        rest = "";
                        break;
                    }
                }
            }
            if (next == null) {
                throw new CommandSyntaxException(node == root
                        ? "Unknown command: " + input : "Incorrect argument for command: " + input);
            }
            node = next;
        }
        if (node == root) {
            throw new CommandSyntaxException("Unknown command: " + input);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
