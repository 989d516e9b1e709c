/*
 * RxJava error consumer whose only action is printing the throwable's stack trace.
 */
package ru.meltavan.customerclient.activities.main

import io.reactivex.functions.Consumer

object UserLocationErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
