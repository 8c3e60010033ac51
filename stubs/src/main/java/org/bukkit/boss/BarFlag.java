// Stand-in for org.bukkit.boss.BarFlag: the plugin passes none.
package org.bukkit.boss;

public enum BarFlag {
}
