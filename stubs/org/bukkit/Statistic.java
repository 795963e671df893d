// Stand-in for Bukkit's Statistic (stubs/, not the real API): the statistics CCM reads.
package org.bukkit;

public enum Statistic {
    DEATHS,
    PLAYER_KILLS,
    MOB_KILLS,
    PLAY_ONE_MINUTE
}
