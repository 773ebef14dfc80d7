// Stand-in for Paper 1.21's org.bukkit.inventory.ItemStack: a material, an amount and a copy of
// its meta (display name, lore, glint).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike in Bukkit, equals and hashCode are not overridden, so two stacks are equal only if they
 * are the same object.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        // Gives a meta even for AIR, where Bukkit returns null.
        return meta == null ? new Meta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((Meta) itemMeta).copy();
        // Always true here, whereas Bukkit returns false when the meta does not suit the material.
        return true;
    }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    private static final class Meta implements ItemMeta {
        private String name;
        private List<String> lore;
        private Boolean glint;

        Meta copy() {
            Meta copy = new Meta();
            copy.name = name;
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.glint = glint;
            return copy;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public void setDisplayName(String name) {
            this.name = name;
        }

        @Override
        public List<String> getLore() {
            return lore;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setEnchantmentGlintOverride(Boolean override) {
            glint = override;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Meta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore)
                    && Objects.equals(glint, m.glint);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, lore, glint);
        }
    }
}
