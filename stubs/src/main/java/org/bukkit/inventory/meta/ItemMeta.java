// Stand-in for org.bukkit.inventory.meta.ItemMeta: display name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private String displayName;
    public List<String> lore;
    public final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // This stub stores any level and returns true; Bukkit refuses an out-of-range level unless
        // ignoreLevelRestriction is true.
        enchants.put(enchantment, level);
        return true;
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : " \"" + displayName + "\"") + (lore == null ? "" : " lore " + lore)
                + (enchants.isEmpty() ? "" : " " + enchants);
    }
}
