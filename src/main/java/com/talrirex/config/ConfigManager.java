/*
 * Reads the plugin configuration into fields and lookup maps, then picks each player's chat format
 * from them. The constructor calls reload. reload reads the scalar settings with defaults and
 * rebuilds the group and saved format maps. A later reload refreshes all of that but leaves
 * per-player selections, which live only in memory. getFormat chooses, in priority order, the
 * player's selected saved format, a date-based festive format, the first permission-matched group
 * format, or the default. The other getters and message helpers hand these values to the chat
 * listener and commands.
 */
package com.talrirex.config;

import com.talrirex.CCM;
import com.talrirex.utils.ColorUtils;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Manejador de configuración con soporte para grupos, formatos guardados y eventos
 */
public class ConfigManager {

    /**
     * Every read goes through this plugin's getConfig, so getMessage and getSpamMessage see the
     * live configuration even without a reload.
     */
    private final CCM plugin;

    // Datos cargados
    private String defaultFormat;
    private boolean hexEnabled;
    private boolean allowColorsInMessage;
    private boolean miniMessageEnabled;
    private boolean smallCapsEnabled;

    private boolean antiSpamEnabled;
    /**
     * Held in seconds; the listener multiplies it by 1000 before comparing timestamps.
     */
    private int spamCooldown;
    private boolean blockDuplicate;
    private int minLength;
    /**
     * A value of 0 or below switches off the upper bound in the listener's length check.
     */
    private int maxLength;

    private boolean festiveFormatsEnabled;

    // Formatos por grupo (clave: permiso) y formatos guardados
    private final Map<String, String> groupFormats = new LinkedHashMap<>();
    /**
     * Keys are lowercased saved-format names and values are the raw format strings.
     */
    private final Map<String, String> savedFormats = new HashMap<>();

    // Formato guardado seleccionado por cada jugador
    private final Map<UUID, String> playerFormats = new HashMap<>();

    // Eventos festivos
    private static final Map<String, String> FESTIVE_FORMATS = new HashMap<>();

    static {
        // Fixed table keyed by event name; getFestiveFormat picks an entry by today's month and
        // day.
        FESTIVE_FORMATS.put("valentine", "{prefix} &#FF69B4❤ &#FF1493%player% &#FF69B4❤ &8» &f%message%");
        FESTIVE_FORMATS.put("halloween", "{prefix} &#FF6600🎃 &#FF8C00%player% &#FF6600🦇 &8» &f%message%");
        FESTIVE_FORMATS.put("christmas", "{prefix} &#00FF00🎄 &#FF0000%player% &#00FF00❄ &8» &f%message%");
        FESTIVE_FORMATS.put("newyear", "{prefix} &#FFD700🎆 &#FFAA00%player% &#FFD700✨ &8» &f%message%");
        FESTIVE_FORMATS.put("easter", "{prefix} &#FFB6C1🐰 &#FF69B4%player% &#FFB6C1🥚 &8» &f%message%");
        FESTIVE_FORMATS.put("birthday", "{prefix} &#FF69B4🎂 &#FF1493%player% &#FF69B4🎉 &8» &f%message%");
    }

    /**
     * Loads at once, so the getters hold valid values as soon as the object exists.
     */
    public ConfigManager(CCM plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Each read falls back to its default when the path is missing. For example, with no anti-spam
     * section the cooldown is 2 seconds and lengths run from 1 to 256.
     */
    public void reload() {
        // Cargar chat-format
        defaultFormat = getString("chat-format", "{prefix} &#00FFFF%player% &8» &f%message%");

        // Cargar colors
        hexEnabled = getBoolean("colors.hex-enabled", true);
        allowColorsInMessage = getBoolean("colors.allow-in-message", true);
        miniMessageEnabled = getBoolean("colors.minimessage-enabled", true);
        smallCapsEnabled = getBoolean("colors.smallcaps-enabled", true);

        antiSpamEnabled = getBoolean("anti-spam.enabled", true);
        spamCooldown = getInt("anti-spam.cooldown", 2);
        blockDuplicate = getBoolean("anti-spam.block-duplicate", true);
        minLength = getInt("anti-spam.min-length", 1);
        maxLength = getInt("anti-spam.max-length", 256);

        festiveFormatsEnabled = getBoolean("festive-formats.enabled", true);

        // Both maps are cleared before refilling, so entries removed from the config disappear
        // after a reload. The playerFormats map is not touched here.
        loadGroupFormats();
        loadSavedFormats();
    }

    /**
     * Each child of group-formats needs both a permission and a format, and an entry missing
     * either is skipped. If two entries share a permission, the later format wins but keeps the
     * earlier position in iteration.
     */
    private void loadGroupFormats() {
        groupFormats.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("group-formats");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            String perm = section.getString(key + ".permission");
            String format = section.getString(key + ".format");
            if (perm != null && format != null) {
                // The permission is lowercased before it is stored as the key.
                groupFormats.put(perm.toLowerCase(), format);
            }
        }
    }

