// Stand-in for brigadier's ArgumentCommandNode: a node that parses a value of its argument type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, Command<S> command, ArgumentType<T> type, SuggestionProvider<S> suggestions) {
        super(name, command);
        this.type = type;
        this.suggestions = suggestions;
    }

    @Override
    protected boolean parse(String word, CommandContext<S> context) throws CommandSyntaxException {
        context.putArgument(getName(), type.parse(word));
        return true;
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        // With no provider nothing is suggested, unlike brigadier, which then asks the argument
        // type for its suggestions.
        if (suggestions != null) suggestions.getSuggestions(context, builder);
    }
}
