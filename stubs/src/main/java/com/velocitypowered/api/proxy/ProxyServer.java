// Stand-in for the Velocity API.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;

import java.util.Collection;
import java.util.Optional;

/**
 * Declares only three of Velocity's ProxyServer methods.
 */
public interface ProxyServer {
    CommandManager getCommandManager();

    Optional<Player> getPlayer(String username);

    Collection<Player> getAllPlayers();
}
