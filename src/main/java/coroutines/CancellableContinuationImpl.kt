package coroutines

internal class CancellableContinuationImpl<T> (
    parent: Job?
) : JobSupport(true), CancellableContinuation<T> {
    init {
        // Runs at construction, so the link to the parent exists before anyone can complete or
        // await.
        initParentJob(parent)
    }

    override suspend fun await(): T {
        return awaitInternal() as T
    }

    override fun completeExceptionally(cause: Throwable): Boolean {
        // The wrapper keeps an exceptional result apart from a value of T that is itself a
        // Throwable.
        return makeCompleting(CompletedExceptionally(cause))
    }

    override fun getCompleted(): T {
        return getCompletedInternal() as T
    }

    override val onCancelComplete: Boolean
        get() = true

    override fun complete(value: T): Boolean {
        return this.makeCompleting(value)
    }
}
