// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

    private final ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() { super(36, "Inventory"); }

    public ItemStack[] getArmorContents() { return armor.clone(); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < armor.length; i++) armor[i] = items != null && i < items.length ? items[i] : null;
    }
}
