/*
 * Boots and runs a Bukkit portal plugin. On enable it extracts default portals.yml,
 * settings.properties and messages.yml into the data folder, loads all three as YAML, registers
 * the command executors and listeners, and rebuilds Portal objects from portals.yml. It then
 * starts two once-a-second tasks that re-read settings and messages from disk. The static plugin
 * instance and the public maps are the shared state that commands and listeners read and change.
 * Portal data goes from memory back to portals.yml through saveConfiguration on disable, and
 * reload runs disable, cleanup and enable in that order.
 */
package plugins.aljedthelegit.portals;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

import plugins.aljedthelegit.portals.commands.PWandCommand;
import plugins.aljedthelegit.portals.commands.PortalCommand;
import plugins.aljedthelegit.portals.listeners.PlayerInteractListener;
import plugins.aljedthelegit.portals.listeners.PlayerJoinListener;
import plugins.aljedthelegit.portals.listeners.PlayerMoveListener;
import plugins.aljedthelegit.portals.utils.Portal;
import plugins.aljedthelegit.portals.utils.UpdateChecker;

public class Main extends JavaPlugin {

	/**
	 * Live portals keyed by name; the portal command always stores keys in lower case, so lookups
	 * must lower-case too.
	 */
	public Map<String, Portal> portals = new HashMap<String, Portal>();
	/**
	 * Per-player first corner selection, keyed by player name; PortalCommand needs this and loc2
	 * both non-null to create or redefine a portal.
	 */
	public Map<String, Location> loc1 = new HashMap<String, Location>();
	public Map<String, Location> loc2 = new HashMap<String, Location>();

	public File portalsFile, settingsFile, messagesFile;
	private FileConfiguration config, settings, messages;
	private static Main plugin;
	/**
	 * Name handed to deletePortal; the delete command sets it just before calling that method, so
	 * it must be set first.
	 */
	public String portalToBeDeleted;

	/**
	 * Expected Settings-Version value in settings.properties; any other value, including a missing
	 * key read as 0, makes onEnable archive the file and extract a fresh default.
	 */
	public static int SETTINGS_VERSION = 3;

	public UpdateChecker updateChecker;
	/**
	 * Task ids are kept so reload can cancel the repeating file readers before onEnable schedules
	 * new ones; without that, each reload would add another pair.
	 */
	private int settingsTask, messagesTask;

	@Override
	public void onEnable() {
		// Set first so the commands and listeners created below can reach this instance through
		// getPlugin.
		setPlugin(this);
		portalsFile = new File(getDataFolder(), "portals.yml");
		settingsFile = new File(getDataFolder(), "settings.properties");
		messagesFile = new File(getDataFolder(), "messages.yml");
		// Default files are extracted only when missing, so edits on disk survive restarts.
		if (!portalsFile.exists()) {
			saveResource("portals.yml", false);
		}
		if (!settingsFile.exists()) {
			saveResource("settings.properties", false);
		}
		if (!messagesFile.exists()) {
			saveResource("messages.yml", false);
		}
		saveResource("listOfSounds.yml", false);
		config = YamlConfiguration.loadConfiguration(portalsFile);
		settings = YamlConfiguration.loadConfiguration(settingsFile);
		messages = YamlConfiguration.loadConfiguration(messagesFile);
		try {
			messages.load(messagesFile);
		} catch (Exception e) {
		}
		// Example: a settings file with Settings-Version 2 is renamed to
		// settings.properties.outdated#0 (or the next free number) and the bundled default is
		// written in its place; the settings object keeps the old values until the repeating task
		// below reloads the file on its first run.
		if (settings.getInt("Settings-Version", 0) != SETTINGS_VERSION) {
			moveFile(settingsFile);
			saveResource("settings.properties", false);
		}

		// Commands
		getCommand("portal").setExecutor(new PortalCommand());
		getCommand("pwand").setExecutor(new PWandCommand());

		// Listeners
		Bukkit.getPluginManager().registerEvents(new PlayerMoveListener(), this);
		Bukkit.getPluginManager().registerEvents(new PlayerInteractListener(), this);
		Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(), this);

		// Runs after the config fields are loaded, since it reads portals.yml through getConfig.
		loadConfiguration();

