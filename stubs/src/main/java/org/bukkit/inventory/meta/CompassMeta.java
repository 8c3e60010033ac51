// Stand-in for org.bukkit.inventory.meta.CompassMeta: where the compass points.
package org.bukkit.inventory.meta;

import org.bukkit.Location;

public class CompassMeta extends ItemMeta {
    public Location lodestone;
    public boolean lodestoneTracked = true;

    public void setLodestone(Location lodestone) {
        this.lodestone = lodestone;
    }

    public void setLodestoneTracked(boolean tracked) {
        this.lodestoneTracked = tracked;
    }

    @Override
    public String toString() {
        return super.toString() + " target " + lodestone;
    }
}
