// Stand-in for the Bukkit API: a player's items; the first one given is the one in hand.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {

	public final List<ItemStack> items = new ArrayList<>();

	public void addItem(ItemStack... items) {
		this.items.addAll(List.of(items));
	}
}
