// Stand-in for brigadier's CommandDispatcher: a command tree that parses a space-separated input
// word by word (a literal wins over an argument), runs it, and lists suggestions for its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        for (String word : input.split(" ", -1)) node = node.parseChild(word, context);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(context);
    }

    /**
     * Takes the raw input string, unlike brigadier, which takes the ParseResults that its parse
     * method returns.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        CommandContext<S> context = new CommandContext<>(source);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        try {
            CommandNode<S> node = root;
            for (int i = 0; i < words.length - 1; i++) node = node.parseChild(words[i], context);
            for (CommandNode<S> child : node.getChildren()) child.listSuggestions(context, builder);
        } catch (CommandSyntaxException e) {
            return Suggestions.empty();
        }
        return builder.buildFuture();
    }
}
