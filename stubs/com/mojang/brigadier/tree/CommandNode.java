// Stand-in for brigadier's CommandNode: a named node with a command and child nodes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CommandNode<S> {
    private final String name;
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    protected CommandNode(String name, Command<S> command) {
        this.name = name;
        this.command = command;
    }

    public String getName() { return name; }

    public Command<S> getCommand() { return command; }

    public Collection<CommandNode<S>> getChildren() { return children; }

    public void addChild(CommandNode<S> node) { children.add(node); }

    /** Whether the word is this node; an argument node stores its value in the context. */
    protected abstract boolean parse(String word, CommandContext<S> context) throws CommandSyntaxException;

    public abstract void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;

    /** The child the word leads to: a matching literal first, then an argument that accepts it. */
    public CommandNode<S> parseChild(String word, CommandContext<S> context) throws CommandSyntaxException {
        for (CommandNode<S> child : children) if (child instanceof LiteralCommandNode && child.parse(word, context)) return child;
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : children)
            if (!(child instanceof LiteralCommandNode)) try {
                if (child.parse(word, context)) return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        throw failure != null ? failure : new CommandSyntaxException("Incorrect argument for command: " + word);
    }
}
