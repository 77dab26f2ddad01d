package coroutines

/**
 * A [Deferred] that can be completed with a value or with an exception.
 */
public interface CancellableContinuation<T> : Deferred<T> {
    fun completeExceptionally(cause: Throwable): Boolean
    /**
     * Each call returns whether this completion was accepted.
     */
    fun complete(value: T): Boolean
}
