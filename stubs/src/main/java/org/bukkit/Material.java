// Stand-in for the Bukkit API: the block and item types that the plug-in's settings and the console use.
package org.bukkit;

public enum Material {
	AIR, STONE, OBSIDIAN, BLAZE_ROD, STICK
}
