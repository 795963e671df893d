// Stand-in for Bukkit's Player (stubs/, not the real API): an online player in the world "world".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import standin.StandInServer;

public class Player extends CommandSender {

    private static final World WORLD = new World("world");
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);

    public Player(String name, Set<String> permissions) {
        super(name, permissions);
    }

    /**
     * Derived from the bare name, unlike Bukkit, where the server assigns each player's id.
     */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8));
    }

    public String getDisplayName() { return getName(); }

    public boolean isOnline() { return true; }

    public World getWorld() { return WORLD; }

    public Location getLocation() { return new Location(WORLD); }

    /**
     * Always 0, unlike Bukkit, where it is the experience level.
     */
    public int getLevel() { return 0; }

    public int getStatistic(Statistic statistic) {
        return statistics.getOrDefault(statistic, 0);
    }

    public void setStatistic(Statistic statistic, int value) {
        statistics.put(statistic, value);
    }

    @Override
    public void sendActionBar(Component message) {
        StandInServer.print("[" + getName() + "] action bar: " + MiniMessage.miniMessage().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInServer.print("[" + getName() + "] sound: " + sound + " " + volume + " " + pitch);
    }
}
