// Stand-in for Paper 1.21's org.bukkit.inventory.meta.ItemMeta: name, lore and glint only.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta {
    String getDisplayName();

    void setDisplayName(String name);

    List<String> getLore();

    void setLore(List<String> lore);

    void setEnchantmentGlintOverride(Boolean override);
}
