// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
// A class here, holding its slots; the title stands here for the view's.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int index) { return index >= 0 && index < items.length ? items[index] : null; }
    public void setItem(int index, ItemStack item) { items[index] = item; }
    public ItemStack[] getContents() { return items.clone(); }

    public void setContents(ItemStack[] contents) {
        Arrays.fill(items, null);
        if (contents != null) System.arraycopy(contents, 0, items, 0, Math.min(items.length, contents.length));
    }

    public void clear() { Arrays.fill(items, null); }
}
