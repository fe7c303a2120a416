// Stand-in for the Bukkit API: a player, who keeps (and prints) what happens to it.
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Player extends CommandSender {

	private Location location;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, boolean op, Location location) {
		super(name, op);
		this.location = location;
	}

	public Location getLocation() {
		return location.clone();
	}

	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void moveTo(Location to) {
		location = to.clone();
		log("at " + location);
	}

	/**
	 * Always true here, whereas Bukkit returns false when a teleport fails.
	 */
	public boolean teleport(Location to) {
		moveTo(to);
		return true;
	}

	public void setVelocity(Vector velocity) {
		log("velocity " + velocity);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		log("sound " + sound + " " + volume + " " + pitch);
	}

	public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
		if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel)) {
			throw new IllegalArgumentException("Plugin channel not registered: " + channel);
		}
		StringBuilder line = new StringBuilder("plugin message " + channel + ":");
		// Unlike Bukkit, which sends any bytes, this stub reads the message as writeUTF strings,
		// logs them, and throws IllegalArgumentException on other data.
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
			while (in.available() > 0) {
				line.append(" ").append(in.readUTF());
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		log(line.toString());
	}
}
