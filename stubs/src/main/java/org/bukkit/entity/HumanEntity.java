// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;

    protected HumanEntity(UUID uuid, Location location) { super(uuid, location); }

    public abstract String getName();

    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }

    /** A player with nothing open looks at its own inventory. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, inventory, "Crafting");
    }

    /**
     * Unlike Spigot, no InventoryOpenEvent is fired here, so no listener can cancel the opening
     * and the returned view is never null.
     */
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        openView = new InventoryView(this, inv, inv.getTitle());
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }
}
