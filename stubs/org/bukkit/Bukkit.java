// Stand-in for Bukkit's static server access (stubs/, not the real API): the stand-in server's
// online players, console, plugin manager and services manager.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public final class Bukkit {

    private static final Map<String, Player> PLAYERS = new LinkedHashMap<>();
    // The console has every permission.
    private static final CommandSender CONSOLE = new CommandSender("CONSOLE", Set.of()) {
        @Override
        public boolean hasPermission(String permission) { return true; }
    };
    private static PluginManager pluginManager = new PluginManager();
    private static ServicesManager servicesManager = new ServicesManager();

    private Bukkit() {}

    /** Case-insensitive, as on a real server. */
    public static Player getPlayerExact(String name) {
        return PLAYERS.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(PLAYERS.values());
    }

    public static int getMaxPlayers() { return 20; }

    public static CommandSender getConsoleSender() { return CONSOLE; }

    public static PluginManager getPluginManager() { return pluginManager; }

    public static ServicesManager getServicesManager() { return servicesManager; }

    /** Stand-in only: a player joins. */
    public static void addPlayer(Player player) {
        PLAYERS.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    /** Stand-in only: no players, plugins, listeners or services. */
    public static void reset() {
        PLAYERS.clear();
        pluginManager = new PluginManager();
        servicesManager = new ServicesManager();
    }
}
