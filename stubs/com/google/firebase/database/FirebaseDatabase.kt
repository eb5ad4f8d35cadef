// Stand-in for the Firebase Realtime Database client: one in-memory tree per process that notifies value listeners.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    fun getReference(path: String) = DatabaseReference(segments(path))

    companion object {
        private val instance = FirebaseDatabase()
        fun getInstance() = instance
    }
}

private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

// The tree: nested maps copied on write, so a delivered value never changes afterwards.
private object Tree {
    class Watch(val path: List<String>, val listener: ValueEventListener) {
        var last: Any? = Unit // Unit: nothing delivered yet
    }

    var root: Any? = null
    val watches = ArrayList<Watch>()

    fun get(path: List<String>) = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun set(path: List<String>, value: Any?) {
        root = put(root, path, 0, value)
        dispatch()
    }

    // Empty maps collapse to null, as Firebase keeps no empty nodes.
    private fun put(node: Any?, path: List<String>, i: Int, value: Any?): Any? {
        if (i == path.size) return value
        val map = HashMap<String, Any?>()
        (node as? Map<*, *>)?.forEach { (k, v) -> map[k as String] = v }
        val child = put(map[path[i]], path, i + 1, value)
        if (child == null) map.remove(path[i]) else map[path[i]] = child
        return map.ifEmpty { null }
    }

    // Hands each listener whose value differs from the last one it got the current value.
    fun dispatch() {
        for (w in watches.toList()) {
            val value = get(w.path)
            if (w in watches && value != w.last) {
                w.last = value
                w.listener.onDataChange(DataSnapshot(w.path.lastOrNull(), value))
            }
        }
    }
}

open class Query internal constructor(internal val path: List<String>) {
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        Tree.watches.add(Tree.Watch(path, listener))
        // The current value is delivered at once on the calling thread, whereas Firebase raises
        // its events later on the main thread.
        Tree.dispatch()
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        Tree.watches.removeAll { it.path == path && it.listener === listener }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    fun child(path: String) = DatabaseReference(this.path + segments(path))
    /**
     * This returns Unit rather than a Task, and it notifies listeners before it returns.
     */
    fun setValue(value: Any?) = Tree.set(path, value)
    fun removeValue() = setValue(null)
    fun onDisconnect() = OnDisconnect()
}

/**
 * There are no operations here, whereas Firebase's OnDisconnect queues writes for when the client
 * disconnects.
 */
class OnDisconnect internal constructor()

class DataSnapshot internal constructor(val key: String?, private val value: Any?) {
    // Null when nothing is stored, as in Firebase.
    fun <T> getValue(type: Class<T>): T = type.cast(value)
}

class DatabaseError(val message: String) {
    /**
     * This gives a plain RuntimeException, whereas Firebase's toException gives a
     * DatabaseException.
     */
    fun toException() = RuntimeException(message)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
