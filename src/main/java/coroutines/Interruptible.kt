package coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Runs the given blocking [block] in [context]; cancelling the coroutine interrupts
 * the blocking call.
 */
public suspend fun <T> runInterruptible(context: CoroutineContext = EmptyCoroutineContext, block: () -> T): T =
    withContext(context) {
        // coroutineContext here is the one withContext switched to, so cancelling the caller's job
        // reaches the blocking call.
        runInterruptibleBlocking(coroutineContext, block)
    }


private fun <T> runInterruptibleBlocking(context: CoroutineContext, block: () -> T): T = try {
    val threadState = ThreadState(context.job)
    // Set up before block runs, so cancellation arriving during the call interrupts this thread.
    threadState.setup()
    try {
        block()
    } finally {
        // Runs even when block throws, so no interrupt stays set on this thread afterwards.
        threadState.clearInterrupt()
    }
} catch (e: InterruptedException) {
    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
}
