// Stand-in for org.bukkit.inventory.ItemStack: a type and, once set, its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        if (meta != null) {
            // This returns the stored meta itself, not a copy as in Bukkit, so edits to it apply
            // without setItemMeta.
            return meta;
        }
        return type == Material.COMPASS ? new CompassMeta() : type == Material.POTION ? new PotionMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public String toString() {
        return type + (meta == null ? "" : meta.toString());
    }
}
