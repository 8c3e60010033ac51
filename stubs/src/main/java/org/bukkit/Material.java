// Stand-in for org.bukkit.Material: the item types the plugin uses.
package org.bukkit;

public enum Material {
    COMPASS, GLASS_BOTTLE, GREEN_WOOL, MAP, NETHERITE_SWORD, POTION, RED_BED, RED_WOOL, TORCH
}
