// Stand-in of the host in stubs/, written from the mod's calls: not Minecraft, Fabric or Brigadier.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * The launcher: it does the host's part. It loads the mods once per process, boots a server of
 * the seed, puts one player on the surface at x, z with the permission level, keeps the chunks
 * within the radius loaded, ticks 20 times a second, runs each line typed on standard input as
 * that player's command on the server's tick and prints what comes back. It ends on stop or at
 * the end of the input.
 *
 * Arguments: seed x z radius permission-level.
 */
public final class Main {
	private static final String END = "stop";
	private static boolean modsLoaded;

	private Main() {
	}

	public static void main(String[] args) throws InterruptedException {
		long seed = args.length > 0 ? Long.parseLong(args[0]) : 0L;
		int x = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		int z = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		int radius = args.length > 3 ? Integer.parseInt(args[3]) : 8;
		int permissionLevel = args.length > 4 ? Integer.parseInt(args[4]) : 0;
		MinecraftServer server = boot(seed, new ChunkGenerator(seed), radius);
		ServerPlayer player = server.addPlayer(x, z, permissionLevel);
		System.out.println("Seed " + seed + ", player at " + player.blockPosition().getX() + ", " + player.blockPosition().getY()
			+ ", " + player.blockPosition().getZ() + ", radius " + radius + ", permission level " + permissionLevel
			+ ". Type commands, or stop.");

		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line.trim());
				}
			} catch (IOException exception) {
				System.err.println(exception.getMessage());
			}
			lines.add(END);
		}, "stdin");
		reader.setDaemon(true);
		reader.start();

		int printed = 0;
		long nextTick = System.nanoTime();
		while (true) {
			String line = lines.poll();
			if (END.equals(line)) {
				break;
			}
			if (line != null && !line.isEmpty()) {
				server.execute(() -> server.runCommand(player.createCommandSourceStack(), line));
			}
			server.tickServer();
			for (; printed < player.getSystemMessages().size(); printed++) {
				System.out.println(player.getSystemMessages().get(printed).getString());
			}
			nextTick += TimeUnit.MILLISECONDS.toNanos(50);
			long wait = nextTick - System.nanoTime();
			if (wait > 0) {
				Thread.sleep(TimeUnit.NANOSECONDS.toMillis(wait));
			}
		}
		System.out.println("Stopped.");
	}

	/** A server booted as the launcher boots it, the mods loaded first. */
	public static synchronized MinecraftServer boot(long seed, ChunkGenerator generator, int radius) {
		if (!modsLoaded) {
			modsLoaded = true;
			loadMods();
		}
		return new MinecraftServer(seed, generator, radius);
	}

	/** Reads each fabric.mod.json on the classpath, then runs the main entrypoints and after them the client ones. */
	private static void loadMods() {
		List<String> main = new ArrayList<>();
		List<String> client = new ArrayList<>();
		try {
			for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
					FabricLoader.getInstance().addMod(mod.get("id").getAsString());
					JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
					if (entrypoints.has("main")) {
						entrypoints.getAsJsonArray("main").forEach(entry -> main.add(entry.getAsString()));
					}
					if (entrypoints.has("client")) {
						entrypoints.getAsJsonArray("client").forEach(entry -> client.add(entry.getAsString()));
					}
				}
			}
			for (String name : main) {
				((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
			}
			for (String name : client) {
				((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Cannot start a mod entrypoint", exception);
		}
	}
}
