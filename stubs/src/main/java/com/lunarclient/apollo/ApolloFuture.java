// Stand-in for the Apollo API: a result that the game client gives later.
package com.lunarclient.apollo;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final class ApolloFuture<T> extends CompletableFuture<T> {

    public ApolloFuture<T> onSuccess(Consumer<? super T> action) {
        thenAccept(action);
        return this;
    }

    public ApolloFuture<T> onFailure(Consumer<Throwable> action) {
        exceptionally(throwable -> {
            action.accept(throwable);
            return null;
        });
        return this;
    }
}
