// Stand-in for the Bukkit API: a configuration that SnakeYAML reads from and writes to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

	public FileConfiguration() {
		super(new LinkedHashMap<>());
	}

	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException {
		Object loaded = new Yaml().load(Files.readString(file.toPath()));
		if (loaded != null && !(loaded instanceof Map)) {
			// Bukkit's YamlConfiguration reports a top level that is not a map with
			// InvalidConfigurationException; this stub throws IOException.
			throw new IOException(file + " does not hold a YAML map");
		}
		map.clear();
		if (loaded != null) {
			map.putAll((Map<Object, Object>) loaded);
		}
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(options).dump(map));
	}
}
