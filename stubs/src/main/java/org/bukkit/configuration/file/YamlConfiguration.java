// Stand-in for the Bukkit API: a YAML file's configuration.
package org.bukkit.configuration.file;

import java.io.File;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration configuration = new YamlConfiguration();
		try {
			configuration.load(file);
		} catch (Exception e) {
			// A missing or bad file gives an empty configuration.
		}
		return configuration;
	}
}
