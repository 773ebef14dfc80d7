// Stand-in for Paper 1.21's org.bukkit.Material: the materials the plugin and its config.yml name.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, BOOK, CHEST, COMPASS, WRITABLE_BOOK, LIME_WOOL,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE,
    DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD, COAL, OAK_LOG, WHEAT, ENDER_PEARL;

    public int getMaxStackSize() {
        return switch (this) {
            case WRITABLE_BOOK -> 1;
            case ENDER_PEARL -> 16;
            default -> 64;
        };
    }
}
