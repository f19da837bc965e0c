// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: a player, or the console when player is null. Feedback and errors go back to it. */
public class CommandSourceStack {
	private final ServerPlayer player;
	private final ServerLevel level;
	private final Vec3 position;
	private final MinecraftServer server;
	private final int permissionLevel;

	public CommandSourceStack(ServerPlayer player, ServerLevel level, Vec3 position, MinecraftServer server, int permissionLevel) {
		this.player = player;
		this.level = level;
		this.position = position;
		this.server = server;
		this.permissionLevel = permissionLevel;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (this.player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return this.player;
	}

	public ServerPlayer getPlayer() {
		return this.player;
	}

	public ServerLevel getLevel() {
		return this.level;
	}

	public Vec3 getPosition() {
		return this.position;
	}

	public MinecraftServer getServer() {
		return this.server;
	}

	public boolean hasPermission(int level) {
		return this.permissionLevel >= level;
	}

	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		this.send(message.get());
	}

	public void sendFailure(Component message) {
		this.send(message);
	}

	private void send(Component message) {
		if (this.player != null) {
			this.player.sendSystemMessage(message);
		} else {
			this.server.sendSystemMessage(message);
		}
	}
}
