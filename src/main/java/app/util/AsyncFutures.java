/*
 * Creates a new, not yet completed CompletableFuture for callers to complete later.
 */
package app.util;

import java.util.concurrent.CompletableFuture;

public abstract class AsyncFutures {
    public static CompletableFuture createFuture() {
        return new CompletableFuture<>();
    }
}
