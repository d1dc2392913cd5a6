/*
 * Lets an RxJava source refuse to run off the Android main thread by failing its observer.
 */
package com.ixdedex.rxbinding.internal

import android.os.Looper
import androidx.annotation.RestrictTo
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun checkMainThread(observer: Observer<*>): Boolean {
    // myLooper() is null on threads without a looper, which also takes this branch.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // onSubscribe must come before onError under the Observer contract; returning false tells
        // the caller to stop.
        observer.onSubscribe(Disposables.empty())
        observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
        return false
    }
    return true
}
