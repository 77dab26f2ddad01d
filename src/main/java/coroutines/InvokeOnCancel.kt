package coroutines

internal class InvokeOnCancel(
    private val handler: (Throwable?) -> Unit
) : CancelHandler() {
    /**
     * Unlike OnceInvokeOnCancel, repeated calls run the handler every time.
     */
    override fun invoke(cause: Throwable?) {
        handler(cause)
    }
    override fun toString(): String = "InvokeOnCancel[" + handler.classSimpleName + "@" + hexAddress + "]"
}
