// Stand-in for Paper's AsyncChatEvent (stubs/, not the real API): a chat line on its way to the viewers.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncChatEvent implements Cancellable {

    private final Player player;
    /**
     * Final with no setter here, unlike Paper, where message(Component) lets a listener replace
     * it.
     */
    private final Component message;
    private ChatRenderer renderer;
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message, ChatRenderer renderer) {
        this.player = player;
        this.message = message;
        this.renderer = renderer;
    }

    public Player getPlayer() { return player; }

    public Component message() { return message; }

    public ChatRenderer renderer() { return renderer; }

    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
