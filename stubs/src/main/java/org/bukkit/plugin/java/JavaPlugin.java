// Stand-in for the Bukkit API: a plug-in's main class, as the stand-in server loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private File dataFolder, file;
	private PluginDescriptionFile description;
	private final Map<String, Command> commands = new HashMap<>();

	public void init(File dataFolder, File file, Map<String, Object> pluginYml) {
		this.dataFolder = dataFolder;
		this.file = file;
		description = new PluginDescriptionFile(String.valueOf(pluginYml.get("version")));
		// A pluginYml without a commands key throws NullPointerException here, while Bukkit loads
		// plug-ins that declare no commands.
		for (Object name : ((Map<?, ?>) pluginYml.get("commands")).keySet()) {
			commands.put(String.valueOf(name), new Command());
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public File getFile() {
		return file;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/**
	 * The lookup is case-sensitive here, whereas Bukkit lowercases the name first.
	 */
	public Command getCommand(String name) {
		return commands.get(name);
	}

	public void saveResource(String resourcePath, boolean replace) {
		File target = new File(dataFolder, resourcePath);
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
			if (in == null) {
				throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
			}
			if (target.exists() && !replace) {
				System.out.println("[WARNING] Could not save " + target + " because it already exists.");
				return;
			}
			dataFolder.mkdirs();
			Files.write(target.toPath(), in.readAllBytes());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
