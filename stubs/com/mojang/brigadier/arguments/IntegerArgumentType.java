// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
	private final int minimum;
	private final int maximum;

	private IntegerArgumentType(int minimum, int maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public static IntegerArgumentType integer(int minimum, int maximum) {
		return new IntegerArgumentType(minimum, maximum);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	/**
	 * Reads a whole space-split word with Integer.parseInt, unlike Brigadier, which reads the
	 * number from a StringReader at its cursor.
	 */
	@Override
	public Integer parse(String word) throws CommandSyntaxException {
		int value;
		try {
			value = Integer.parseInt(word);
		} catch (NumberFormatException exception) {
			throw new CommandSyntaxException("Invalid integer '" + word + "'");
		}
		if (value < this.minimum) {
			throw new CommandSyntaxException("Integer must not be less than " + this.minimum + ", found " + value);
		}
		if (value > this.maximum) {
			throw new CommandSyntaxException("Integer must not be more than " + this.maximum + ", found " + value);
		}
		return value;
	}
}
