/*
 * Plugin entry point: onEnable writes the default config.yml if missing, builds ConfigManager and
 * PlaceholderHandler, registers a ChatListener given this plugin, and logs which hooks were found.
 * onCommand serves /ccm reload and /ccm format. It takes each reply from ConfigManager.getMessage
 * and sends it through send, which colours it under the config's MiniMessage setting. Reload
 * re-reads the file, then asks both managers to reload in place.
 */
package com.talrirex;

import com.talrirex.config.ConfigManager;
import com.talrirex.listeners.ChatListener;
import com.talrirex.placeholders.PlaceholderHandler;
import com.talrirex.utils.ColorUtils;

import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Clase principal del plugin CCM
 */
public class CCM extends JavaPlugin {

    private ConfigManager configManager;
    private PlaceholderHandler placeholderHandler;

    @Override
    public void onEnable() {
        // Runs first so config.yml exists on disk before ConfigManager is built.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        placeholderHandler = new PlaceholderHandler(this);
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);

        getLogger().info("Hooks: PlaceholderAPI=" + placeholderHandler.isPAPIEnabled()
                + ", LuckPerms=" + placeholderHandler.isLuckPermsEnabled()
                + ", Vault=" + placeholderHandler.isVaultEnabled());
    }

    /**
     * /ccm reload, /ccm format [name]; anything else shows the usage from plugin.yml.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) return false;
        // Checked before the player test, so the console can reload too.
        if (args[0].equalsIgnoreCase("reload")) {
            reload(sender);
            return true;
        }
        if (!args[0].equalsIgnoreCase("format")) return false;

        if (!(sender instanceof Player player)) {
            send(sender, configManager.getMessage("players-only"));
        } else if (args.length == 1) {
            // The TreeSet sorts the saved names, so keys vip and plain list as "plain, vip".
            send(player, configManager.getMessage("format-list")
                    .replace("%current%", configManager.getPlayerFormatName(player))
                    .replace("%formats%", String.join(", ", new TreeSet<>(configManager.getSavedFormats().keySet()))));
        } else if (!configManager.formatExists(args[1])) {
            // The earlier choice stays
            send(player, configManager.getMessage("format-not-found").replace("%format%", args[1]));
        } else {
            configManager.setPlayerFormat(player, args[1]);
            // The reply lowercases the typed name: "/ccm format VIP" reports vip.
            send(player, configManager.getMessage("format-set").replace("%format%", args[1].toLowerCase()));
        }
        // True on every format path, refusals included, so the usage is not shown.
        return true;
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("ccm.reload")) {
            send(sender, configManager.getMessage("no-permission"));
            return;
        }
        // The file is re-read before the managers reload, so any of them reading getConfig sees
        // the new values.
        reloadConfig();
        configManager.reload();
        placeholderHandler.reload();
        send(sender, configManager.getMessage("reload"));
    }

    private void send(CommandSender sender, String message) {
        sender.sendMessage(ColorUtils.parse(message, configManager.isMiniMessageEnabled()));
    }

    /**
     * Null until onEnable has run.
     */
    public ConfigManager getConfigManager() { return configManager; }

    public PlaceholderHandler getPlaceholderHandler() { return placeholderHandler; }
}
