/*
 * A one-method interface that reports a value each time it is asked.
 */
package state

/** A value that may change; implemented by the caller. */
interface ValueState {
    fun getValue(): Any?
}
