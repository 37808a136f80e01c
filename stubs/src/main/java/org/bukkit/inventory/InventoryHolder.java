// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
