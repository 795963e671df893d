/*
 * Handles each asynchronous chat event in a single pass. The anti-spam and length checks may
 * cancel the event. Otherwise the text is colour-filtered, mentions are expanded, and the result
 * is inserted into the player's format from ConfigManager. The finished component replaces the
 * renderer for all viewers, and an optional plain copy goes to the console. Three concurrent maps
 * keyed by player UUID hold the last message time, last message text and last mention time;
 * entries are only added or overwritten.
 */
package com.talrirex.listeners;

import com.talrirex.CCM;
import com.talrirex.utils.ColorUtils;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Listener de chat con soporte para menciones, anti-spam y formatos dinámicos
 */
public class ChatListener implements Listener {

    private final CCM plugin;
    /**
     * Written at the end of checkSpam when a message gets through, even one that checkLength later
     * cancels. A message refused as spam does not restart the cooldown.
     */
    private final Map<UUID, Long> lastMessageTime = new ConcurrentHashMap<>();
    private final Map<UUID, String> lastMessageText = new ConcurrentHashMap<>();
    /**
     * Time of the sender's last successful mention, read by the cooldown in canMention.
     */
    private final Map<UUID, Long> lastMentionTime = new ConcurrentHashMap<>();

    /**
     * Matches @ followed by 3 to 16 letters, digits or underscores; group 1 is the name without
     * the @.
     */
    private static final Pattern MENTION_PATTERN = Pattern.compile("@(\\w{3,16})");

    public ChatListener(CCM plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST priority with ignoreCancelled means this runs after lower-priority listeners and
     * skips events they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // Legacy section serialization turns any styling in the component into § codes, giving one
        // plain string for the checks below.
        String originalMessage = LegacyComponentSerializer.legacySection().serialize(event.message());

        // Anti-spam
        if (checkSpam(player, originalMessage)) {
            event.setCancelled(true);
            return;
        }

        // Verificar longitud mínima/máxima
        if (!checkLength(player, originalMessage)) {
            event.setCancelled(true);
            return;
        }

        // Procesar mensaje
        String processedMessage;
        // Without color permission, colour codes are stripped and, with MiniMessage on, tags are
        // escaped, so player text cannot inject formatting into the chat format.
        if (player.hasPermission("cmm.color") && plugin.getConfigManager().allowColorsInMessage()) {
            if (plugin.getConfigManager().isMiniMessageEnabled()) {
                // With MiniMessage on, & codes become § codes here and are handled when the whole
                // format is parsed later.
                processedMessage = originalMessage.replace('&', '§');
            } else {
                processedMessage = ColorUtils.translate(originalMessage);
            }
        } else if (plugin.getConfigManager().isMiniMessageEnabled()) {
            processedMessage = MiniMessage.miniMessage().escapeTags(ColorUtils.strip(originalMessage));
        } else {
            processedMessage = ColorUtils.strip(originalMessage);
        }

        // Procesar menciones si está habilitado
        processedMessage = processMentions(player, processedMessage);

        // Construir el formato con placeholders y el mensaje
        String format = plugin.getConfigManager().getFormat(player);
        // Placeholders are applied before the message is inserted, so placeholder syntax typed by
        // the player is not expanded.
        format = plugin.getPlaceholderHandler().setPlaceholders(player, format);
        format = format.replace("%message%", processedMessage);

        boolean useMiniMessage = plugin.getConfigManager().isMiniMessageEnabled();
        Component finalComponent;

        if (useMiniMessage) {
            finalComponent = ColorUtils.parse(format, true);
        } else {
            finalComponent = ColorUtils.parseLegacy(format);
        }

        // The renderer ignores viewer and source and returns the same component, so every
        // recipient sees identical output.
        event.renderer((source, sourceDisplayName, msg, viewer) -> finalComponent);

        // The console copy uses the stripped original text rather than the processed message, so
        // neither colours nor mention styling reach the log.
        if (plugin.getConfig().getBoolean("moderation.log-to-console", true)) {
            String logFormat = plugin.getConfig().getString("moderation.log-format", "&7[CHAT] &f%world% &8| &f%player%&8: &7%message%")
                    .replace("%world%", player.getWorld().getName())
                    .replace("%player%", player.getName())
                    .replace("%message%", ColorUtils.strip(originalMessage));
            Bukkit.getConsoleSender().sendMessage(ColorUtils.parseLegacy(logFormat));
        }
    }

    /**
     * Returns true when the message must be cancelled, after telling the player why. With cooldown
     * 2, cooldownMs is 2000; a message 500 ms after the last gives ceil(1500 / 1000.0) = 2 seconds
     * left. A first message is compared against time 0, so it passes the time test.
     */
    private boolean checkSpam(Player player, String message) {
        if (!plugin.getConfigManager().isAntiSpamEnabled()) return false;
        if (player.hasPermission("cmm.bypass.spam")) return false;

        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        long lastTime = lastMessageTime.getOrDefault(uuid, 0L);
        int cooldownMs = plugin.getConfigManager().getSpamCooldown() * 1000;

        if (now - lastTime < cooldownMs) {
            int secondsLeft = (int) Math.ceil((cooldownMs - (now - lastTime)) / 1000.0);
            String msg = plugin.getConfigManager().getSpamMessage("cooldown").replace("%seconds%", String.valueOf(secondsLeft));
            player.sendMessage(ColorUtils.parse(msg, plugin.getConfigManager().isMiniMessageEnabled()));
            return true;
        }

        if (plugin.getConfigManager().isBlockDuplicate()) {
            String lastMsg = lastMessageText.get(uuid);
            // Similarity above 85 percent counts as a duplicate. "hello" after "hallo" has
            // distance 1 over length 5, which scores 80 and passes. The same text in different
            // case scores 100 and is blocked.
            if (lastMsg != null && calculateSimilarity(lastMsg, message) > 85.0) {
                String dupMsg = plugin.getConfigManager().getSpamMessage("duplicate");
                player.sendMessage(ColorUtils.parse(dupMsg, plugin.getConfigManager().isMiniMessageEnabled()));
                return true;
            }
        }

        lastMessageTime.put(uuid, now);
        lastMessageText.put(uuid, message);
        return false;
    }

