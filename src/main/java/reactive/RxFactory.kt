/*
 * Gives Java callers a fresh, empty CompositeSubscription on each call.
 */
package reactive

import rx.subscriptions.CompositeSubscription

object RxFactory {
    @JvmStatic
    fun create(): CompositeSubscription = CompositeSubscription()
}
