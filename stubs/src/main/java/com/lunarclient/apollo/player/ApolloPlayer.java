// Stand-in for the Apollo API: a player whose game client Apollo has detected.
package com.lunarclient.apollo.player;

import java.util.UUID;

public record ApolloPlayer(UUID uniqueId, String name) {
}
