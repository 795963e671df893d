/*
 * Checks how chat-format tokens are filled. It covers built-in and statistic tokens, hook tokens
 * when LuckPerms, Vault and PlaceholderAPI are absent, and hook tokens from mocks registered
 * before CCM loads.
 */
package com.talrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static standin.StandInServer.chat;
import static standin.StandInServer.join;

import java.util.OptionalInt;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.milkbowl.vault.chat.Chat;
import org.bukkit.Bukkit;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class PlaceholderHandlerTest extends ServerTest {

    private static final String HOOKS = "chat-format: \"{prefix}|%lp_group%|%lp_weight%|%vault_prefix%|%vault_group%|%player_name%\"\n";

    @Test
    void builtInAndStatisticTokensAreFilled() throws Exception {
        start("chat-format: \"%world% %online%/%maxplayers% %displayname% %stat_playtime%h %message%\"\n");
        Player steve = join("Steve");
        join("Alex");
        // PLAY_ONE_MINUTE counts ticks: 20 × 60 × 150 is 150 minutes, 2.5 hours, and the expected
        // 2h shows the hours rounded down.
        steve.setStatistic(Statistic.PLAY_ONE_MINUTE, 20 * 60 * 150);
        chat(steve, "hi");
        // Two players online; the server's maximum is 20.
        assertEquals("[Steve] world 2/20 Steve 2h hi", out().get(1));
    }

    @Test
    void hookTokensAreClearedWithoutTheirPlugins() throws Exception {
        start(HOOKS);
        chat(join("Steve"), "hi");
        // Without the hooks, prefixes are empty, both groups read default, the weight is 0, and
        // %player_name% stays as typed.
        assertEquals("[Steve] |default|0||default|%player_name%", out().get(1));
    }

    @Test
    void hookTokensComeFromLuckPermsVaultAndPlaceholderApi() throws Exception {
        // Reset first and load afterwards, not start, so the services and enabled plugins
        // registered here survive.
        StandInServer.reset();
        // Deep stubs let each chained call below be stubbed in one when.
        LuckPerms luckPerms = mock(LuckPerms.class, RETURNS_DEEP_STUBS);
        User user = mock(User.class, RETURNS_DEEP_STUBS);
        when(luckPerms.getUserManager().getUser(any(UUID.class))).thenReturn(user);
        when(user.getCachedData().getMetaData().getPrefix()).thenReturn("[A]");
        when(user.getPrimaryGroup()).thenReturn("admin");
        when(luckPerms.getGroupManager().getGroup("admin").getWeight()).thenReturn(OptionalInt.of(100));
        Bukkit.getServicesManager().register(LuckPerms.class, luckPerms);
        Bukkit.getServicesManager().register(Chat.class, new Chat() {
            public String getPlayerPrefix(Player player) { return "[V]"; }
            public String getPlayerSuffix(Player player) { return null; }
            public String getPrimaryGroup(Player player) { return "vip"; }
        });
        // Only the plugin names are marked enabled; the services above supply the data.
        for (String plugin : new String[] {"LuckPerms", "Vault", "PlaceholderAPI"}) Bukkit.getPluginManager().enablePlugin(plugin);
        load(HOOKS);

        chat(join("Steve"), "hi");
        assertEquals("[Steve] [A]|admin|100|[V]|vip|Steve", out().get(1));
    }
}
