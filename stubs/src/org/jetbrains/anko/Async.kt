// Small working replacement of Anko's doAsync/uiThread/onComplete (daemon thread pool, main-thread hand-back).
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val crashLogger = { throwable: Throwable -> Log.e("AnkoAsync", "doAsync task failed", throwable); Unit }

/**
 * Anko runs doAsync on a fixed-size scheduled pool; this one starts a daemon thread whenever none
 * is idle.
 */
private val executor = Executors.newCachedThreadPool { r -> Thread(r, "anko-async").apply { isDaemon = true } }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun runOnMain(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post(f)
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    runOnMain { f(ref) }
    return true
}

fun <T> AnkoAsyncContext<T>.onComplete(f: (T?) -> Unit): Boolean {
    val ref = weakRef.get()
    runOnMain { f(ref) }
    return true
}
