// Stand-in for org.bukkit.potion.PotionEffectType.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS, GLOWING, SPEED
}