    private void loadSavedFormats() {
        savedFormats.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("saved-formats");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            // Keys are lowercased to match setPlayerFormat and formatExists, which lowercase their
            // input the same way.
            savedFormats.put(key.toLowerCase(), section.getString(key));
        }
    }

    /**
     * Obtiene el formato de chat para un jugador
     * Prioridad: formato guardado > festivo > grupo > default
     */
    public String getFormat(Player player) {
        UUID uuid = player.getUniqueId();

        // 1. Verificar si tiene formato guardado seleccionado
        if (playerFormats.containsKey(uuid)) {
            // If a reload removed the selected saved format, this lookup returns null and the
            // method falls through to the next rules instead of failing.
            String savedName = playerFormats.get(uuid);
            String savedFormat = savedFormats.get(savedName);
            if (savedFormat != null) return savedFormat;
        }

        // 2. Verificar eventos festivos
        if (festiveFormatsEnabled) {
            // Festive formats outrank group formats. On a festive date, every player without a
            // saved selection gets the festive style.
            String festive = getFestiveFormat();
            if (festive != null) return festive;
        }

        // 3. Verificar formato por grupo (primer match)
        for (Map.Entry<String, String> entry : groupFormats.entrySet()) {
            // The map iterates in config order, so a player holding several group permissions gets
            // the earliest listed one.
            if (player.hasPermission(entry.getKey())) {
                return entry.getValue();
            }
        }

        // 4. Default
        return defaultFormat;
    }

    /**
     * Uses the date in the system default time zone, and the first matching check returns. For
     * example, 25 December gives christmas, 31 December gives newyear, 10 April gives easter, and
     * any other day gives null.
     */
    private String getFestiveFormat() {
        LocalDate now = LocalDate.now();
        int month = now.getMonthValue();
        int day = now.getDayOfMonth();

        if (month == 2 && day == 14) return FESTIVE_FORMATS.get("valentine");
        if (month == 10 && day == 31) return FESTIVE_FORMATS.get("halloween");
        if (month == 12 && (day == 24 || day == 25)) return FESTIVE_FORMATS.get("christmas");
        if ((month == 12 && day == 31) || (month == 1 && day == 1)) return FESTIVE_FORMATS.get("newyear");
        if (month == 4 && day >= 7 && day <= 14) return FESTIVE_FORMATS.get("easter");

        return null;
    }

    /**
     * A player with no selection reports "default", which is a saved-format key only if the config
     * defines one.
     */
    public String getPlayerFormatName(Player player) {
        return playerFormats.getOrDefault(player.getUniqueId(), "default");
    }

    /**
     * An unknown name is rejected and the current selection is kept. The stored name is lowercased
     * so it matches the savedFormats keys.
     */
    public boolean setPlayerFormat(Player player, String formatName) {
        String lowerName = formatName.toLowerCase();
        if (!savedFormats.containsKey(lowerName)) return false;

        playerFormats.put(player.getUniqueId(), lowerName);
        return true;
    }

    public boolean formatExists(String name) {
        return savedFormats.containsKey(name.toLowerCase());
    }

    public Map<String, String> getSavedFormats() {
        // Returns a copy, so callers cannot change the loaded map.
        return new HashMap<>(savedFormats);
    }

    // Getters
    public boolean isHexEnabled() { return hexEnabled; }

    public boolean allowColorsInMessage() { return allowColorsInMessage; }

    public boolean isMiniMessageEnabled() { return miniMessageEnabled; }

    public boolean isSmallCapsEnabled() { return smallCapsEnabled; }

    public boolean isAntiSpamEnabled() { return antiSpamEnabled; }

    public int getSpamCooldown() { return spamCooldown; }

    public boolean isBlockDuplicate() { return blockDuplicate; }

    public int getMinLength() { return minLength; }

    public int getMaxLength() { return maxLength; }

    public boolean isFestiveFormatsEnabled() { return festiveFormatsEnabled; }

    /**
     * Prefix and text are read from the config on every call. A missing key falls back to the key
     * itself, so getMessage("x") yields the prefix followed by "x".
     */
    public String getMessage(String key) {
        String prefix = getString("messages.prefix", "&#FFCA3D&lC&#FFD25B&lC&#FFD974&lM &r");
        String msg = getString("messages." + key, key);
        return ColorUtils.translate(prefix + msg);
    }

    public String getSpamMessage(String key) {
        // Adds no prefix, unlike getMessage. A missing key also falls back to the key text.
        return ColorUtils.translate(getString("anti-spam.messages." + key, key));
    }

    private String getString(String path, String def) {
        return plugin.getConfig().getString(path, def);
    }

    private boolean getBoolean(String path, boolean def) {
        return plugin.getConfig().getBoolean(path, def);
    }

    private int getInt(String path, int def) {
        return plugin.getConfig().getInt(path, def);
    }
}
