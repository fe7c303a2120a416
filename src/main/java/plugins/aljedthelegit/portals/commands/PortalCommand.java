/*
 * Handles the /portal command by dispatching on the first argument, compared case-insensitively,
 * to help, create, setdest, list, delete, redefine and setmessage. Every branch works on the
 * shared Main instance: portal names are lower-cased before they touch the portals map, corner
 * selections come from Main's per-player loc1 and loc2 maps, and message text goes to
 * messages.yml. Create, setdest, redefine and setmessage need a player sender, while help, list
 * and delete also work from the console. Every path returns true, so Bukkit never prints the
 * command's usage text.
 */
package plugins.aljedthelegit.portals.commands;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import plugins.aljedthelegit.portals.Main;
import plugins.aljedthelegit.portals.utils.Portal;

public class PortalCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// With no arguments, only the version banner is shown.
		if (args.length == 0) {
			sender.sendMessage("§b§lPortal - ExampleAuthor §9Version: " + Main.getPlugin().getDescription().getVersion());
			sender.sendMessage("§bType /portal help for help!");
		} else {
			if (args[0].equalsIgnoreCase("help")) {
				for (String helpMessage : getHelpMessage()) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', helpMessage));
				}
				return true;
			} else if (args[0].equalsIgnoreCase("create")) {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					if (player.hasPermission("portal.create")) {
						if (args.length == 2) {
							// The name is lower-cased for the key, so /portal create Hub fails
							// when hub already exists.
							if (!Main.getPlugin().portals.containsKey(args[1].toLowerCase())) {
								// Both wand corners must have been selected by this player; they
								// are looked up by player name.
								if (Main.getPlugin().loc1.get(player.getName()) != null && Main.getPlugin().loc2.get(player.getName()) != null) {
									Portal portal = new Portal(Main.getPlugin().loc1.get(player.getName()), Main.getPlugin().loc2.get(player.getName()), Main.getPlugin(), args[1].toLowerCase());
									Main.getPlugin().portals.put(args[1].toLowerCase(), portal);
									player.sendMessage("§7[§bPortal§7]: §bYou succesfully created a new portal called §f" + args[1] + "§b.");
									player.sendMessage("§7[§bPortal§7]: §bSet the destination of the portal by doing §f/portal setdest <portalname>§b.");
									// Seeds a default Portal.<name>.Message entry, then saves and
									// reloads messages.yml so the file and the in-memory messages
									// agree; save and load errors are ignored.
									Main.getPlugin().getMessages().set("Portal." + args[1].toLowerCase() + ".Message", "&4Error: &cYou are not permitted to use this portal.");
									try {
										Main.getPlugin().getMessages().save(Main.getPlugin().messagesFile);
									} catch (IOException e) {

									}
									try {
										Main.getPlugin().getMessages().load(Main.getPlugin().messagesFile);
									} catch (Exception e) { }
									// In BungeeCord mode, a placeholder destination of zeros in
									// the player's world is written straight into portals.yml. The
									// new Portal has no dest, so saveConfiguration leaves that
									// placeholder alone, and the reload then loads it as the
									// portal's destination.
									if (Main.getPlugin().getSettings().getBoolean("BungeeCord")) {
										String path = "portals." + args[1].toLowerCase() + ".dest";
										Main.getPlugin().getConfig().set(path + ".X", 0);
										Main.getPlugin().getConfig().set(path + ".Y", 0);
										Main.getPlugin().getConfig().set(path + ".Z", 0);
										Main.getPlugin().getConfig().set(path + ".Pitch", 0);
										Main.getPlugin().getConfig().set(path + ".Yaw", 0);
										Main.getPlugin().getConfig().set(path + ".World", player.getWorld().getName());
										Main.getPlugin().saveConfiguration();
										Main.getPlugin().reload();
										// The notice tells the player not to set a destination
										// when a server shares the portal's name.
										for (String bungeeCordMessage : getBungeeCordMessage(args[1].toLowerCase())) {
											player.sendMessage(ChatColor.translateAlternateColorCodes('&', bungeeCordMessage));
										}
										return true;
									}
								} else {
									player.sendMessage("§4Error: §cPositions has not been set.");
									player.sendMessage("§4Tip: §cThe wand is: "+ Main.getPlugin().getSettings().getString("Wand-Item")+"§c.");
								}
							} else {
								player.sendMessage("§4Error: §cThat portal already exists.");
							}
						} else {
							player.sendMessage("§4Error: §cUsage: /portal create <portalname>.");
						}
					} else {
						player.sendMessage("§4Error: §cYou are not permitted to use this command.");
					}

				} else {
					sender.sendMessage("Error: Command could not be handled; invalid sender.");
				}
			} else if (args[0].equalsIgnoreCase("setdest")) {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					if (player.hasPermission("portal.setdest")) {
						if (args.length == 2) {
							if (Main.getPlugin().portals.containsKey(args[1].toLowerCase())) {
								Portal portal = Main.getPlugin().portals.get(args[1].toLowerCase());
								// Uses the player's full current position, including pitch and
								// yaw; Main's saveConfiguration writes it to portals.yml on
								// disable or reload.
								portal.setDest(player.getLocation());
								player.sendMessage("§7[§bPortal§7]: §bYou successfully set the destination of the portal §f" + args[1] + "§b.");
							} else {
								player.sendMessage("§4Error: §cThat portal doesn't exist.");
							}
						} else {
							player.sendMessage("§4Error: §cUsage: /portal setdest <portalname>.");
						}
					} else {
						player.sendMessage("§4Error: §cYou are not permitted to use this command.");
					}
				} else {
					sender.sendMessage("Error: Command could not be handled; invalid sender.");
				}
			} else if (args[0].equalsIgnoreCase("list")) {
				// There is no player check here, so the console can list portals too.
				if (sender.hasPermission("portal.list")) {
					String list = "§7[§bPortal§7]: §bPortals: §f";
					// Each name is followed by a separator, so the list ends with one: portals hub
					// and spawn give "hub, spawn, ", in HashMap iteration order, which is
					// unspecified.
					for (String name : Main.getPlugin().portals.keySet()) {
						list += name + "§b, §f";
					}
					sender.sendMessage(list);
					return true;
				} else {
					sender.sendMessage("§4Error: §cYou are not permitted to use this command.");
				}
			} else if (args[0].equalsIgnoreCase("delete")) {
				if (sender.hasPermission("portal.delete")) {
					if (args.length == 2) {
						if (Main.getPlugin().portals.containsKey(args[1].toLowerCase())) {
							// The map entry is removed first, and the name is handed to Main
							// through portalToBeDeleted, which must be set before deletePortal
							// reads it to remove the entry from portals.yml.
							Main.getPlugin().portals.remove(args[1].toLowerCase());
							Main.getPlugin().portalToBeDeleted = args[1].toLowerCase();
							Main.getPlugin().deletePortal();
							sender.sendMessage("§7[§bPortal§7]: §bYou successfully deleted the portal §f" + args[1].toLowerCase() + "§b.");
						} else {
							sender.sendMessage("§4Error: §cThat portal doesn't exist.");
						}
					} else {
						sender.sendMessage("§4Error: §cUsage: /portals delete <portalname>.");
					}
				} else {
					sender.sendMessage("§4Error: §cYou are not permitted to use this command.");
				}
			} else if (args[0].equalsIgnoreCase("redefine")) {
				if (sender instanceof Player) {
					Player player = (Player) sender;
					if (player.hasPermission("portal.redefine")) {
						if (args.length == 2) {
							if (Main.getPlugin().portals.containsKey(args[1].toLowerCase())) {
								// Needs the same two wand corners as create.
								if (Main.getPlugin().loc1.get(player.getName()) != null && Main.getPlugin().loc2.get(player.getName()) != null) {
									Portal portal = Main.getPlugin().portals.get(args[1].toLowerCase());
									portal.setLoc1(Main.getPlugin().loc1.get(player.getName()));
									portal.setLoc2(Main.getPlugin().loc2.get(player.getName()));
									player.sendMessage("§7[§bPortal§7]: §bYou successfully redefine the portal §f" + args[1].toLowerCase() + "§b. Reloading lPortals...");
									// Reload saves the new corners to portals.yml through
									// onDisable and then rebuilds every portal from the file.
									Main.getPlugin().reload();
								} else {
									player.sendMessage("§4Error: §cPositions has not been set.");
									player.sendMessage("§4Tip: §cThe wand is a "+ Main.getPlugin().getSettings().getString("Wand-Item")+"§c.");
								}
							} else {
								player.sendMessage("§4Error: §cThat portal doesn't exist.");
							}
						} else {
							player.sendMessage("§4Error: §cUsage: /portal redefine <portalname>.");
						}
					} else {
						player.sendMessage("§4Error: §cYou are not permitted to use this command.");
					}
				} else {
					sender.sendMessage("Error: Command could not be handled; Invalid sender.");
				}
			} else if (args[0].equalsIgnoreCase("setmessage")) {
				if (sender instanceof Player) {
					Player player = (Player) sender;
					if (!player.hasPermission("portal.setmessage")) {
						player.sendMessage("§4Error: §cYou are not permitted to use this command.");
					} else if (args.length >= 3) {
						if (Main.getPlugin().portals.containsKey(args[1].toLowerCase())) {
							Portal portal = Main.getPlugin().portals.get(args[1].toLowerCase());
							StringBuilder sb = new StringBuilder();
							// Joins every word after the name, each followed by a space: /portal
							// setmessage Hub Welcome &aback stores "Welcome &aback " with a
							// trailing space.
							for (int i = 2; i < args.length; i++) {
								sb.append(args[i]);
								sb.append(" ");
							}
							// Stored raw, with & colour codes, under the portal's own name; only
							// the confirmation below translates the codes.
							Main.getPlugin().getMessages().set("Portal." + portal.getName() + ".Message", sb.toString());
							try {
								Main.getPlugin().getMessages().save(Main.getPlugin().messagesFile);
							} catch (IOException e) {

							}
							try {
								Main.getPlugin().getMessages().load(Main.getPlugin().messagesFile);
							} catch (Exception e) { }
							player.sendMessage("§7[§bPortal§7]: §bYou have updated the message for the portal, §f" + args[1] + "§b. to:\n" + ChatColor.translateAlternateColorCodes('&', sb.toString()));
							return true;
						} else {
							player.sendMessage("§4Error: §cThat portal doesn't exist.");
						}
					} else {
						player.sendMessage("§4Error: §cUsage: /portal setmessage <portalname> <message>.");
					}
				} else {
					sender.sendMessage("Error: Command could not be handled; Invalid sender.");
				}
			} else {
				sender.sendMessage("§cError: §cInvalid sub-command, type /portal help for help.");
			}
		}
		return true;
	}

	/**
	 * The lines use & colour codes, which the help branch translates before sending.
	 */
	private List<String> getHelpMessage() {
		return Arrays.asList(
				"&bOo-----------------------oOo-----------------------oO",
				"&1/Portal Help &9- Get help message.",
				"&1/Portal Create <PortalName> &9- Create a new portal.",
				"&1/Portal SetDest <PortalName> &9- Set the destination for a portal.",
				"&1/Portal List &9- List all portals.",
				"&1/Portal Delete <PortalName> &9- Delete a portal.",
				"&1/Portal Redefine &9- Redefine new locs for a portal.",
				"&1/Portal SetMessage <PortalName> <Message> &9- Set portal message. (NEW)",
				"&1/PWand &9- Receive the portal wand. (NEW)",
                "&bOo-----------------------oOo-----------------------oO"
		);
	}
	/**
	 * Builds the BungeeCord notice with the portal name inserted; the caller translates the &
	 * codes.
	 */
	private List<String> getBungeeCordMessage(String pName) {
		return Arrays.asList(
				"&bOo-----------------------oOo-----------------------oO",
				"&1Since 'BungeeCord' is true. This is a notification.",
				"&1If there is a existing server named, &9"+pName+"&1, then do not set it's destination.",
                "&bOo-----------------------oOo-----------------------oO"
		);
	}
}
