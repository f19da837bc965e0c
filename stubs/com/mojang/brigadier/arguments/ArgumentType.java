// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
	/** Reads one word of the command line. */
	T parse(String word) throws CommandSyntaxException;
}
