// Stand-in for the Bukkit server: loads the plug-in that plugin.yml names and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * In Bukkit, Server is an interface that the server software implements; this stub is a concrete
 * class that loads and enables the plug-in itself and runs scripted console lines.
 */
public class Server {

	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final Messenger messenger = new Messenger();
	final Map<String, World> worlds = new HashMap<>(Map.of("world", new World("world")));
	public final Map<String, Player> players = new HashMap<>();
	public final CommandSender console = new CommandSender("CONSOLE", true);
	public final JavaPlugin plugin;

	/** Loads the plug-in that plugin.yml on the classpath names, with its data folder in serverFolder/plugins, and enables it. */
	public Server(File serverFolder) throws Exception {
		Bukkit.server = this;
		Map<String, Object> pluginYml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		Class<?> main = Class.forName((String) pluginYml.get("main"));
		plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
		plugin.init(new File(serverFolder, "plugins/" + pluginYml.get("name")), new File(main.getProtectionDomain().getCodeSource().getLocation().toURI()), pluginYml);
		plugin.onEnable();
	}

	/** Runs one console line. */
	public void run(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		Player player = players.get(words.length > 1 ? words[1] : "");
		switch (words[0]) {
		case "join" -> {
			player = new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(worlds.get("world"), 0.5, 64, 0.5));
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		case "perm" -> player.permissions.add(words[2]);
		case "as" -> dispatch(player, Arrays.copyOfRange(words, 2, words.length));
		case "click" -> {
			ItemStack hand = player.getInventory().items.isEmpty() ? null : player.getInventory().items.get(0);
			Action action = words[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
			pluginManager.callEvent(new PlayerInteractEvent(player, action, hand, worlds.get("world").getBlockAt(number(words, 3), number(words, 4), number(words, 5))));
		}
		case "move" -> {
			Location from = player.getLocation();
			Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), words.length > 6 ? Float.parseFloat(words[5]) : from.getYaw(), words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
			PlayerMoveEvent event = new PlayerMoveEvent(player, to);
			pluginManager.callEvent(event);
			player.moveTo(event.to);
		}
		case "block" -> worlds.get("world").blocks.put(Arrays.asList(number(words, 1), number(words, 2), number(words, 3)), Material.valueOf(words[4]));
		case "tick" -> {
			for (int i = words.length > 1 ? number(words, 1) : 1; i > 0; i--) {
				scheduler.tick();
			}
		}
		default -> {
			if (!line.startsWith("/")) {
				throw new IllegalArgumentException("Unknown console line: " + line);
			}
			dispatch(console, words);
		}
		}
	}

	private static int number(String[] words, int index) {
		return Integer.parseInt(words[index]);
	}

	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].substring(1);
		Command command = plugin.getCommand(label);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else {
			// The boolean that onCommand returns is ignored here, whereas Bukkit sends the
			// command's usage text from plugin.yml when it is false.
			command.executor.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/** The console: java org.bukkit.Server [serverFolder], then console lines on standard input until stop. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				if (!line.isBlank()) {
					server.run(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.plugin.onDisable();
	}
}
