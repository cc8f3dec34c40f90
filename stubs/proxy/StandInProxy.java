/*
 * Stand-in for the BungeeCord proxy, which no registry serves (only its API): it loads the plug-ins
 * of a folder with the API's own PluginManager, and holds only what the API and the plug-in call.
 */
package proxy;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;

public final class StandInProxy {

    /** "Name: text", colour codes kept. */
    public final List<String> messages = new ArrayList<>();
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null);

    /** The API takes one proxy a JVM; the latest start answers for it. */
    private static StandInProxy current;
    private static final ProxyServer PROXY = mock(ProxyServer.class, invocation -> {
        switch (invocation.getMethod().getName()) {
            case "getLogger": return Logger.getLogger("Proxy");
            case "getPluginsFolder": return current.pluginsFolder;
            case "getPluginManager": return current.pluginManager;
            case "getPlayers": return current.players.values();
            case "getPlayer": return current.players.get(invocation.getArgument(0));
            case "getConsole": return current.console;
            // Every key and argument give this one fixed line here, whereas the real proxy looks
            // the key up in its message bundle and formats the arguments into it.
            case "getTranslation": return ChatColor.RED + "You do not have permission to execute this command!";
            default: return RETURNS_DEEP_STUBS.answer(invocation);
        }
    });
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager(PROXY);

    /** Players are given as Name@server:permission,permission. */
    public StandInProxy(File pluginsFolder, String... players) {
        this.pluginsFolder = pluginsFolder;
        for (String player : players) {
            String[] parts = player.split("[@:]");
            ProxiedPlayer proxiedPlayer = sender(ProxiedPlayer.class, parts[0], parts.length > 2 ? parts[2] : "");
            when(proxiedPlayer.getServer().getInfo().getName()).thenReturn(parts[1]);
            this.players.put(parts[0], proxiedPlayer);
        }
        current = this;
        if (ProxyServer.getInstance() == null) {
            ProxyServer.setInstance(PROXY);
        }
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** The console holds every permission (permissions null). */
    private <T extends CommandSender> T sender(Class<T> type, String name, String permissions) {
        UUID uuid = UUID.randomUUID();
        return mock(type, invocation -> {
            switch (invocation.getMethod().getName()) {
                case "getName": return name;
                case "getUniqueId": return uuid;
                case "hasPermission": return permissions == null
                        || Arrays.asList(permissions.split(",")).contains(invocation.getArgument(0));
                // Messages are only recorded and printed here, whereas a real player's messages go
                // to their game client.
                case "sendMessage":
                    Object message = invocation.getArgument(0);
                    String text = name + ": " + (message instanceof BaseComponent
                            ? ((BaseComponent) message).toPlainText() : message);
                    messages.add(text);
                    System.out.println(ChatColor.stripColor(text));
                    return null;
                default: return RETURNS_DEEP_STUBS.answer(invocation);
            }
        });
    }

    /** A sender's name, then the command: "Alice report Bob hacking". */
    public void run(String line) {
        String[] parts = line.split(" ", 2);
        pluginManager.dispatchCommand("CONSOLE".equals(parts[0]) ? console : players.get(parts[0]),
                parts.length > 1 ? parts[1] : "");
    }

    public static void main(String[] args) {
        StandInProxy proxy = new StandInProxy(new File("plugins"), args);
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) {
            proxy.run(input.nextLine());
        }
    }
}
