// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Runs a command line word by word down the registered trees. A node whose requirement the
 * source fails is not there for it; a word no node takes, or a line that ends on a node with no
 * command, is an unknown or incomplete command, unless an argument node refused the word.
 */
public class CommandDispatcher<S> {
	private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

	public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
		this.roots.add(command);
		return command;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		List<? extends ArgumentBuilder<S, ?>> children = this.roots;
		ArgumentBuilder<S, ?> node = null;
		for (String word : input.trim().split(" +")) {
			ArgumentBuilder<S, ?> next = null;
			CommandSyntaxException refusal = null;
			for (ArgumentBuilder<S, ?> child : children) {
				if (!child.getRequirement().test(source)) {
					continue;
				}
				try {
					if (child.parse(word, arguments)) {
						next = child;
						break;
					}
				} catch (CommandSyntaxException exception) {
					refusal = exception;
				}
			}
			if (next == null) {
				throw refusal != null ? refusal : unknown(input);
			}
			node = next;
			children = next.getArguments();
		}
		if (node == null || node.getCommand() == null) {
			throw unknown(input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	private static CommandSyntaxException unknown(String input) {
		return new CommandSyntaxException("Unknown or incomplete command: " + input);
	}
}
