// Stand-in for the Apollo API.
package com.lunarclient.apollo.player;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class PlayerManager {

    private final Map<UUID, ApolloPlayer> players = new HashMap<>();

    // Empty for a player that is not on Lunar Client.
    public Optional<ApolloPlayer> getPlayer(UUID uniqueId) {
        return Optional.ofNullable(this.players.get(uniqueId));
    }

    public void add(ApolloPlayer player) {
        this.players.put(player.uniqueId(), player);
    }

    public Optional<ApolloPlayer> remove(UUID uniqueId) {
        return Optional.ofNullable(this.players.remove(uniqueId));
    }
}
