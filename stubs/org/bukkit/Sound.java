// Stand-in for Bukkit's Sound (stubs/, not the real API): a few of its constants.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    BLOCK_NOTE_BLOCK_PLING
}
