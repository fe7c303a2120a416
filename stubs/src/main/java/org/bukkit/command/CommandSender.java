// Stand-in for the Bukkit API: the console, or a player. It prints and keeps what it is told.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSender {

	private final String name;
	private final boolean op;
	public final Set<String> permissions = new HashSet<>();
	public final List<String> log = new ArrayList<>();

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String name) {
		return op || permissions.contains(name);
	}

	public void sendMessage(String message) {
		log(message);
	}

	protected void log(String line) {
		log.add(line);
		System.out.println(this instanceof org.bukkit.entity.Player ? "[" + name + "] " + line : line);
	}
}
