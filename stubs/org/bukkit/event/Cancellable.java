// Stand-in for Bukkit's Cancellable (stubs/, not the real API).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
