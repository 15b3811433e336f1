/*
 * Aliases for RxJava's shared schedulers. io, worker, io(), ioScheduler() and background() all
 * return Schedulers.io(), while timer() and computation() return Schedulers.computation().
 */
package com.telvavik.deliveryguru.utils

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** The RxJava schedulers the app works on: blocking work on io, timers on computation. */
object AppSchedulers {
    val io: Scheduler get() = Schedulers.io()

    val worker: Scheduler get() = Schedulers.io()

    fun io(): Scheduler = Schedulers.io()

    fun ioScheduler(): Scheduler = Schedulers.io()

    fun background(): Scheduler = Schedulers.io()

    fun timer(): Scheduler = Schedulers.computation()

    fun computation(): Scheduler = Schedulers.computation()
}
