package com.talrirex;

import com.talrirex.config.ConfigManager;
import com.talrirex.listeners.ChatListener;
import com.talrirex.placeholders.PlaceholderHandler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Clase principal del plugin CCM
 */
public class CCM extends JavaPlugin {

    private ConfigManager configManager;
    private PlaceholderHandler placeholderHandler;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        placeholderHandler = new PlaceholderHandler(this);
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);

        getLogger().info("Hooks: PlaceholderAPI=" + placeholderHandler.isPAPIEnabled()
                + ", LuckPerms=" + placeholderHandler.isLuckPermsEnabled()
                + ", Vault=" + placeholderHandler.isVaultEnabled());
    }

    public ConfigManager getConfigManager() { return configManager; }

    public PlaceholderHandler getPlaceholderHandler() { return placeholderHandler; }
}
