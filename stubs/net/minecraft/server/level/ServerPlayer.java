// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public final Connection connection = new Connection();
	private final MinecraftServer server;
	private final int permissionLevel;

	public ServerPlayer(MinecraftServer server, ServerLevel level, int permissionLevel) {
		super(level);
		this.server = server;
		this.permissionLevel = permissionLevel;
	}

	public int permissionLevel() {
		return this.permissionLevel;
	}

	/** A command source for what this player types, at the player's position and permission level. */
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, (ServerLevel) this.level(), this.position(), this.server, this.permissionLevel);
	}

	/** The player's connection; it keeps the packets sent to it. */
	public static final class Connection {
		private final List<Object> sent = new ArrayList<>();

		public void send(Object packet) {
			this.sent.add(packet);
		}

		public List<Object> getSentPackets() {
			return this.sent;
		}
	}
}
