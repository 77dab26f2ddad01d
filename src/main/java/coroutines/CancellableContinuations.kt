package coroutines

public fun <T> createCancellableContinuation(parent: Job? = null): CancellableContinuation<T> {
    return CancellableContinuationImpl<T>(parent)

}

/**
 * Completes [cont] with the value or with the exception held by [value].
 */
public fun <T> resumeCancellable(cont: CancellableContinuation<T>, value: Result<T>) : Boolean{
    val exception = value.exceptionOrNull()
    return if (exception == null) {
        // No exception means success, so getOrNull yields the value, which is null only when T is
        // nullable.
        cont.complete(value.getOrNull() as T)
    } else {
        cont.completeExceptionally(exception)
    }
}
