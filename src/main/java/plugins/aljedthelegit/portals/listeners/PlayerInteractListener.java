/*
 * Stores wand clicks on blocks as per-player corners in the plugin's shared loc1 and loc2 maps,
 * keyed by player name. A later click of the same kind replaces the earlier corner.
 */
package plugins.aljedthelegit.portals.listeners;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

import plugins.aljedthelegit.portals.Main;

public class PlayerInteractListener implements Listener {

	// A click on a block with the wand sets a corner: left click position 1, right click position 2.
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// The wand is recognised only by comparing the held item's material name with the current
		// Wand-Item setting, so once the setting changes, items of the old type no longer count.
		if (event.getItem() == null || !event.getItem().getType().name().equals(Main.getPlugin().getSettings().getString("Wand-Item"))) {
			return;
		}
		int position;
		if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
			position = 1;
		} else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			position = 2;
		} else {
			// Clicks in the air and physical actions set nothing, so the clicked block read next
			// is always present.
			return;
		}
		Location loc = event.getClickedBlock().getLocation();
		(position == 1 ? Main.getPlugin().loc1 : Main.getPlugin().loc2).put(player.getName(), loc);
		player.sendMessage("§7[§bPortal§7]: §bPosition " + position + " set to §f" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + "§b.");
		// Cancelling the event keeps the wand click from also acting on the block in the world.
		event.setCancelled(true);
	}
}
