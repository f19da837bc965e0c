// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A node of a command tree: its children, its command and the requirement a source must meet. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
	private Command<S> command;
	private Predicate<S> requirement = source -> true;

	protected abstract T getThis();

	/** Takes the word, putting an argument's value in the map, or answers false. */
	public abstract boolean parse(String word, Map<String, Object> values) throws CommandSyntaxException;

	public T then(ArgumentBuilder<S, ?> argument) {
		this.arguments.add(argument);
		return this.getThis();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return this.getThis();
	}

	public T requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return this.getThis();
	}

	public List<ArgumentBuilder<S, ?>> getArguments() {
		return this.arguments;
	}

	public Command<S> getCommand() {
		return this.command;
	}

	public Predicate<S> getRequirement() {
		return this.requirement;
	}
}
