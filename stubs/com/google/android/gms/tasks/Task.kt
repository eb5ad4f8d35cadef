// Stand-in for Play services Tasks: a task that completes once with a result or an exception.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

class Task<T> internal constructor() {
    private var done = false
    private var result: T? = null
    private var error: Exception? = null
    private val waiting = ArrayList<() -> Unit>()

    fun isSuccessful(): Boolean = synchronized(this) { done && error == null }

    @Suppress("UNCHECKED_CAST")
    fun getResult(): T = synchronized(this) {
        check(done) { "Task is not yet complete" }
        // This throws a plain RuntimeException, whereas Play services throws a
        // RuntimeExecutionException.
        error?.let { throw RuntimeException(it) }
        result as T
    }

    internal fun finish(r: T?, e: Exception?) {
        val run = synchronized(this) {
            check(!done) { "Task is already complete" }
            done = true; result = r; error = e
            ArrayList(waiting).also { waiting.clear() }
        }
        run.forEach { it() }
    }

    private fun whenDone(a: () -> Unit) {
        if (synchronized(this) { done || !waiting.add(a) }) a()
    }

    fun addOnFailureListener(l: OnFailureListener): Task<T> {
        // The listener runs on the completing or calling thread, whereas Play services runs it on
        // the main thread.
        whenDone { error?.let(l::onFailure) }
        return this
    }

    /** The continuation runs on [ex] after success; a failure passes straight to the new task. */
    @Suppress("UNCHECKED_CAST")
    fun <R> onSuccessTask(ex: Executor, c: SuccessContinuation<T, R>): Task<R> {
        val next = Task<R>()
        whenDone {
            val e = error
            if (e != null) next.finish(null, e) else ex.execute {
                try {
                    val t = c.then(result as T)
                    t.whenDone { next.finish(t.result, t.error) }
                } catch (x: Exception) {
                    next.finish(null, x)
                }
            }
        }
        return next
    }
}

object Tasks {
    @JvmStatic
    fun <T> forResult(r: T): Task<T> = Task<T>().apply { finish(r, null) }

    @JvmStatic
    fun <T> forException(e: Exception): Task<T> = Task<T>().apply { finish(null, e) }
}

interface Continuation<T, R> {
    fun then(task: Task<T>): R
}

fun interface SuccessContinuation<T, R> {
    fun then(result: T): Task<R>
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