    /**
     * A min of 1 rejects only empty text, and a max of 0 or below disables the upper bound. Length
     * is measured on the serialized string, so § codes count toward it.
     */
    private boolean checkLength(Player player, String message) {
        int min = plugin.getConfigManager().getMinLength();
        int max = plugin.getConfigManager().getMaxLength();

        if (message.length() < min) {
            String msg = plugin.getConfigManager().getSpamMessage("too-short");
            player.sendMessage(ColorUtils.parse(msg, plugin.getConfigManager().isMiniMessageEnabled()));
            return false;
        }
        if (max > 0 && message.length() > max) {
            String msg = plugin.getConfigManager().getSpamMessage("too-long");
            player.sendMessage(ColorUtils.parse(msg, plugin.getConfigManager().isMiniMessageEnabled()));
            return false;
        }
        return true;
    }

    private String processMentions(Player sender, String message) {
        if (!plugin.getConfig().getBoolean("mentions.enabled", true)) return message;
        StringBuilder result = new StringBuilder();
        Matcher matcher = MENTION_PATTERN.matcher(message);
        int lastIndex = 0;

        while (matcher.find()) {
            result.append(message, lastIndex, matcher.start());
            String name = matcher.group(1);
            // Only an online player whose full name matches is mentioned; partial names stay as
            // typed.
            Player target = Bukkit.getPlayerExact(name);

            if (target != null && target.isOnline() && canMention(sender)) {
                // The target's own name replaces %player%, so the shown name comes from the server
                // rather than from what the sender typed.
                String format = plugin.getConfig().getString("mentions.format", "&#FFD700&l@%player%&r").replace("%player%", target.getName());
                result.append(format);
                if (plugin.getConfig().getBoolean("mentions.sound-enabled", true)) playMentionSound(target);
                String actionbarMsg = plugin.getConfig().getString("mentions.actionbar");
                if (actionbarMsg != null && !actionbarMsg.isEmpty()) {
                    Component actionbar = ColorUtils.parse(actionbarMsg.replace("%player%", sender.getName()), plugin.getConfigManager().isMiniMessageEnabled());
                    target.sendActionBar(actionbar);
                }
                lastMentionTime.put(sender.getUniqueId(), System.currentTimeMillis());
            } else {
                result.append("@").append(name);
            }
            lastIndex = matcher.end();
        }

        result.append(message.substring(lastIndex));
        return result.toString();
    }

    /**
     * The bypass permission is checked first. With require-permission off, any player may mention
     * with no cooldown. Only when it is on are cmm.mention and the cooldown checked, and the
     * message then shows the full configured cooldown rather than the time left.
     */
    private boolean canMention(Player player) {
        if (player.hasPermission("cmm.bypass.mention")) return true;
        if (!plugin.getConfig().getBoolean("mentions.require-permission", false)) return true;
        if (!player.hasPermission("cmm.mention")) return false;
        int cooldown = plugin.getConfig().getInt("mentions.cooldown", 0);
        if (cooldown <= 0) return true;
        long last = lastMentionTime.getOrDefault(player.getUniqueId(), 0L);
        if (System.currentTimeMillis() - last < cooldown * 1000) {
            String msg = plugin.getConfigManager().getMessage("mention-cooldown").replace("%seconds%", String.valueOf(cooldown));
            player.sendMessage(ColorUtils.parse(msg, plugin.getConfigManager().isMiniMessageEnabled()));
            return false;
        }
        return true;
    }

    private void playMentionSound(Player target) {
        try {
            String soundName = plugin.getConfig().getString("mentions.sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
            // An unknown sound name throws IllegalArgumentException, which is caught below. A bad
            // config entry then only logs a warning, and the mention text is still inserted.
            Sound sound = Sound.valueOf(soundName);
            float volume = (float) plugin.getConfig().getDouble("mentions.volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("mentions.pitch", 1.5);
            target.playSound(target.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Sonido inválido: " + e.getMessage());
        }
    }

    /**
     * Returns 0 to 100: the longer length minus the edit distance, divided by the longer length.
     * Case is ignored throughout, and two empty strings count as identical.
     */
    private double calculateSimilarity(String s1, String s2) {
        if (s1.equalsIgnoreCase(s2)) return 100.0;
        int longer = Math.max(s1.length(), s2.length());
        if (longer == 0) return 100.0;
        int distance = levenshteinDistance(s1.toLowerCase(), s2.toLowerCase());
        return (double) (longer - distance) / longer * 100.0;
    }

    /**
     * Levenshtein distance using one array. costs holds the previous row, while lastValue carries
     * the current cell and is shifted into costs[j-1] as j advances. Insert, delete and substitute
     * each cost 1, so "abc" to "abd" gives 1.
     */
    private int levenshteinDistance(String s1, String s2) {
        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0) {
                    costs[j] = j;
                } else if (j > 0) {
                    int newValue = costs[j - 1];
                    if (s1.charAt(i - 1) != s2.charAt(j - 1))
                        newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                    costs[j - 1] = lastValue;
                    lastValue = newValue;
                }
            }
            // Stores the row's final cell, which the inner loop leaves only in lastValue.
            if (i > 0) costs[s2.length()] = lastValue;
        }
        return costs[s2.length()];
    }
}
