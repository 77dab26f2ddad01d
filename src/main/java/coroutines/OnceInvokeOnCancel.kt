package coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class OnceInvokeOnCancel(
    private val handler: (Throwable?) -> Unit
) : JobCancellingNode() {
    @Volatile
    private var _invoked: Int = 0

    /**
     * The compareAndSet lets only the first of several concurrent calls run the handler.
     */
    override fun invoke(cause: Throwable?) {
        // The handler runs at most once
        if (invokedUpdater.compareAndSet(this, 0, 1)) handler(cause)
    }

    companion object {
        /**
         * A field updater on the volatile int avoids a separate atomic object per node; the field
         * name must match _invoked.
         */
        private val invokedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(OnceInvokeOnCancel::class.java, "_invoked")

    }
}
