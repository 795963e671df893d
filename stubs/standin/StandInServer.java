// Stand-in for a Paper server (stubs/, not the real server): loads the plugin named by plugin.yml,
// keeps the online players, carries chat lines through the chat event to every viewer and hands
// commands to the plugin. Everything sent, played or logged is printed.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    private static final List<String> OUTPUT = new ArrayList<>();
    private static JavaPlugin plugin;
    private static Map<?, ?> commands;

    private StandInServer() {}

    public static void print(String line) {
        OUTPUT.add(line);
    }

    /** What was printed since the last call. */
    public static List<String> drain() {
        List<String> lines = new ArrayList<>(OUTPUT);
        OUTPUT.clear();
        return lines;
    }

    public static void reset() {
        Bukkit.reset();
        OUTPUT.clear();
    }

    /** Reads plugin.yml, creates its main class with the data folder and enables it. */
    public static JavaPlugin load(File dataFolder) throws Exception {
        Map<?, ?> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        commands = description.get("commands") instanceof Map<?, ?> map ? map : Map.of();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, dataFolder);
        plugin.onEnable();
        Bukkit.getPluginManager().enablePlugin(name);
        return plugin;
    }

    public static Player join(String name, String... permissions) {
        Player player = new Player(name, new HashSet<>(Arrays.asList(permissions)));
        Bukkit.addPlayer(player);
        return player;
    }

    /** A line typed by a player: a command when it starts with /, else chat. */
    public static void chat(Player player, String text) {
        if (text.startsWith("/")) {
            command(player, text.substring(1));
            return;
        }
        // The event is fired on the calling thread, and the rendered line then goes to every
        // online player and the console, unlike Paper, which fires player chat off the main thread
        // and delivers only to the event's viewer set.
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text),
                (source, displayName, message, viewer) -> Component.text("<").append(displayName).append(Component.text("> ")).append(message));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        List<CommandSender> viewers = new ArrayList<>(Bukkit.getOnlinePlayers());
        viewers.add(Bukkit.getConsoleSender());
        for (CommandSender viewer : viewers) {
            viewer.sendMessage(event.renderer().render(player, Component.text(player.getDisplayName()), event.message(), viewer));
        }
    }

    /** Hands a command to the plugin; when it returns false, the sender sees the usage. */
    public static void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0].toLowerCase();
        // Only command names listed in plugin.yml match here; aliases and a command's permission
        // are not checked, unlike Bukkit.
        if (!commands.containsKey(label)) {
            sender.sendMessage(Component.text("Unknown command: " + label));
            return;
        }
        if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
            // A command with no usage entry sends the text null here, whereas Bukkit falls back to
            // a usage of slash plus the command name.
            Object usage = commands.get(label) instanceof Map<?, ?> map ? map.get("usage") : null;
            sender.sendMessage(Component.text(String.valueOf(usage).replace("<command>", label)));
        }
    }

    public static void main(String[] args) throws Exception {
        reset();
        load(new File(args.length > 0 ? args[0] : "server/plugins/CCM"));
        flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                print("error: " + e);
            }
            flush();
        }
    }

    private static void handle(String line) {
        String[] words = line.split("\\s+");
        int colon = line.indexOf(": ");
        Player player = colon > 0 ? Bukkit.getPlayerExact(line.substring(0, colon)) : null;
        if (line.startsWith("/")) {
            command(Bukkit.getConsoleSender(), line.substring(1));
        } else if (words[0].equals("join") && words.length > 1) {
            join(words[1], Arrays.copyOfRange(words, 2, words.length));
            print(words[1] + " joined");
        } else if (words[0].equals("plugin") && words.length > 1) {
            Bukkit.getPluginManager().enablePlugin(words[1]);
            print(words[1] + " enabled");
        } else if (player != null) {
            chat(player, line.substring(colon + 2));
        } else if (!line.isEmpty()) {
            print("Type: join NAME [permission ...] | NAME: text | /ccm ... | plugin NAME | quit");
        }
    }

    private static void flush() {
        drain().forEach(System.out::println);
    }
}
