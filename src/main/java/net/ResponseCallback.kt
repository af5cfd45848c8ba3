package net

import com.obvalin.library.net.neterror.Throwable

/** Result of one API call, on the main thread: the reply, or the failure. */
abstract class ResponseCallback<T> {
    abstract fun onNext(t: T)
    abstract fun onError(e: Throwable)
}