		// Runs on the main thread from the first tick and then every 20 ticks (one second at the
		// normal tick rate), so edits to settings.properties take effect without a restart; if the
		// file was deleted, the default is written back and loaded on the next run.
		settingsTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				try {
					if (settingsFile.exists()) {
						settings.load(settingsFile);
					} else {
						saveResource("settings.properties", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0L, 20L); // Every seconds
		// The same reload loop for messages.yml, which PortalCommand also writes to directly.
		messagesTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				try {
					if (messagesFile.exists()) {
						messages.load(messagesFile);
					} else {
						saveResource("messages.yml", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0L, 20L);
		// The outgoing BungeeCord channel is registered only when the setting is true at enable
		// time, so changing it later needs a reload.
		if (settings.getBoolean("BungeeCord")) {
			Bukkit.getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		}
		// The update check runs during enable and prints the notice to the console only when an
		// update is reported.
		if (settings.getBoolean("Updater")) {
			updateChecker = new UpdateChecker(this, 75748, this.getFile(), UpdateChecker.UpdateType.NO_DOWNLOAD, true);
			if (updateChecker.getResult() == UpdateChecker.UpdateCheckerResult.UPDATE_AVAILABLE) {
				for (String updateMessage : updateMessage()) {
					System.out.println(updateMessage);
				}
			}
		}
	}

	@Override
	public void onDisable() {
		// Saves portals only; settings and messages are written by whatever code changes them.
		saveConfiguration();
	}

	/**
	 * Order matters: portals are saved before onEnable re-reads portals.yml, and listeners and
	 * tasks are removed so onEnable does not register duplicates. loadConfiguration then puts each
	 * portal from the file over any map entry with the same name.
	 */
	public void reload() {
		onDisable();
		HandlerList.unregisterAll(this);
		Bukkit.getScheduler().cancelTask(settingsTask);
		Bukkit.getScheduler().cancelTask(messagesTask);
		onEnable();
	}

	/**
	 * Writes each in-memory portal under portals.<name>: corners as block integers, and the
	 * destination as exact doubles with pitch, yaw and world name. Only portals still in the map
	 * are written and null parts are skipped, so removed portals must be taken out of the config
	 * separately, which deletePortal does.
	 */
	public void saveConfiguration() {
		for (String name : portals.keySet()) {
			Portal portal = portals.get(name);
			if (portal.getLoc1() != null) {
				String path = "portals." + name + ".loc1";
				Location loc = portal.getLoc1();
				getConfig().set(path + ".X", loc.getBlockX());
				getConfig().set(path + ".Y", loc.getBlockY());
				getConfig().set(path + ".Z", loc.getBlockZ());
				getConfig().set(path + ".World", loc.getWorld().getName());
			}
			if (portal.getLoc2() != null) {
				String path = "portals." + name + ".loc2";
				Location loc = portal.getLoc2();
				getConfig().set(path + ".X", loc.getBlockX());
				getConfig().set(path + ".Y", loc.getBlockY());
				getConfig().set(path + ".Z", loc.getBlockZ());
				getConfig().set(path + ".World", loc.getWorld().getName());
			}
			if (portal.getDest() != null) {
				String path = "portals." + name + ".dest";
				Location loc = portal.getDest();
				getConfig().set(path + ".X", loc.getX());
				getConfig().set(path + ".Y", loc.getY());
				getConfig().set(path + ".Z", loc.getZ());
				getConfig().set(path + ".Pitch", loc.getPitch());
				getConfig().set(path + ".Yaw", loc.getYaw());
				getConfig().set(path + ".World", loc.getWorld().getName());
			}
		}
		try {
			getConfig().save(portalsFile);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Writes the in-memory config to portals.yml first, then builds a Portal for each key under
	 * portals from its loc1, loc2 and dest sections. A missing corner stays null, and a missing
	 * dest leaves the portal without one. Corners are read as ints and dest as doubles, matching
	 * how saveConfiguration writes them.
	 */
	public void loadConfiguration() {
		try {
			config.save(portalsFile);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		if (getConfig().getConfigurationSection("portals") != null) {
			for (String name : getConfig().getConfigurationSection("portals").getKeys(false)) {
				Location loc1 = null;
				Location loc2 = null;
				Location dest = null;
				if (getConfig().getConfigurationSection("portals." + name + ".loc1") != null) {
					String path = "portals." + name + ".loc1";
					loc1 = new Location(Bukkit.getWorld(getConfig().getString(path + ".World")), getConfig().getInt(path + ".X"), getConfig().getInt(path + ".Y"), getConfig().getInt(path + ".Z"));
				}
				if (getConfig().getConfigurationSection("portals." + name + ".loc2") != null) {
					String path = "portals." + name + ".loc2";
					loc2 = new Location(Bukkit.getWorld(getConfig().getString(path + ".World")), getConfig().getInt(path + ".X"), getConfig().getInt(path + ".Y"), getConfig().getInt(path + ".Z"));
				}
				if (getConfig().getString("portals." + name + ".dest") != null) {
					String path = "portals." + name + ".dest";
					// Location takes yaw before pitch, so the stored Yaw and Pitch keys are read
					// in that order.
					dest = new Location(Bukkit.getWorld(getConfig().getString(path + ".World")), getConfig().getDouble(path + ".X"), getConfig().getDouble(path + ".Y"), getConfig().getDouble(path + ".Z"), (float) getConfig().getDouble(path + ".Yaw"), (float) getConfig().getDouble(path + ".Pitch"));
				}
				Portal portal = new Portal(loc1, loc2, this, name);
				if (dest != null) {
					portal.setDest(dest);
				}
				portals.put(name, portal);
			}
		}
	}

	/**
	 * Removes portalToBeDeleted from the portals.yml config and saves; does nothing when the
	 * portals section or that key is absent. Removing the portal from the in-memory map is left to
	 * the caller.
	 */
	public void deletePortal() {
		if (getConfig().getConfigurationSection("").contains("portals") && getConfig().getConfigurationSection("portals").contains(portalToBeDeleted)) {
			// Counts the keys under portals. When the deleted portal is the last one, the whole
			// section is removed; otherwise only its key. Example: with keys hub and spawn and hub
			// deleted, the count is 2, so only portals.hub is cleared.
			int portalCount = 0;
			for (String s : getConfig().getConfigurationSection("portals").getKeys(false)) {
				portalCount++;
			}

			if (portalCount == 1) {
				getConfig().set("portals", null);
				try {
					getConfig().save(portalsFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				getConfig().set("portals." + portalToBeDeleted, null);
				try {
					getConfig().save(portalsFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Renames the file to the first free name.outdated#N in the data folder and returns whether
	 * the rename succeeded.
	 */
	public boolean moveFile(File file) {
		System.out.println("[Portal]: Moving outdated file " + settingsFile.getName());
		String name = file.getName();
		File target = new File(getDataFolder(), getNextName(name, 0));
		return file.renameTo(target);
	}

	/**
	 * Recurses upward from increment until no such file exists: with
	 * settings.properties.outdated#0 and #1 already present, a call with 0 returns
	 * settings.properties.outdated#2.
	 */
	public String getNextName(String path, int increment) {
		File next = new File(getDataFolder(), path + ".outdated#" + increment);
		if (!next.exists()) {
			return next.getName();
		}
		return getNextName(path, increment + 1);
	}

	/**
	 * Section-sign colour codes are already in place, so the lines are printed as they are.
	 */
	public List<String> updateMessage() {
		return Arrays.asList("§bOo-----------------------oOo--------------------oO", "§1There is a new update available for lPortals!", "§1Get it here:", "§9https://updates.example/portals", "§bOo-----------------------oOo--------------------oO ");

	}

	/**
	 * Returns the portals.yml config loaded in onEnable; it overrides JavaPlugin's accessor, so
	 * getConfig anywhere in the plugin means portal data.
	 */
	public FileConfiguration getConfig() {
		return this.config;
	}

	public static Main getPlugin() {
		return plugin;
	}

	public static void setPlugin(Main plugin) {
		Main.plugin = plugin;
	}

	public FileConfiguration getSettings() {
		return settings;
	}

	public void setSettings(FileConfiguration settings) {
		this.settings = settings;
	}

	public FileConfiguration getMessages() {
		return messages;
	}

	public void setMessages(FileConfiguration messages) {
		this.messages = messages;
	}

}
