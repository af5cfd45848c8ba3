package net

import android.os.Handler
import android.os.Looper
import rx.Scheduler
import rx.schedulers.Schedulers

/** Runs on the main looper, where API results are delivered (rxandroid is not in the build). */
@JvmField
val mainThread: Scheduler = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }
