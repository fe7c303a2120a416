package plugins.aljedthelegit.portals.listeners;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

import plugins.aljedthelegit.portals.Main;
import plugins.aljedthelegit.portals.utils.Portal;

/**
 * Reacts to players standing inside a portal's blocks. The four name lists act as short-lived
 * flags. Each add is paired with one scheduled task that removes one entry, so repeated adds drain
 * one per task.
 */
public class PlayerMoveListener implements Listener {
	
	private List<String> playerToBeThrown = new ArrayList<String>();
	private List<String> delay = new ArrayList<String>();
	private List<String> noSpam = new ArrayList<String>();
	private List<String> soundDelay = new ArrayList<String>();
	
    @SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
    	
    	// Get the player that moved.
    	final Player player = event.getPlayer();
		
		// Loop all portals.
		for(String name : Main.getPlugin().portals.keySet()){
			
			// Set portal to the current looped portal. 
			Portal portal = Main.getPlugin().portals.get(name);
			
			// Matches only when a stored portal location equals the block-aligned location of the
			// block at the player's feet. Standing anywhere inside that block counts.
			if(portal.getLocs().contains(player.getLocation().getBlock().getLocation())){
				
	    		// Check if the player has permission
				if(Main.getPlugin().getSettings().getBoolean("Use-Permissions")){
					// The permission node is per portal, e.g. portal "spawn" needs
					// portal.use.spawn.
					if(player.hasPermission("portal.use." + portal.getName())){
						
						// BungeeCord is enabled.
						if(Main.getPlugin().getSettings().getBoolean("BungeeCord")){
							
							// No destination, or one at 0,0,0, means the portal links to the server named after it.
							if(portal.getDest() == null || portal.getDest().getX() == 0.0 && portal.getDest().getY() == 0.0 && portal.getDest().getZ() == 0.0){
								
								// Attempt to send player to destination.
								try {
								    // Uses the BungeeCord "Connect" plugin message, with the
								    // portal name as the target server. Any failure is swallowed,
								    // and the player stays where they are.
								    ByteArrayDataOutput out = ByteStreams.newDataOutput();
								    out.writeUTF("Connect");
								    out.writeUTF(portal.getName());
								    player.sendPluginMessage(Main.getPlugin(), "BungeeCord", out.toByteArray());
								} catch (Exception e) {}
								
								// Skip to the next portal.
								continue;
							}
							
							if(portal.getDest() != null){
								
								try {
									// Redirecting the move avoids a second teleport. If setting
									// the destination throws, the player is teleported directly
									// instead.
									event.setTo(portal.getDest());
								} catch (Exception e) {
									player.teleport(portal.getDest());
								}
								
								// A name is added on every qualifying move, and each task removes
								// a single entry. So a player who keeps moving inside the portal
								// hears one sound per scheduled task.
								if(Main.getPlugin().getSettings().getBoolean("SoundManager.Enable-Sounds")){
									
									// Add player to delay so we can remove it later.
									soundDelay.add(player.getName());
									
									// Schedule Runnable to complete in 3 Ticks.
									Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
							            public void run() {
							                if (soundDelay.contains(player.getName())) {
							                	// Remove delay.
							            		soundDelay.remove(player.getName());
							            		
							            		// Attempt to play the sound.
							            		try {
							            			// The location is read when the task runs 3 ticks
							            			// later, after the move to the destination. Bukkit's
							            			// playSound takes volume then pitch, so Pitch1 fills
							            			// the volume argument and Pitch2 the pitch. An
							            			// unknown sound name or a non-numeric or missing
							            			// value throws, and this is reported as an invalid
							            			// sound.
							            			player.playSound(player.getLocation(), Sound.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Sound")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch1")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch2")));
							            		} catch (Exception e){
							            			System.out.print("[Portal]: Invalid sound: " + Main.getPlugin().getSettings().getString("SoundManager.Sound"));
							            		}				
							                }
							            }
							        }, 3L);
								}
							}
							
							// Skip to the next portal.
							continue;
						}

						if(portal.getDest() != null){
							
							// Teleport the player to the places.
							try {
								event.setTo(portal.getDest());
							} catch (Exception e) {
								player.teleport(portal.getDest());
							}
							
							if(Main.getPlugin().getSettings().getBoolean("SoundManager.Enable-Sounds")){
								
								// Add player to delay so we can remove it later.
								soundDelay.add(player.getName());
								
								// Schedule Runnable to complete in 3 Ticks.
								Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
						            public void run() {
						                if (soundDelay.contains(player.getName())) {
						                	// Remove delay.
						            		soundDelay.remove(player.getName());
						            		
						            		// Attempt to play the sound.
						            		try {
						            			player.playSound(player.getLocation(), Sound.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Sound")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch1")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch2")));
						            		} catch (Exception e){
						            			System.out.print("[Portal]: Invalid sound: " + Main.getPlugin().getSettings().getString("SoundManager.Sound"));
						            		}				
						                }
						            }
						        }, 3L);
							}
							
							// Skip to the next portal.
							continue;
						} else {
							// The error is shown once, then suppressed until the 40-tick task
							// scheduled with it clears the flag.
							if(!noSpam.contains(player.getName())){
								noSpam.add(player.getName());
								player.sendMessage("§4Error: §cThat portal doesn't have a destination.");
							
								// Schedule Runnable to complete in 40 Ticks.
								Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
						            public void run() {
						                if (noSpam.contains(player.getName())) {
						                	// Remove delay.
						            		noSpam.remove(player.getName());
						                }
						            }
						        }, 40L);
							}
							
							// Skip to the next portal.
							continue;
						}
						
					} else {
						// Players without permission are pushed away only when Throw is enabled.
						// Otherwise they only get the portal's message.
						if(Main.getPlugin().getSettings().getBoolean("Throw")){
							
							// Push the player up if there's room above, otherwise back.
				        	if(player.getLocation().add(0, 1, 0).getBlock().getType() == Material.AIR){
				        		// Pushes the player straight up with 1.5 blocks per tick of
				        		// vertical velocity when the block above the feet is air.
				        		player.setVelocity(new Vector(0,1.5,0));
				        	} else {
				        		// Pushes the player opposite to where they are looking. The
				        		// pending delayed push is dropped here but re-added below, so a
				        		// second push still follows 20 ticks later.
				        		player.setVelocity(player.getEyeLocation().getDirection().multiply(-1));
				        		if(playerToBeThrown.contains(player.getName())){
				        			playerToBeThrown.remove(player.getName()); 
				        		}
				        	}
				        	
				        	// Send message if it hasn't already been sent.
				        	if(!delay.contains(player.getName())){
				        		// Add player to delay so we can remove it later.
				        		delay.add(player.getName());
				        		
				        		// Send message to player.
				        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getPlugin().getMessages().getString("Portal." + portal.getName() + ".Message")));
							
								// Schedule Runnable to complete in 40 Ticks.
								Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
						            public void run() {
						                if (delay.contains(player.getName())) {
						                	// Remove delay.
						            		delay.remove(player.getName());
						                }
						            }
						        }, 40L);
				        	}
			
							// Throw player in 20 Ticks.
							playerToBeThrown.add(player.getName());
							
							// Schedule Runnable to complete in 20 Ticks.
							Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
					            // Only players still flagged 20 ticks later get the second push,
					            // again opposite their view direction at that moment.
					            public void run() {
					                if (playerToBeThrown.contains(player.getName())) {
					            		playerToBeThrown.remove(player.getName());
					            		player.setVelocity(player.getEyeLocation().getDirection().multiply(-1));
					                }
					            }
					        }, 20L);
							
						} else {
							// Send message if it hasn't already been sent.
				        	if(!delay.contains(player.getName())){
				        		// Add player to delay so we can remove it later.
				        		delay.add(player.getName());
				        		
				        		// Send message to player.
				        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getPlugin().getMessages().getString("Portal." + portal.getName() + ".Message")));
				        	
				        		// Schedule Runnable to complete in 40 Ticks.
								Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
						            public void run() {
						                if (delay.contains(player.getName())) {
						                	// Remove delay.
						            		delay.remove(player.getName());
						                }
						            }
						        }, 40L);
				        	}
						}
					}
				} else {
					// BungeeCord is enabled.
					if(Main.getPlugin().getSettings().getBoolean("BungeeCord")){
						
						// No destination, or one at 0,0,0, means the portal links to the server named after it.
						if(portal.getDest() == null || portal.getDest().getX() == 0.0 && portal.getDest().getY() == 0.0 && portal.getDest().getZ() == 0.0){
							
							// Attempt to send player to destination.
							try {
							    // Same Connect message as the permission branch. The player's name
							    // is not checked against any node here.
							    ByteArrayDataOutput out = ByteStreams.newDataOutput();
							    out.writeUTF("Connect");
							    out.writeUTF(portal.getName());
							    player.sendPluginMessage(Main.getPlugin(), "BungeeCord", out.toByteArray());
							} catch (Exception e) {}

							// Skip to the next portal.
							continue;
						} else {
				
							// Teleport the player to the places.
							try {
								event.setTo(portal.getDest());
							} catch (Exception e) {
								player.teleport(portal.getDest());
							}
							
							if(Main.getPlugin().getSettings().getBoolean("SoundManager.Enable-Sounds")){
								
								// Add player to delay so we can remove it later.
								soundDelay.add(player.getName());
								
								// Schedule Runnable to complete in 3 Ticks.
								Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
						            public void run() {
						                if (soundDelay.contains(player.getName())) {
						                	// Remove delay.
						            		soundDelay.remove(player.getName());
						            		
						            		// Attempt to play the sound.
						            		try {
						            			player.playSound(player.getLocation(), Sound.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Sound")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch1")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch2")));
						            		} catch (Exception e){
						            			System.out.print("[Portal]: Invalid sound: " + Main.getPlugin().getSettings().getString("SoundManager.Sound"));
						            		}				
						                }
						            }
						        }, 3L);
							}
							
							// Skip to the next portal.
							continue;
						}
					}

					// Load up the destination.
					if(portal.getDest() != null){
						
						// Teleport the player to the places.
						try {
							event.setTo(portal.getDest());
						} catch (Exception e) {
							player.teleport(portal.getDest());
						}
						
						if(Main.getPlugin().getSettings().getBoolean("SoundManager.Enable-Sounds")){
							
							// Add player to delay so we can remove it later.
							soundDelay.add(player.getName());
							
							// Schedule Runnable to complete in 3 Ticks.
							Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
					            public void run() {
					                if (soundDelay.contains(player.getName())) {
					                	// Remove delay.
					            		soundDelay.remove(player.getName());
					            		
					            		// Attempt to play the sound.
					            		try {
					            			player.playSound(player.getLocation(), Sound.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Sound")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch1")), Float.valueOf(Main.getPlugin().getSettings().getString("SoundManager.Pitch2")));
					            		} catch (Exception e){
					            			System.out.print("[Portal]: Invalid sound: " + Main.getPlugin().getSettings().getString("SoundManager.Sound"));
					            		}				
					                }
					            }
					        }, 3L);
						}
						
						// Skip to the next portal.
						continue;
					} else if(!noSpam.contains(player.getName())){
						// Tell the player the portal has no destination, held back for 40 ticks as above.
						noSpam.add(player.getName());
			        	player.sendMessage("§4Error: §cThat portal doesn't have a destination.");
						Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable() {
				            public void run() {
				            	noSpam.remove(player.getName());
				            }
				        }, 40L);
					}
				}
			}
		}
    }
}
