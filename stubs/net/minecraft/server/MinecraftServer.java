// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

/**
 * One overworld of the given seed with its spawn on the surface at 0, 0. Each tick runs the tasks
 * handed to the server, ticks the levels, keeps the chunks within the view distance of each player
 * loaded, then fires END_SERVER_TICK.
 */
public class MinecraftServer implements Executor {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final RegistryAccess registryAccess = RegistryAccess.load();
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
	private final List<Component> consoleMessages = new ArrayList<>();
	private final int viewDistance;

	public MinecraftServer(long seed, ChunkGenerator generator, int viewDistance) {
		this.viewDistance = viewDistance;
		ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, seed, generator);
		this.levels.put(Level.OVERWORLD, overworld);
		CommandRegistrationCallback.EVENT.invoker().register(this.dispatcher, this.registryAccess, Commands.CommandSelection.DEDICATED);
		BlockPos spawn = new BlockPos(0, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
		overworld.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, spawn, 0.0F, 0.0F));
	}

	/** A player on the surface at x, z, whose chunks are loaded at once. */
	public ServerPlayer addPlayer(int x, int z, int permissionLevel) {
		ServerLevel level = this.overworld();
		ServerPlayer player = new ServerPlayer(this, level, permissionLevel);
		player.setPos(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
		level.addFreshEntity(player);
		this.loadChunksAroundPlayers();
		return player;
	}

	public void tickServer() {
		for (int pending = this.tasks.size(); pending > 0; pending--) {
			this.tasks.poll().run();
		}
		for (ServerLevel level : this.levels.values()) {
			level.tick();
		}
		this.loadChunksAroundPlayers();
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	private void loadChunksAroundPlayers() {
		for (ServerLevel level : this.levels.values()) {
			for (ServerPlayer player : List.copyOf(level.players())) {
				int centerX = player.blockPosition().getX() >> 4;
				int centerZ = player.blockPosition().getZ() >> 4;
				for (int x = centerX - this.viewDistance; x <= centerX + this.viewDistance; x++) {
					for (int z = centerZ - this.viewDistance; z <= centerZ + this.viewDistance; z++) {
						level.getChunk(x, z);
					}
				}
			}
		}
	}

	/** Runs a typed command line, with or without its slash; an error goes back to the source. */
	public int runCommand(CommandSourceStack source, String command) {
		try {
			return this.dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
		} catch (CommandSyntaxException exception) {
			source.sendFailure(Component.literal(exception.getMessage()));
			return 0;
		}
	}

	/** The console: no player, full permission. */
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(null, this.overworld(), new Vec3(0, 0, 0), this, 4);
	}

	public void sendSystemMessage(Component message) {
		this.consoleMessages.add(message);
		System.out.println(message.getString());
	}

	public List<Component> getConsoleMessages() {
		return this.consoleMessages;
	}

	/** Runs the task at the start of the next tick. */
	@Override
	public void execute(Runnable task) {
		this.tasks.add(task);
	}

	public ServerLevel overworld() {
		return this.levels.get(Level.OVERWORLD);
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return this.levels.get(dimension);
	}

	public Iterable<ServerLevel> getAllLevels() {
		return this.levels.values();
	}

	public RegistryAccess registryAccess() {
		return this.registryAccess;
	}

	public int getViewDistance() {
		return this.viewDistance;
	}
}
