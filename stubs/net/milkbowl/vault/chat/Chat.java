// Stand-in for Vault's Chat service (stubs/, not the real API): a chat plugin registers one with the
// services manager.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

public abstract class Chat {

    public abstract String getPlayerPrefix(Player player);

    public abstract String getPlayerSuffix(Player player);

    public abstract String getPrimaryGroup(Player player);
}
