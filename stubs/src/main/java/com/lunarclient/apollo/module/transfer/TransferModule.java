// Stand-in for the Apollo API. The game client is not rebuilt: a request is printed as the
// client gets it and stays pending until the stand-in proxy passes on the client's answer, or
// fails when the player leaves first.
package com.lunarclient.apollo.module.transfer;

import com.lunarclient.apollo.ApolloFuture;
import com.lunarclient.apollo.player.ApolloPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class TransferModule {

    private final Map<ApolloPlayer, ApolloFuture<TransferResponse>> pending = new HashMap<>();

    public ApolloFuture<TransferResponse> transfer(ApolloPlayer player, String address) {
        System.out.println("[Lunar Client of " + player.name() + "] transfer requested to " + address);
        ApolloFuture<TransferResponse> result = new ApolloFuture<>();
        this.pending.put(player, result);
        return result;
    }

    public void answer(ApolloPlayer player, TransferResponse.Status status) {
        Optional.ofNullable(this.pending.remove(player))
                .orElseThrow(() -> new IllegalStateException("No transfer request pending for " + player.name() + "."))
                .complete(new TransferResponse(status));
    }

    public void disconnect(ApolloPlayer player) {
        Optional.ofNullable(this.pending.remove(player)).ifPresent(result ->
                result.completeExceptionally(new IllegalStateException(player.name() + " left before answering")));
    }
}
