package app.taxi.support

import threading.LazyThreadSafetyMode

object LazyFactory {
    fun <T> create(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = lazy(mode, initializer)
}
