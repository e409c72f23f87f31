// Stand-in for Anko Commons' doAsync/uiThread (org.jetbrains.anko:anko-commons), which no
// registry serves. Only what the challenge list fragments call: doAsync runs the block on a
// background thread; uiThread, called inside it, runs its block on the main thread with the
// receiver of doAsync, as long as that receiver is still reachable.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What the doAsync block runs on: a weak reference to the receiver of doAsync. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread. An exception thrown by the task goes to [exceptionHandler]
 * when one is given; otherwise it is printed, so a failing task does not pass unnoticed.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            // An explicitly null handler prints the stack trace here, while Anko's doAsync drops
            // the exception and prints only through its default handler.
            if (exceptionHandler != null) exceptionHandler(thr) else thr.printStackTrace()
        }
    }
}

/**
 * Runs [f] on the main thread with the receiver of doAsync. Returns false, and runs nothing, when
 * that receiver has been garbage collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}
