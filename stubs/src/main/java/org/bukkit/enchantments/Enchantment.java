// Stand-in for org.bukkit.enchantments.Enchantment: the enchantments the plugin looks up by key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    SHARPNESS, UNBREAKING;

    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment enchantment : values()) {
            if (key.namespace().equals("minecraft") && enchantment.name().toLowerCase().equals(key.key())) {
                return enchantment;
            }
        }
        return null;
    }
}
