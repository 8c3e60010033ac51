// Stand-in for org.bukkit.inventory.Inventory: numbered slots, iterated in order.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

public class Inventory implements Iterable<ItemStack> {
    public final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Each item goes into the first empty slot; what finds none is dropped. */
    public void addItem(ItemStack... added) {
        for (ItemStack item : added) {
            int slot = Arrays.asList(items).indexOf(null);
            if (slot >= 0) {
                items[slot] = item;
            }
        }
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(items).iterator();
    }
}
