/*
 * Reads the plugin's shared updateChecker on every join. The null test lets joins work when no
 * checker was ever created, and FAILED or NO_UPDATE results send nothing.
 */
package plugins.aljedthelegit.portals.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import plugins.aljedthelegit.portals.Main;
import plugins.aljedthelegit.portals.utils.UpdateChecker;

public class PlayerJoinListener implements Listener {

	// Tells an op who joins about an update that the start found.
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		UpdateChecker updateChecker = Main.getPlugin().updateChecker;
		if (player.isOp() && updateChecker != null && updateChecker.getResult() == UpdateChecker.UpdateCheckerResult.UPDATE_AVAILABLE) {
			for (String updateMessage : Main.getPlugin().updateMessage()) {
				player.sendMessage(updateMessage);
			}
		}
	}
}
