// Stand-in for Bukkit's CommandSender (stubs/, not the real API): what it is sent is printed by the
// stand-in server, serialised with MiniMessage so colours show.
package org.bukkit.command;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import standin.StandInServer;

public class CommandSender implements Audience {

    private final String name;
    private final Set<String> permissions;

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() { return name; }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(Component message) {
        StandInServer.print("[" + name + "] " + MiniMessage.miniMessage().serialize(message));
    }
}
