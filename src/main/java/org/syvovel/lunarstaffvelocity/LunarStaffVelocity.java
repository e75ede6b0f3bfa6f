/*
 * Adds an /lsv proxy command that turns one client staff mod on or off for an online player, or
 * asks that player's client to transfer to another server address. On proxy initialization the
 * plugin fetches Apollo's staff-mod and transfer modules into fields, and it registers the command
 * only when both were found, so the command code can use them without null checks. Each action
 * first resolves the Velocity player to an Apollo player by unique id, and a failed lookup becomes
 * a not-detected message to the sender. Transfer outcomes arrive later through callbacks and are
 * reported back to the sender.
 */
package org.syvovel.lunarstaffvelocity;

import com.google.inject.Inject;
import com.lunarclient.apollo.Apollo;
import com.lunarclient.apollo.module.staffmod.StaffMod;
import com.lunarclient.apollo.module.staffmod.StaffModModule;
import com.lunarclient.apollo.module.transfer.TransferModule;
import com.lunarclient.apollo.player.ApolloPlayer;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Dependency;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Listing apollo as a dependency makes Velocity load that plugin first, so Apollo's managers can
 * be queried during this plugin's initialization.
 */
@Plugin(
        id = "lunarstaff-velocity",
        name = "LunarStaff-Velocity",
        version = "1.0",
        dependencies = {
                @Dependency(id = "apollo")
        }
)
public final class LunarStaffVelocity {

    private final ProxyServer server;
    private final Logger logger;

    // Assigned only in onProxyInitialization and left null when a lookup fails; in that case the
    // command is never registered, so nothing reaches the helpers that use these fields.
    private StaffModModule staffModModule;
    private TransferModule transferModule;

    @Inject
    public LunarStaffVelocity(ProxyServer server, Logger logger) {
        this.server = server;
        this.logger = logger;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        // Any exception is logged rather than thrown, which leaves the plugin loaded but without
        // its command.
        try {
            this.staffModModule = Apollo.getModuleManager().getModule(StaffModModule.class);
            this.transferModule = Apollo.getModuleManager().getModule(TransferModule.class);

            if (this.staffModModule == null) {
                this.logger.error("StaffModModule not found. Make sure Apollo is installed.");
                return;
            }

            if (this.transferModule == null) {
                this.logger.error("TransferModule not found. Make sure Apollo is installed.");
                return;
            }

            // Registration comes after both null checks, so /lsv exists only when both modules
            // were found.
            this.server.getCommandManager().register(
                    this.server.getCommandManager().metaBuilder("lsv").build(),
                    new LsvCommand()
            );

            this.logger.info("LunarStaff-Velocity enabled successfully.");
        } catch (Exception e) {
            this.logger.error("Failed to initialize LunarStaff-Velocity", e);
        }
    }

    private final class LsvCommand implements SimpleCommand {

        @Override
        public void execute(Invocation invocation) {
            CommandSource source = invocation.source();
            String[] args = invocation.arguments();

            // Every form needs a subcommand and a player, so "/lsv enable" (one argument) stops
            // here with the combined usage text.
            if (args.length < 2) {
                source.sendPlainMessage(
                        "Usage: /lsv <enable|disable> <player> OR /lsv transfer <player> <serverip>"
                );
                return;
            }

            // Lowercasing makes subcommands case-insensitive, so "Enable" and "ENABLE" both match
            // enable.
            String sub = args[0].toLowerCase();

            // Transfer is handled before the shared two-argument check below, because it takes
            // three arguments and that check would reject it.
            if (sub.equals("transfer")) {
                if (!source.hasPermission("lunarstaffvelocity.command.transfer")) {
                    source.sendPlainMessage("You do not have permission.");
                    return;
                }

                if (args.length != 3) {
                    source.sendPlainMessage("Usage: /lsv transfer <player> <serverip>");
                    return;
                }

                Optional<Player> targetOptional = server.getPlayer(args[1]);
                if (targetOptional.isEmpty()) {
                    source.sendPlainMessage("Player not found.");
                    return;
                }

                Player target = targetOptional.get();
                String serverIp = args[2];

                // A true result only means the request was sent; acceptance or rejection is
                // reported later by the callbacks inside transferPlayer.
                boolean started = transferPlayer(target, serverIp, source);

                if (!started) {
                    source.sendPlainMessage(
                            "That player is not using Lunar Client or Apollo did not detect them."
                    );
                }

                return;
            }

            // An unknown subcommand with three arguments, such as "/lsv foo a b", gets this usage;
            // with two arguments it goes on to the player lookup and, if the player is online,
            // reaches the final usage message.
            if (args.length != 2) {
                source.sendPlainMessage("Usage: /lsv <enable|disable> <player>");
                return;
            }

            Optional<Player> targetOptional = server.getPlayer(args[1]);
            if (targetOptional.isEmpty()) {
                source.sendPlainMessage("Player not found.");
                return;
            }

            Player target = targetOptional.get();

            if (sub.equals("enable")) {
                if (!source.hasPermission("lunarstaffvelocity.command.enable")) {
                    source.sendPlainMessage("You do not have permission.");
                    return;
                }

                boolean success = enableStaffMod(target);

                if (success) {
                    // The sender's confirmation is skipped only when a player targets themselves,
                    // since the message to the target already tells them; console and other
                    // senders always get it.
                    if (!(source instanceof Player sourcePlayer) || !sourcePlayer.getUniqueId().equals(target.getUniqueId())) {
                        source.sendPlainMessage(
                                "Enabled Lunar staff mod for " + target.getUsername() + "."
                        );
                    }

                    // The target is notified on every success, whoever sent the command.
                    target.sendPlainMessage(
                            "Your Lunar staff mod has been enabled."
                    );
                } else {
                    source.sendPlainMessage(
                            "That player is not using Lunar Client or Apollo did not detect them."
                    );
                }
            } else if (sub.equals("disable")) {
                if (!source.hasPermission("lunarstaffvelocity.command.disable")) {
                    source.sendPlainMessage("You do not have permission.");
                    return;
                }

                boolean success = disableStaffMod(target);

                if (success) {
                    if (!(source instanceof Player sourcePlayer) || !sourcePlayer.getUniqueId().equals(target.getUniqueId())) {
                        source.sendPlainMessage(
                                "Disabled Lunar staff mod for " + target.getUsername() + "."
                        );
                    }

                    target.sendPlainMessage(
                            "Your Lunar staff mod has been disabled."
                    );
                } else {
                    source.sendPlainMessage(
                            "That player is not using Lunar Client or Apollo did not detect them."
                    );
                }
            } else {
                source.sendPlainMessage(
                        "Usage: /lsv <enable|disable|transfer> <player> [serverip]"
                );
            }
        }

