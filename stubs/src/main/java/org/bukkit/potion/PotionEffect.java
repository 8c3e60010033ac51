// Stand-in for org.bukkit.potion.PotionEffect: a type, a duration in ticks and an amplifier (0 is level I).
package org.bukkit.potion;

public class PotionEffect {
    public final PotionEffectType type;
    public final int duration;
    public final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1) + " " + duration + "t";
    }
}
