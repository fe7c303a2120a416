/*
 * Gives a player who has the portal.wand permission one item of the type named by the Wand-Item
 * setting, and names that item in the reply. A player without the permission gets an error, and a
 * sender that is not a player gets an invalid-sender error.
 */
package plugins.aljedthelegit.portals.commands;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import plugins.aljedthelegit.portals.Main;

public class PWandCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("portal.wand")) {
				String wand = Main.getPlugin().getSettings().getString("Wand-Item");
				// Material.valueOf throws if Wand-Item is missing or does not spell a Material
				// constant exactly, including its case.
				player.getInventory().addItem(new ItemStack(Material.valueOf(wand)));
				player.sendMessage("§7[§bPortal§7]: §bYou received the wand, a §f" + wand + "§b: left click sets position 1, right click position 2.");
			} else {
				player.sendMessage("§4Error: §cYou are not permitted to use this command.");
			}
		} else {
			sender.sendMessage("Error: Command could not be handled; invalid sender.");
		}
		return true;
	}
}
