// Stand-in for org.bukkit.event.player.PlayerMoveEvent: the server moves the player unless it is cancelled.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {

    public PlayerMoveEvent(Player player) {
        super(player);
    }
}
