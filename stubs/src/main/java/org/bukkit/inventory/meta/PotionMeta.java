// Stand-in for org.bukkit.inventory.meta.PotionMeta: the effects a drink gives.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

public class PotionMeta extends ItemMeta {
    public final List<PotionEffect> customEffects = new ArrayList<>();

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        if (!overwrite && customEffects.stream().anyMatch(existing -> existing.type == effect.type)) {
            return false;
        }
        customEffects.removeIf(existing -> existing.type == effect.type);
        customEffects.add(effect);
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " effects " + customEffects;
    }
}
