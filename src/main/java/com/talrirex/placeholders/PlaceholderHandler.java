/*
 * Expands placeholder tokens in a text for one player, filling in server info, the time and date,
 * rank metadata, player statistics and any remaining PlaceholderAPI tokens, then colour-translates
 * the result. The constructor calls reload, which checks for PlaceholderAPI, LuckPerms and Vault
 * and stores their services and flags. setPlaceholders reads those flags on every call. When a
 * source is missing or has no data for the player, its tokens are replaced with empty text or
 * fallback values instead of being left in the text.
 */
package com.talrirex.placeholders;

import com.talrirex.CCM;
import com.talrirex.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class PlaceholderHandler {

    private final CCM plugin;
    private boolean papiEnabled = false;
    private boolean luckPermsEnabled = false;
    private boolean vaultEnabled = false;

    private LuckPerms luckPerms;
    private Chat vaultChat;

    public PlaceholderHandler(CCM plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Called from the constructor, so the flags are set before the first setPlaceholders call.
     */
    public void reload() {
        checkPAPI();
        checkLuckPerms();
        checkVault();
    }

    private void checkPAPI() {
        papiEnabled = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    private void checkLuckPerms() {
        if (Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
            // An enabled plugin is not enough: the API object comes from Bukkit's services
            // manager, and the flag is set only when a provider is registered.
            RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
            if (provider != null) {
                luckPerms = provider.getProvider();
                luckPermsEnabled = true;
            }
        }
    }

    private void checkVault() {
        if (Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            // Same pattern as the LuckPerms check: vaultEnabled stays false when no Chat provider
            // is registered.
            RegisteredServiceProvider<Chat> rsp = Bukkit.getServicesManager().getRegistration(Chat.class);
            if (rsp != null) {
                vaultChat = rsp.getProvider();
                vaultEnabled = true;
            }
        }
    }

    public boolean isPAPIEnabled() { return papiEnabled; }
    public boolean isLuckPermsEnabled() { return luckPermsEnabled; }
    public boolean isVaultEnabled() { return vaultEnabled; }

    public String setPlaceholders(Player player, String text) {
        // A null text gives an empty string. The player must be non-null, because its fields are
        // read straight away.
        if (text == null) return "";

        text = text.replace("%player%", player.getName());
        text = text.replace("%displayname%", player.getDisplayName());
        text = text.replace("%world%", player.getWorld().getName());
        text = text.replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        text = text.replace("%maxplayers%", String.valueOf(Bukkit.getMaxPlayers()));
        
        // Both formats use the JVM's default time zone. HH gives a 24-hour clock, 00 to 23.
        text = text.replace("%time%", new SimpleDateFormat("HH:mm").format(new Date()));
        text = text.replace("%date%", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        if (luckPermsEnabled) {
            // LuckPerms returns null for a user it has not loaded; that case gets the same
            // fallback values as a missing LuckPerms.
            User user = luckPerms.getUserManager().getUser(player.getUniqueId());
            if (user != null) {
                String prefix = user.getCachedData().getMetaData().getPrefix();
                String suffix = user.getCachedData().getMetaData().getSuffix();

                // Prefix and suffix tokens use braces, not percent signs. Their colour codes are
                // translated here and again at the end.
                text = text.replace("{prefix}", prefix != null ? ColorUtils.translate(prefix) : "");
                text = text.replace("{suffix}", suffix != null ? ColorUtils.translate(suffix) : "");
                text = text.replace("%lp_group%", user.getPrimaryGroup());
                
                String primaryGroup = user.getPrimaryGroup();
                int weight = 0;
                // Any exception in the group lookup is swallowed and leaves weight at 0, as does a
                // group with no weight set.
                try {
                    Group group = luckPerms.getGroupManager().getGroup(primaryGroup);
                    if (group != null) {
                        weight = group.getWeight().orElse(0);
                    }
                } catch (Exception ignored) {}
                
                text = text.replace("%lp_weight%", String.valueOf(weight));
            } else {
                text = setEmptyLuckPerms(text);
            }
        } else {
            text = setEmptyLuckPerms(text);
        }

        // Without Vault, the group falls back to "default", matching the LuckPerms fallback.
        if (vaultEnabled && vaultChat != null) {
            String vPrefix = vaultChat.getPlayerPrefix(player);
            String vSuffix = vaultChat.getPlayerSuffix(player);
            
            text = text.replace("%vault_prefix%", vPrefix != null ? vPrefix : "");
            text = text.replace("%vault_suffix%", vSuffix != null ? vSuffix : "");
            text = text.replace("%vault_group%", vaultChat.getPrimaryGroup(player));
        } else {
            text = text.replace("%vault_prefix%", "");
            text = text.replace("%vault_suffix%", "");
            text = text.replace("%vault_group%", "default");
        }

        text = text.replace("%stat_deaths%", String.valueOf(player.getStatistic(Statistic.DEATHS)));
        text = text.replace("%stat_kills%", String.valueOf(player.getStatistic(Statistic.PLAYER_KILLS)));
        text = text.replace("%stat_mobkills%", String.valueOf(player.getStatistic(Statistic.MOB_KILLS)));
        text = text.replace("%stat_level%", String.valueOf(player.getLevel()));
        
        // PLAY_ONE_MINUTE is counted in ticks (20 per second)
        long playTimeTicks = player.getStatistic(Statistic.PLAY_ONE_MINUTE);
        // Example: 144000 ticks / 20 = 7200 s = 2 hours. The conversion truncates, so 7199 s gives
        // 1.
        long playTimeHours = TimeUnit.HOURS.convert(playTimeTicks / 20, TimeUnit.SECONDS);
        text = text.replace("%stat_playtime%", String.valueOf(playTimeHours));

        // Runs after the built-in replacements, so PlaceholderAPI only sees the tokens still left
        // in the text.
        if (papiEnabled) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }

        // Colour translation comes last, so colour codes produced by any source, including
        // PlaceholderAPI, are converted.
        return ColorUtils.translate(text);
    }

    /**
     * Fallbacks: empty prefix and suffix, group "default" and weight "0".
     */
    private String setEmptyLuckPerms(String text) {
        text = text.replace("{prefix}", "");
        text = text.replace("{suffix}", "");
        text = text.replace("%lp_group%", "default");
        text = text.replace("%lp_weight%", "0");
        return text;
    }
}
