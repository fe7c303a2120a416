// Stand-in for the Bukkit API: the sounds that listOfSounds.yml names.
package org.bukkit;

public enum Sound {
	BLOCK_NOTE_BLOCK_PLING, BLOCK_PORTAL_TRAVEL, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP
}
