// Stand-in for org.bukkit.entity.Entity: a named thing with a place.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private final String name;
    public Location location;

    public Entity(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }
}