        /**
         * Velocity passes the words typed so far: none before any text, then one per word, so
         * prefix filtering applies to the word being typed.
         */
        @Override
        public List<String> suggest(Invocation invocation) {
            String[] args = invocation.arguments();

            if (args.length == 0) {
                return List.of("enable", "disable", "transfer");
            }

            // For example, a partial "DI" lowercases to "di" and yields only disable.
            if (args.length == 1) {
                return List.of("enable", "disable", "transfer").stream()
                        .filter(s -> s.startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // Offers usernames of players connected to the proxy, matched by case-insensitive
            // prefix, e.g. "st" matches "Steve".
            if (args.length == 2) {
                return server.getAllPlayers().stream()
                        .map(Player::getUsername)
                        .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // The server address is free text, so nothing is offered; this branch and the fallback
            // below return the same empty list.
            if (args.length == 3 && args[0].equalsIgnoreCase("transfer")) {
                return List.of();
            }

            return List.of();
        }
    }

    // Apollo tracks players by unique id, not name; each lookup is logged at info level with
    // whether the player was found, which helps trace not-detected replies.
    private Optional<ApolloPlayer> getApolloPlayer(Player player) {
        Optional<ApolloPlayer> optional = Apollo.getPlayerManager().getPlayer(player.getUniqueId());

        this.logger.info(
                "Apollo lookup for {} ({}) -> {}",
                player.getUsername(),
                player.getUniqueId(),
                optional.isPresent()
        );

        return optional;
    }

    // Only the XRAY staff mod is sent; true means the request went to the module, and false means
    // Apollo has no record of the player.
    private boolean enableStaffMod(Player player) {
        Optional<ApolloPlayer> optional = getApolloPlayer(player);
        if (optional.isEmpty()) {
            return false;
        }

        this.staffModModule.enableStaffMods(optional.get(), Collections.singletonList(StaffMod.XRAY));
        this.logger.info("Enabled staff mod for {}", player.getUsername());
        return true;
    }

    // Mirrors enableStaffMod with the same single-mod list, so only XRAY is turned off and any
    // other staff mods are left as they were.
    private boolean disableStaffMod(Player player) {
        Optional<ApolloPlayer> optional = getApolloPlayer(player);
        if (optional.isEmpty()) {
            return false;
        }

        this.staffModModule.disableStaffMods(optional.get(), Collections.singletonList(StaffMod.XRAY));
        this.logger.info("Disabled staff mod for {}", player.getUsername());
        return true;
    }

    // Returns true as soon as the request is dispatched; the callbacks run afterward and capture
    // player, serverIp and source to build their replies.
    private boolean transferPlayer(Player player, String serverIp, CommandSource source) {
        Optional<ApolloPlayer> optional = getApolloPlayer(player);
        if (optional.isEmpty()) {
            return false;
        }

        this.transferModule.transfer(optional.get(), serverIp)
                .onSuccess(response -> {
                    String message;

                    // ACCEPTED and REJECTED get specific text, and any other status falls through
                    // to the generic message.
                    switch (response.getStatus()) {
                        case ACCEPTED:
                            message = "Transfer accepted for " + player.getUsername() + " to " + serverIp + ".";
                            break;
                        case REJECTED:
                            message = "Transfer rejected by " + player.getUsername() + ".";
                            break;
                        default:
                            message = "Transfer response received for " + player.getUsername() + ".";
                            break;
                    }

                    // Uses the same self-target rule as the command: a player who transfers
                    // themselves gets no report here.
                    if (!(source instanceof Player sourcePlayer) || !sourcePlayer.getUniqueId().equals(player.getUniqueId())) {
                        source.sendPlainMessage(message);
                    }
                })
                .onFailure(exception -> {
                    // The self-target rule also applies to failures, so a player transferring
                    // themselves sees no error and the log entry below is the only record.
                    if (!(source instanceof Player sourcePlayer) || !sourcePlayer.getUniqueId().equals(player.getUniqueId())) {
                        source.sendPlainMessage(
                                "Internal error while transferring " + player.getUsername() + "."
                        );
                    }

                    // The failure is logged in every case, whether or not the sender was told.
                    this.logger.error("Transfer failed for {}", player.getUsername(), exception);
                });

        return true;
    }
}
