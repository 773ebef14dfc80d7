package com.solrovik.managers;

import com.solrovik.SolroVikPlugin;

import java.io.File;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {

    private final SolroVikPlugin plugin;
    private YamlConfiguration messages = new YamlConfiguration();

    public MessageManager(SolroVikPlugin plugin) {
        this.plugin = plugin;
    }

    /** messages.yml veri klasöründe yoksa paketteki kopyayı yazar, sonra dosyayı okur. */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** & renk kodları § koduna çevrilir. Eksik bir anahtar kendi adıyla döner. */
    public String get(String key) {
        return messages.getString(key, key).replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    public String getPrefix() {
        return get("prefix");
    }

    public void send(Player player, String key) {
        send(player, key, Map.of());
    }

    /** Each {name} in the text is replaced by its value. */
    public void send(Player player, String key, Map<String, String> placeholders) {
        String text = get(key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        player.sendMessage(getPrefix() + text);
    }
}
