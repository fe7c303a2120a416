// Stand-in for the Bukkit API: a player moves; during the event the player is still where the move started.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {

	public Location to;

	public PlayerMoveEvent(Player player, Location to) {
		super(player);
		this.to = to;
	}

	public void setTo(Location to) {
		this.to = to;
	}
}
