// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
	int run(CommandContext<S> context) throws CommandSyntaxException;
}
