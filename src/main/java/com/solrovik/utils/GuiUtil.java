/*
 * Static helpers for building chest menus: creating an inventory, one-item stacks with a name and
 * lore, glinting and blank-named variants, a filled border, and a readable name for a Material.
 */
package com.solrovik.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GuiUtil {

    private GuiUtil() {
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return Bukkit.createInventory(holder, size, title);
    }

    public static ItemStack makeItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // With no lore arguments this sets an empty lore list.
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    /** The same as makeItem, with the enchantment glint. */
    public static ItemStack makeGlowItem(Material material, String name, String... lore) {
        ItemStack item = makeItem(material, name, lore);
        ItemMeta meta = item.getItemMeta();
        meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    /** A pane with a blank name, so hovering it shows nothing. */
    public static ItemStack makeFiller(Material material) {
        return makeItem(material, " ");
    }

    /** Fills the top and bottom rows and the side columns. */
    public static void fillBorder(Inventory inventory, Material material) {
        // A 54-slot inventory gives 6 rows. Rows 0 and 5 and columns 0 and 8 are filled, leaving 4
        // × 7 = 28 inner slots.
        int rows = inventory.getSize() / 9;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            int row = slot / 9;
            int col = slot % 9;
            if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                // Each border slot gets a fresh filler stack.
                inventory.setItem(slot, makeFiller(material));
            }
        }
    }

    /** IRON_INGOT gives "Iron Ingot". */
    public static String materialName(Material material) {
        // Splits on underscores and capitalises the first letter of each word, so DIAMOND_SWORD
        // gives Diamond Sword.
        return Arrays.stream(material.name().toLowerCase().split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }
}
