// Stand-in for the Velocity proxy: it loads the plug-in through Guice as the proxy does, starts it,
// and lets a person play the players and the console (see README).
package standin;

import com.google.inject.Guice;
import com.lunarclient.apollo.Apollo;
import com.lunarclient.apollo.module.staffmod.StaffModModule;
import com.lunarclient.apollo.module.transfer.TransferModule;
import com.lunarclient.apollo.module.transfer.TransferResponse;
import com.lunarclient.apollo.player.ApolloPlayer;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInProxy implements ProxyServer, CommandManager {

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, SimpleCommand> commands = new HashMap<>();
    private final CommandSource console = new CommandSource() {
        @Override
        public void sendPlainMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    // Installs a fresh Apollo with the given modules, then loads and initializes the plug-in.
    public StandInProxy(Class<?> pluginClass, Object... apolloModules) throws ReflectiveOperationException {
        Apollo.install(apolloModules);
        Plugin plugin = pluginClass.getAnnotation(Plugin.class);
        Object instance = Guice.createInjector(binder -> {
            // Only ProxyServer and Logger can be injected here; Velocity also offers others, such
            // as the plug-in's data directory and container.
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Logger.class).toInstance(LoggerFactory.getLogger(plugin.id()));
        }).getInstance(pluginClass);
        for (Method method : pluginClass.getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                // Every public @Subscribe method gets a ProxyInitializeEvent whatever its
                // parameter type, unlike Velocity, which hands a listener only events of the type
                // it declares.
                method.invoke(instance, new ProxyInitializeEvent());
            }
        }
    }

    // Arguments: the plug-in's main class, then "without-StaffModModule" or "without-TransferModule"
    // to start Apollo without that module.
    public static void main(String[] args) throws Exception {
        Object[] modules = Stream.of(new StaffModModule(), new TransferModule())
                .filter(module -> !List.of(args).contains("without-" + module.getClass().getSimpleName()))
                .toArray();
        StandInProxy proxy = new StandInProxy(Class.forName(args[0]), modules);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                proxy.console(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
    }

    public void console(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "join" -> {
                Player player = new ConnectedPlayer(words[1], UUID.randomUUID(), Set.copyOf(List.of(words).subList(2, words.length)));
                this.players.put(words[1].toLowerCase(), player);
                if (words.length > 2 && words[2].equals("lunar")) {
                    Apollo.getPlayerManager().add(new ApolloPlayer(player.getUniqueId(), words[1]));
                }
            }
            case "quit" -> {
                Player player = player(words[1]);
                this.players.remove(words[1].toLowerCase());
                Apollo.getPlayerManager().remove(player.getUniqueId()).ifPresent(apolloPlayer ->
                        Optional.ofNullable(Apollo.getModuleManager().getModule(TransferModule.class))
                                .ifPresent(transfers -> transfers.disconnect(apolloPlayer)));
            }
            case "as" -> run(player(words[1]), line.split(" ", 3)[2], false);
            case "answer" -> Apollo.getModuleManager().getModule(TransferModule.class).answer(
                    Apollo.getPlayerManager().getPlayer(player(words[1]).getUniqueId())
                            .orElseThrow(() -> new IllegalArgumentException(words[1] + " is not on Lunar Client.")),
                    TransferResponse.Status.valueOf(words[2].toUpperCase() + "ED"));
            case "suggest" -> run(this.console, line.split(" ", 2)[1], true);
            default -> run(this.console, line, false);
        }
    }

    // A line's words are split on spaces; for suggestions a trailing space starts an empty last word.
    private void run(CommandSource source, String line, boolean suggest) {
        String[] words = (suggest ? line : line.trim()).split(" +", -1);
        SimpleCommand command = this.commands.get(words[0].replaceFirst("^/", "").toLowerCase());
        if (command == null) {
            // Unmatched commands stop here with this message; Velocity passes a player's unmatched
            // command on to the backend server.
            source.sendPlainMessage("Unknown command: " + words[0]);
            return;
        }
        SimpleCommand.Invocation invocation = new SimpleCommand.Invocation(source, Arrays.copyOfRange(words, 1, words.length));
        if (suggest) {
            source.sendPlainMessage(command.suggest(invocation).toString());
        } else {
            command.execute(invocation);
        }
    }

    private Player player(String name) {
        return getPlayer(name).orElseThrow(() -> new IllegalArgumentException("No player " + name + " is connected."));
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(this.players.get(username.toLowerCase()));
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return this.players.values();
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        return new CommandMeta.Builder(alias);
    }

    @Override
    public void register(CommandMeta meta, SimpleCommand command) {
        this.commands.put(meta.alias().toLowerCase(), command);
    }

    private record ConnectedPlayer(String getUsername, UUID getUniqueId, Set<String> permissions) implements Player {

        @Override
        public void sendPlainMessage(String message) {
            System.out.println("[to " + this.getUsername + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // A player holds exactly the words written after its name at join, including a word
            // such as lunar; Velocity with no permission plugin grants players none.
            return this.permissions.contains(permission);
        }
    }
}
