/*
 * Declares a single-method interface, so that a lambda can implement it.
 */
package functions

import processing.ProcessorKey

// Caller's: the function a MultiHandler applies.
fun interface FunctionInvoker {
    fun invoke(key: ProcessorKey, value: Any?): Any?
}
