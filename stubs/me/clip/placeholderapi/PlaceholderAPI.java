// Stand-in for PlaceholderAPI (stubs/, not the real plugin): only its player expansion's %player_name%;
// every other token is left as typed.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {}

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName());
    }
}
