// Stand-in for org.bukkit.inventory.PlayerInventory: 36 slots, the first 9 the hotbar, plus the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public ItemStack offHand;
    public int heldSlot;

    public PlayerInventory() {
        super(36, null);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    @Override
    public void clear() {
        super.clear();
        offHand = null;
    }
}
